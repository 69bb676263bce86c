/*
 * Sends a help request (name, email, message text, platform) to the help mail endpoint. The result
 * is Boolean true only when the JSON reply carries code 100, and false otherwise. Connection and
 * JSON parse failures also record a message in mError for the listener.
 */
package com.daltezo.hurtlocker.utils.network;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailHelpWSControl extends BaseWSControl {

	private String myName, myEmail,
				   myContent;
	
	public SendMailHelpWSControl(Context context, WebServiceCommunicatorListener handler, 
							String name, String email, String content) {
		super(context, handler, BaseWSControl.WebServiceFlag.MAIL_HELP);
		myName = name;
		myEmail = email;
		myContent = content;		
	}

	@Override
	protected Object doInBackground(Void... arg0) {

		String url = "https://api.example/webservices/send_mail_help"; 
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("name", myName);
		parameters.put("email", myEmail);
		parameters.put("content", myContent);
		parameters.put("platform", "Android");
		parameters.put("app_alias", "hurtlocker");
		
		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);

			JSONObject jsonObject = new JSONObject(respone);
			// A reply without "code", or with any other value, counts as a failed send but leaves
			// mError unchanged.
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
		// Only reached through one of the catches above, each of which has set mError.
		return false;
	}
}
