/*
 * Holds one recovery email string in a private SharedPreferences file behind a single lazily
 * created instance built on the application context.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreRecoveryPassword {

	private String SP_SESSION = "com.example.testencryptdata.recovery_password";
	private String KEY_EMAIL = "recovery_key";

	private SharedPreferences mPreferences;

	private static StoreRecoveryPassword mSessionManager;

	private StoreRecoveryPassword(Context context) {

		mPreferences = context.getSharedPreferences(SP_SESSION,
				Context.MODE_PRIVATE);
	}

	public static StoreRecoveryPassword getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreRecoveryPassword(
					context.getApplicationContext());
		}
		return mSessionManager;
	}

	public String getEmail() {
		// Returns an empty string rather than null when no address has been saved, so callers can
		// test it with isEmpty.
		return mPreferences.getString(KEY_EMAIL, "");
	}

	public void setEmail(String email) {
		mPreferences.edit().putString(KEY_EMAIL, email).commit();
	}

}
