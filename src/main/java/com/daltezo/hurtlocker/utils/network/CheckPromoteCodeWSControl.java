/*
 * Asks the web service about the promotion code tied to the stored customer program id. It hands
 * the raw response string, unparsed, to the base class's post-execute handling. No request is made
 * when the stored id is -1, and network failures set mError and return null.
 */
package com.daltezo.hurtlocker.utils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.daltezo.hurtlocker.utils.StoreHL3Dot1;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("DefaultLocale")
public class CheckPromoteCodeWSControl extends BaseWSControl {



	private int PAID = 1;
	private int FREE = 2;
	private int MANUAL = 1;
	private int REOCCURRING = 2;

	public CheckPromoteCodeWSControl(Context context,
			WebServiceCommunicatorListener listener) {
		super(context, listener,
				WebServiceFlag.CHECK_PROMOTECODE);
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected Object doInBackground(Void... params) {
		String url = "https://partner.example/webservices/check_partner_code";
		if (StoreHL3Dot1.getInstance(mContext).getCustomerProgramId() == -1)
			return null;
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("customer_program_id", String.valueOf(StoreHL3Dot1
				.getInstance(mContext).getCustomerProgramId()));

		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);
			// The response is logged at debug level before being returned unchanged. Any other
			// exception falls through to a null result without setting mError.
			Log.d("Men123", respone);
			return respone;

		} catch (ClientProtocolException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (IOException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	public String getAndroidVersion() {
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return sdkVersion + " (" + release + ")";
	}

	/**
	 * The prefix check is case-sensitive. For example, manufacturer "acme" with model "acme X1"
	 * gives "Acme X1", while model "Acme X1" gives "Acme Acme X1".
	 */
	public String getDeviceName(String model) {
		String manufacturer = Build.MANUFACTURER;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character changes, so "acme" becomes "Acme", and null or an empty string
	 * gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

}
