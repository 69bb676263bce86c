package com.daltezo.hurtlocker.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's web services (the real ones can't be had), JDK classes only. Listens on
 * 127.0.0.1 and serves the paths the app posts to (form fields in, JSON out):
 * devices registered by udid with a customer program id and a trial (code 200) of the app's own
 * 1123200000 ms that counts down; partner codes it knows (accepted) or not (102); check_purchase;
 * login_register (101 unknown device, 102 bad email/password, 103 email taken); the mail paths,
 * each mail appended to the file "outbox.txt" in the outbox folder and answered with code 100;
 * daily_report and ws_reg_device, recorded in "reports.txt". purchase_app records the purchase
 * and grants nothing: no store receipt reaches it, so {@link #verifyPayment} answers false; only
 * a test (a subclass) may make it answer true. State lives in memory for the server's life.
 *
 * Run: java stubs/com/daltezo/hurtlocker/stubs/WsStubServer.java PORT OUTBOX_DIR [CODE=DAYS ...]
 */
public class WsStubServer {

	/** Trial granted to a new device: the app's own full-trial marker (13 days). */
	public static final long TRIAL_MS = 1123200000L;
	private static final long DAY_MS = 24L * 3600 * 1000;

	public static final int CODE_MAIL_OK = 100;
	public static final int CODE_ERROR = 101;
	public static final int CODE_BAD_CODE = 102;
	public static final int CODE_EMAIL_EXISTS = 103;
	public static final int CODE_FREE = 200;
	public static final int CODE_PAID = 300;

	private static class Device {
		long programId;
		long expiry;
		int code = CODE_FREE;
		String partnerCode;
		long customerId;
		boolean login;
		String pushKey;
	}

	private static class Account {
		long id;
		String name, email, password;
	}

	private final File mOutboxDir;
	private HttpServer mServer;
	private final Map<String, Device> mDevices = new HashMap<String, Device>();
	private final Map<Long, Device> mPrograms = new HashMap<Long, Device>();
	private final Map<String, Integer> mPartnerCodes = new HashMap<String, Integer>();
	private final Map<String, Account> mAccounts = new HashMap<String, Account>();
	private long mNextProgramId = 1001;
	private long mNextCustomerId = 5001;

	public WsStubServer(File outboxDir) {
		mOutboxDir = outboxDir;
	}

	/** A partner code the server accepts, giving the device that many extra days. */
	public synchronized void addPartnerCode(String code, int days) {
		mPartnerCodes.put(code.trim().toUpperCase(), days);
	}

	/** Starts on 127.0.0.1 (port 0: any free port) and returns the port. */
	public int start(int port) throws IOException {
		mOutboxDir.mkdirs();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
		return mServer.getAddress().getPort();
	}

	/** The base to give NetworkUtils (system property hurtlocker.ws.base). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public File getOutbox() {
		return new File(mOutboxDir, "outbox.txt");
	}

	public void stop() {
		if (mServer != null)
			mServer.stop(0);
	}

	/**
	 * Whether a purchase_app call is backed by a real payment. The app sends no store receipt,
	 * so there is nothing to check and nothing is granted; tests override this to say paid.
	 */
	protected boolean verifyPayment(Map<String, String> fields) {
		return false;
	}

	protected long now() {
		return System.currentTimeMillis();
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				answer = json("code", CODE_ERROR);
			} else {
				Map<String, String> fields = parseForm(read(exchange.getRequestBody()));
				answer = answer(exchange.getRequestURI().getPath(), fields);
				if (answer == null) {
					status = 404;
					answer = json("code", CODE_ERROR);
				}
			}
		} catch (Exception e) {
			status = 500;
			answer = json("code", CODE_ERROR);
		}
		byte[] data = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	private synchronized String answer(String path, Map<String, String> f) throws IOException {
		if (path.endsWith("/update_version"))
			return updateVersion(f);
		if (path.endsWith("/check_partner_code"))
			return checkPartnerCode(f);
		if (path.endsWith("/enter_partner_code"))
			return enterPartnerCode(f);
		if (path.endsWith("/check_purchase"))
			return checkPurchase(f);
		if (path.endsWith("/login_register"))
			return loginRegister(f);
		if (path.endsWith("/purchase_app"))
			return purchaseApp(f);
		if (path.endsWith("/send_mail_help"))
			return mail("help", f, "name", "email", "content", "platform", "app_alias");
		if (path.endsWith("/password_recovery"))
			return mail("password recovery", f, "email", "password1", "password2", "password3", "app_alias");
		if (path.endsWith("/send_mail_wrong_password"))
			return mail("wrong password", f, "email", "password", "app_alias", "time", "image");
		if (path.endsWith("/sendMailHelp.php"))
			return mail("password backup", f, "name", "email", "content");
		if (path.endsWith("/daily_report"))
			return dailyReport(f);
		if (path.endsWith("/ws_reg_device"))
			return registerDevice(f);
		return null;
	}

	// ---- devices, trial and partner codes

	/** The device known under the udid or, for "ANDROID_ID###FIRST_ID", under one of its parts. */
	private Device findDevice(String udid) {
		if (udid == null || udid.length() == 0)
			return null;
		Device device = mDevices.get(udid);
		if (device == null) {
			for (String part : udid.split("###")) {
				device = mDevices.get(part);
				if (device != null)
					break;
			}
		}
		return device;
	}

	private Device findProgram(String programId) {
		try {
			return mPrograms.get(Long.parseLong(programId));
		} catch (Exception e) {
			return null;
		}
	}

	private long remain(Device device) {
		return Math.max(0, device.expiry - now());
	}

	private String updateVersion(Map<String, String> f) {
		String udid = f.get("udid");
		if (udid == null || udid.length() == 0 || udid.equals("0"))
			return json("code", CODE_ERROR);
		Device device = findDevice(udid);
		boolean existed = device != null;
		if (!existed) {
			device = new Device();
			device.programId = mNextProgramId++;
			device.expiry = now() + TRIAL_MS;
			mPrograms.put(device.programId, device);
		}
		for (String part : udid.split("###"))
			mDevices.put(part, device);
		return json("code", device.code, "customer_program_id", device.programId, "remain_time", remain(device),
				"partner_code", device.partnerCode, "device_existed", existed ? 1 : 0);
	}

	private String checkPartnerCode(Map<String, String> f) {
		Device device = findProgram(f.get("customer_program_id"));
		if (device == null)
			return json("code", CODE_ERROR, "partner_code", null);
		return json("partner_code", device.partnerCode);
	}

	private String enterPartnerCode(Map<String, String> f) {
		Device device = findProgram(f.get("customer_program_id"));
		if (device == null)
			return json("code", CODE_ERROR);
		String code = f.get("partner_code") == null ? "" : f.get("partner_code").trim().toUpperCase();
		Integer days = mPartnerCodes.get(code);
		if (days == null || code.equals(device.partnerCode))
			return json("code", CODE_BAD_CODE);
		device.partnerCode = code;
		device.expiry = Math.max(device.expiry, now()) + days * DAY_MS;
		return json("code", device.code, "remain_time", remain(device));
	}

	private String checkPurchase(Map<String, String> f) {
		Device device = findProgram(f.get("customer_program_id"));
		if (device == null || device != findDevice(f.get("udid")))
			return json("code", CODE_ERROR);
		return json("code", device.code, "remain_time", remain(device), "is_login", device.login);
	}

	// ---- accounts: a name registers, no name logs in

	private String loginRegister(Map<String, String> f) {
		Device device = findProgram(f.get("customer_program_id"));
		if (device == null)
			return json("code", CODE_ERROR);
		String email = f.get("email") == null ? "" : f.get("email").trim().toLowerCase();
		String password = f.get("password") == null ? "" : f.get("password");
		String name = f.get("name") == null ? "" : f.get("name").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.length() == 0)
			return json("code", CODE_BAD_CODE);
		Account account = mAccounts.get(email);
		if (name.length() > 0) {
			if (account != null)
				return json("code", CODE_EMAIL_EXISTS);
			account = new Account();
			account.id = mNextCustomerId++;
			account.name = name;
			account.email = email;
			account.password = password;
			mAccounts.put(email, account);
		} else if (account == null || !account.password.equals(password)) {
			return json("code", CODE_BAD_CODE);
		}
		device.customerId = account.id;
		device.login = true;
		return json("code", device.code, "customer_id", account.id, "partner_code", device.partnerCode,
				"remain_time", remain(device));
	}

	// ---- purchases: recorded; granted only when the payment is verified

	private String purchaseApp(Map<String, String> f) throws IOException {
		Device device = findProgram(f.get("customer_program_id"));
		if (device == null)
			return json("code", CODE_ERROR);
		long length = purchaseLength(f.get("type"));
		boolean paid = length > 0 && verifyPayment(f);
		Map<String, String> record = new LinkedHashMap<String, String>(f);
		record.put("verified", String.valueOf(paid));
		append("reports.txt", "purchase_app", record);
		if (!paid)
			return json("code", CODE_ERROR);
		device.code = CODE_PAID;
		device.expiry = Math.max(device.expiry, now()) + length;
		return json("code", CODE_PAID, "remain_time", remain(device));
	}

	private static long purchaseLength(String type) {
		Matcher m = Pattern.compile("(\\d+)([my])").matcher(type == null ? "" : type);
		if (!m.matches())
			return 0;
		long n = Long.parseLong(m.group(1));
		return m.group(2).equals("m") ? n * 30 * DAY_MS : n * 365 * DAY_MS;
	}

	// ---- mail, reports, push registration

	private String mail(String kind, Map<String, String> f, String... keys) throws IOException {
		String email = f.get("email");
		if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return json("code", CODE_ERROR);
		Map<String, String> mail = new LinkedHashMap<String, String>();
		for (String key : keys)
			mail.put(key, f.get(key));
		append("outbox.txt", kind, mail);
		return json("code", CODE_MAIL_OK);
	}

	private String dailyReport(Map<String, String> f) throws IOException {
		String datas = f.get("datas");
		if (datas == null || !datas.trim().startsWith("["))
			return json("code", CODE_ERROR);
		int times = 0;
		Matcher m = Pattern.compile("\"time\"\\s*:").matcher(datas);
		while (m.find())
			times++;
		append("reports.txt", "daily_report", f);
		return json("code", CODE_MAIL_OK, "times", times);
	}

	private String registerDevice(Map<String, String> f) throws IOException {
		String udid = f.get("udid");
		String key = f.get("key");
		if (udid == null || udid.length() == 0 || key == null || key.length() == 0)
			return json("code", CODE_ERROR);
		Device device = findDevice(udid);
		if (device != null)
			device.pushKey = key;
		append("reports.txt", "ws_reg_device", f);
		return json("code", CODE_MAIL_OK, "device_existed", device != null ? 1 : 0);
	}

	private void append(String file, String kind, Map<String, String> fields) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(mOutboxDir, file), true), "UTF-8");
		try {
			out.write("--- " + kind + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
			for (Map.Entry<String, String> e : fields.entrySet())
				out.write(e.getKey() + ": " + (e.getValue() == null ? "" : e.getValue()) + "\n");
		} finally {
			out.close();
		}
	}

	// ---- form in, JSON out

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return fields;
	}

	/** A JSON object from name/value pairs: numbers and booleans as such, null as null, the rest as strings. */
	private static String json(Object... pairs) {
		StringBuilder s = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0)
				s.append(',');
			s.append(quote(String.valueOf(pairs[i]))).append(':');
			Object v = pairs[i + 1];
			s.append(v == null || v instanceof Number || v instanceof Boolean ? String.valueOf(v) : quote(v.toString()));
		}
		return s.append('}').toString();
	}

	private static String quote(String text) {
		StringBuilder s = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\')
				s.append('\\').append(c);
			else if (c < 0x20)
				s.append(String.format("\\u%04x", (int) c));
			else
				s.append(c);
		}
		return s.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: WsStubServer PORT OUTBOX_DIR [PARTNER_CODE=DAYS ...]");
			System.exit(2);
		}
		WsStubServer server = new WsStubServer(new File(args[1]));
		for (int i = 2; i < args.length; i++) {
			String[] code = args[i].split("=");
			server.addPartnerCode(code[0], Integer.parseInt(code[1]));
		}
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("web-service stand-in on http://127.0.0.1:" + port + ", outbox " + server.getOutbox());
	}
}
