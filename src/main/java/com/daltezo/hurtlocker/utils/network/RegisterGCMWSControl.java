/*
 * Registers the device with the push server named by GCMUtils.SERVER_URL. The "udid" sent is
 * either the stored address, the ANDROID_ID alone, or both joined by "###". The ANDROID_ID is
 * persisted as the address on first use. The result is the raw response string; it is null when
 * offline or on failure, and the Integer 0 when no identifier is available at all.
 */
package com.daltezo.hurtlocker.utils.network;

import android.content.Context;
import android.provider.Settings;

import com.daltezo.hurtlocker.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.hurtlocker.utils.GCMUtils;
import com.daltezo.hurtlocker.utils.Utilities;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;

public class RegisterGCMWSControl extends BaseWSControl {

	/**
	 * Sent to the server as the "key" parameter.
	 */
	private String mSenderID;
	
	public RegisterGCMWSControl(Context context, WebServiceCommunicatorListener handler, String senderID) {
		super(context, handler, BaseWSControl.WebServiceFlag.REGISTER_GCM);
		this.mSenderID = senderID;
		mContext = context;
	}

	@Override
	protected Object doInBackground(Void... arg0) {		
	        LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
	        String address = MacAddressTableAdapter.getInstance(mContext).getMacAddress();
	        // With no stored address, the ANDROID_ID is stored so that later runs take the other
	        // branch.
	        if(address == null){
	        	address = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
	        	if(address != null && address.length() > 0){
	        		MacAddressTableAdapter.getInstance(mContext).addMacAddress(address);
	        	}else{
	        		// Returns the Integer 0, not a String, and sends nothing, so callers must
	        		// check the result type.
	        		return 0;
	        	}
	        	
	        }else {

				try {
					String deveiceID = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
					if(deveiceID != null && deveiceID.length() > 0){
						// The comparison ignores case and surrounding spaces. If the values
						// differ, the id goes first: stored "abc" and id "def" give "def###abc".
						// If they match, the stored value is sent alone.
						if(!address.toLowerCase().trim().equals(deveiceID.toLowerCase().trim())){
							address = deveiceID + "###" + address;
						}
					}
				} catch (Exception e) {
				}
	        	
			}
	        parameters.put("udid", address);
	        parameters.put("type_os", "0");
	        parameters.put("key", mSenderID);
	        parameters.put("app_alias", "hurtlocker");
	        String respone = null;

	        try {
	        	// When offline, the response stays null and mError is not set.
	        	if(Utilities.isNetworkAvailable(mContext)) {
	        		respone = NetworkUtils.doPostRequest(GCMUtils.SERVER_URL, parameters);
	        	}
	        	
			} catch (ClientProtocolException e) {
				mError = "Cannot connect to network";
				e.printStackTrace();
			}catch (IOException e) {
				mError = "Cannot connect to network";
				e.printStackTrace();
			} catch (Exception e) {
				
			}

			return respone;				
				
	}
		
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

}
