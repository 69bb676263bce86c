/*
 * Keeps four independent boolean switches in one private SharedPreferences file behind a single
 * lazily created instance, and each reads false until its setter commits. The notification switch
 * is also read by StoreHL3Dot1.checkNotificationAfter2Date, which shows its 2-day reminder only
 * while this switch is on.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreSwitchEmail {
	 private String SP_SESSION = "com.example.testencryptdata.switch_intrusion";
	 private String KEY_SWITCH_5_PASS = "switch_recovery_hl"; 
	 private String KEY_SEND_EMAIL_INTRUSION = "send_email_intrusion";
	 private String KEY_INSTRUSION_EMAIL = "intrusion_email";
	 private String KEY_NOTIFICATION_EMAIL = "notification_email";
	 private Context mCtx;
	 private SharedPreferences mPreferences;

	 private static StoreSwitchEmail mSessionManager;
 
	 private StoreSwitchEmail(Context context) {
	        // The context stored here is always the application context from getInstance, so the
	        // instance outlives no activity.
	        mCtx = context;
	        mPreferences = mCtx.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	 }
 
	 public static StoreSwitchEmail getInstance(Context context) {
	        if (mSessionManager == null) { 
	            mSessionManager = new StoreSwitchEmail(context.getApplicationContext());
	        }
	        return mSessionManager;
	 }

	/**
	 * Reads the same key that set5Pass writes, so the two must keep using KEY_SWITCH_5_PASS
	 * together.
	 */
	public boolean get5Pass() {
			 return mPreferences.getBoolean(KEY_SWITCH_5_PASS, false);
	}

	public void set5Pass(boolean store) {
			 mPreferences.edit().putBoolean(KEY_SWITCH_5_PASS, store).commit();
	}
	 
	public boolean getIntrusion() {
	        return mPreferences.getBoolean(KEY_INSTRUSION_EMAIL, false);
	    }

	public void setIntrusion(boolean store) {
	        mPreferences.edit().putBoolean(KEY_INSTRUSION_EMAIL, store).commit();
	}
	   
	   
	/**
	 * Turning this off makes StoreHL3Dot1.checkNotificationAfter2Date return false without
	 * touching its timestamp.
	 */
	public boolean getNotification() {
	        return mPreferences.getBoolean(KEY_NOTIFICATION_EMAIL, false);
	 }

	public void setNotification(boolean store) {
	        mPreferences.edit().putBoolean(KEY_NOTIFICATION_EMAIL, store).commit();
	}
	
	/**
	 * Writes the key that checkSendEmailIntrusion reads, so the value passed here is exactly what
	 * that method later returns.
	 */
	public void setNotSendEmailIntrusion(boolean isSend) {
		mPreferences.edit()
				.putBoolean(KEY_SEND_EMAIL_INTRUSION, isSend).commit();
	}

	public boolean checkSendEmailIntrusion() {
		return mPreferences.getBoolean(KEY_SEND_EMAIL_INTRUSION, false);
	}
	   
}
