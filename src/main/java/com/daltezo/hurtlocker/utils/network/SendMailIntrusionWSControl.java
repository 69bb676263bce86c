/*
 * Reports a wrong-password event: it posts the recipient email, the password, the app alias, the
 * current time and the intrusion data to the wrong-password mail endpoint. The result is Boolean
 * true only when the JSON reply has code 100. Failures set mError as the other mail senders do. It
 * reports under the MAIL_HELP flag, so the listener sees the same flag as for a help mail.
 */
package com.daltezo.hurtlocker.utils.network;

import android.content.Context;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailIntrusionWSControl extends BaseWSControl {
	private String myEmail, myPassword, myAlias;
	
	private String myIntrusion;
	public SendMailIntrusionWSControl(Context context, WebServiceCommunicatorListener handler, 
							String intrusion, String email, String password, String appAlias) {
		super(context, handler, BaseWSControl.WebServiceFlag.MAIL_HELP);		
		this.myEmail = email;
		this.myIntrusion = intrusion;
		this.myPassword = password;
		this.myAlias = appAlias;
	}

	@Override
	protected Object doInBackground(Void... arg0) {

		// Day-first format in the device's time zone. The timestamp is taken when the request
		// runs, not when the intrusion happened.
		DateFormat writeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		String url = "https://api.example/webservices/send_mail_wrong_password"; 
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("email", myEmail);
		parameters.put("password", myPassword);
		// The caller's alias is appended after a fixed "hurtlocker###" prefix, so the server
		// receives both values in one field.
		parameters.put("app_alias", "hurtlocker###"+myAlias);
		parameters.put("time", writeFormat.format(new Date()));
		// The intrusion string passed to the constructor is sent unchanged under "image".
		parameters.put("image", myIntrusion);
	
		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);

			JSONObject jsonObject = new JSONObject(respone);
			if(jsonObject.has("code")){
				if(jsonObject.getInt("code") == 100) {
					return true;
				}
			}

			return false;
		} catch (ClientProtocolException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		}catch (IOException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		}catch (JSONException e) {
			mError = "Error on connect server";
			e.printStackTrace();
		}
		return false;
	}
}
