/*
 * Sends a name, email address and message body as a POST request from a background task and
 * reduces the server's JSON reply to a Boolean. The constructor stores the three values and
 * doInBackground builds the form fields from them; mError is set when the request or the parsing
 * fails.
 */
package com.daltezo.hurtlocker.utils.network;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPasswordBackupWSControl extends BaseWSControl {
	private String myName;
	private String myEmail;
	private String myContent;

	public AddPasswordBackupWSControl(Context context,
			WebServiceCommunicatorListener listener, String name, String email,
			String content) {
		super(context, listener,
				WebServiceFlag.PASSWORD_BACKUP);
		myName = name;
		myEmail = email;
		myContent = content;

	}

	@Override
	protected Object doInBackground(Void... params) {
		String url = "https://partner.example/sendMailHelp.php";

		// A LinkedHashMap iterates in insertion order, so the fields come out as name, email,
		// content.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("name", myName);
		parameters.put("email", myEmail);
		parameters.put("content", myContent);

		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);
			JSONObject jsonObject = new JSONObject(respone);
			// Only code 100 gives true. Any other code, or a reply with no code field, ends in
			// false, and a missing code leaves mError unset.
			if (jsonObject.has("code")) {

				if (jsonObject.getInt("code") == 100) {
					return true;
				} else
					return false;
			}

		} catch (ClientProtocolException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (IOException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (JSONException e) {
			mError = "Error on connect server";
			e.printStackTrace();
		}
		return false;
	}
}
