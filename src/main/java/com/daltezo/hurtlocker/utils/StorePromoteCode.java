/*
 * Keeps one promotion code string in a private SharedPreferences file through a single lazily
 * created instance, returning an empty string until a code is saved.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorePromoteCode {
	private String SP_SESSION = "com.daltezo.hurtlocker.promotecode";
	private String KEY_STORE = "access_key";

	private SharedPreferences mPreferences;

	private static StorePromoteCode mSessionManager;

	private StorePromoteCode(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION,
				Context.MODE_PRIVATE);
	}

	public static StorePromoteCode getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StorePromoteCode(context.getApplicationContext());
		}
		return mSessionManager;
	}

	public String getStore() {
		return mPreferences.getString(KEY_STORE, "");
	}

	public void setStore(String code) {
		// Blank input such as "   " is ignored and the previous code is kept. A non-blank code is
		// saved untrimmed, so " AB " keeps its spaces, and a null code throws at trim.
		if(code.trim().length() > 0)
		mPreferences.edit().putString(KEY_STORE, code).commit();
	}
}
