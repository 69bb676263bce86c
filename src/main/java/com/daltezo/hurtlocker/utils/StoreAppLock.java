/*
 * Saves and reads one package name string in a private preferences file through a single instance
 * built from the application context.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreAppLock {
	private String SP_SESSION = "com.daltezo.hurtlocker.app.lock";
	private String KEY_APP = "application_lock_key";

	private static StoreAppLock mSessionManager;

	private SharedPreferences mPreferences;

	private StoreAppLock(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}

	public static StoreAppLock getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreAppLock(context.getApplicationContext());
		}
		return mSessionManager;
	}

	/**
	 * Returns null when nothing has been saved, so callers must check before using the result.
	 */
	public String getStore() {
		return mPreferences.getString(KEY_APP, null);
	}

	public void setStore(String pakageName) {
		mPreferences.edit().putString(KEY_APP, pakageName).commit();
	}
}
