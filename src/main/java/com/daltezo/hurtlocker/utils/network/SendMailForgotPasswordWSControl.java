/*
 * Posts an email address and three password fields to the recovery endpoint. The result is Boolean
 * true only when the reply is a JSON object whose "code" is 100. Every other outcome is false.
 * Network and parse failures also set mError, so callers can tell them apart from a refusal by the
 * server.
 */
package com.daltezo.hurtlocker.utils.network;

import android.content.Context;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMailForgotPasswordWSControl extends BaseWSControl {

	private String myEmail, myPassword1,
				   myPassword2, myPassword3;
	
	public SendMailForgotPasswordWSControl(Context context, WebServiceCommunicatorListener handler, 
							String email, String password1, String password2, String password3) {
		super(context, handler, BaseWSControl.WebServiceFlag.MAIL_FORGOT_PASSWORD);
		myEmail = email;
		myPassword1 = password1;
		myPassword2 = password2;
		myPassword3 = password3;
	}

	@Override
	protected Object doInBackground(Void... arg0) {

		String url = "https://api.example/webservices/password_recovery"; 
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("email", myEmail);
		parameters.put("password1", myPassword1);
		parameters.put("password2", myPassword2);
		parameters.put("password3", myPassword3);
		parameters.put("app_alias", "hurtlocker");
		
		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);

			JSONObject jsonObject = new JSONObject(respone);
			if(jsonObject.has("code")){
				// {"code":100} gives true, while {"code":200} or {} give false. A non-numeric code
				// throws JSONException, which is reported as a server error.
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
		// Reached only after a caught exception; mError has already been set in that case.
		return false;
	}
}
