/*
 * Saves and reads one email string in a private preferences file through a single shared instance,
 * writing synchronously with commit.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Store5PasswordEmail {
	private String SP_SESSION = "com.example.testencryptdata.5_pass_email";
	private String KEY_EMAIL = "5_pass_email_key";

	private static Store5PasswordEmail mSessionManager;

    private SharedPreferences mPreferences;

    private Store5PasswordEmail(Context context) {
    	mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
    }

    public static Store5PasswordEmail getInstance(Context context) {
    	if(mSessionManager == null) {
    		mSessionManager = new Store5PasswordEmail(context.getApplicationContext());
    	}
    	return mSessionManager;
    }

    /**
     * Returns an empty string rather than null when no email has been saved, so callers can test
     * with isEmpty.
     */
    public String getEmail() {
    	return mPreferences.getString(KEY_EMAIL, "");
    }

    public void setEmail(String email) {
    	mPreferences.edit().putString(KEY_EMAIL, email).commit();;
    }
}
