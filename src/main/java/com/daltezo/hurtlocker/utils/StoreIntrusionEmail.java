/*
 * Persists an email address and a failure counter in a private SharedPreferences file reached
 * through one lazily created instance. The counter starts at 0, grows by one with each
 * setTimesFail call and returns to 0 only through resetTimeFail.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreIntrusionEmail {
	private String  SP_SESSION = "com.example.testencryptdata.intrusion_email";
	private String KEY_EMAIL = "intrsion_email_key";
	private String KEY_TIME_FAIL = "time_fail_key";

	private static StoreIntrusionEmail mSessionManager;
 
	private SharedPreferences mPreferences;
	 
    private StoreIntrusionEmail(Context context) {
        mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
    }
 
    public static StoreIntrusionEmail getInstance(Context context) {
        if (mSessionManager == null) { 
            mSessionManager = new StoreIntrusionEmail(context.getApplicationContext());
        }
        return mSessionManager;
    }

    public String getEmail() {
        // Returns an empty string, not null, when no address has been saved.
        return mPreferences.getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
        mPreferences.edit().putString(KEY_EMAIL, email).commit();
    }
    
    public int getTimesFail() {
        return mPreferences.getInt(KEY_TIME_FAIL, 0);
    }

    /**
     * Increments the failure counter by one.
     */
    public void setTimesFail() {
    	// Reads the count with the same 0 default as getTimesFail, so the first call stores 1 and
    	// the value is not capped.
    	int times = mPreferences.getInt(KEY_TIME_FAIL, 0);
        mPreferences.edit().putInt(KEY_TIME_FAIL, times + 1).commit();
    }

    public void resetTimeFail() {
        mPreferences.edit().putInt(KEY_TIME_FAIL, 0).commit();
    }
    

}
