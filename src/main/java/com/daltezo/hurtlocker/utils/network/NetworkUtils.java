package com.daltezo.hurtlocker.utils.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form POSTs to the web services. The system property {@link #BASE_URL_PROPERTY} (e.g.
 * "http://127.0.0.1:8080"), when set, takes the place of the scheme, host and port of every URL,
 * so that all calls go to that server; unset, the URLs stand as given.
 */
public class NetworkUtils {

	public static final String BASE_URL_PROPERTY = "hurtlocker.ws.base";
	private static final int TIMEOUT = 20000;

	public static String doPostRequest(String url, LinkedHashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();

			int status = connection.getResponseCode();
			if (status < 200 || status >= 300)
				throw new IOException("HTTP " + status + " from " + url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
				answer.write(buffer, 0, read);
			in.close();
			return answer.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** The URL with its scheme, host and port replaced by the configured base, if one is set. */
	static String resolve(String url) {
		String base = System.getProperty(BASE_URL_PROPERTY);
		if (base == null || base.trim().length() == 0)
			return url;
		base = base.trim();
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]+", java.util.regex.Matcher.quoteReplacement(base));
	}
}
