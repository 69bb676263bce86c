package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreLogAccess {
	private String SP_SESSION = "com.daltezo.hurtlocker.logaccess";
	private String KEY_STORE = "access_key";

	private SharedPreferences mPreferences;

	private static StoreLogAccess mSessionManager;

	private StoreLogAccess(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION,
				Context.MODE_PRIVATE);
	}

	public static StoreLogAccess getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreLogAccess(context.getApplicationContext());
		}
		return mSessionManager;
	}

	/**
	 * Get log access flag
	 *
	 * @return stored flag, false by default
	 */
	public boolean getStore() {
		return mPreferences.getBoolean(KEY_STORE, false);
	}

	/**
	 * Set log access flag
	 *
	 * @param access flag to store
	 */
	public void setStore(boolean access) {
		mPreferences.edit().putBoolean(KEY_STORE, access).commit();
	}
}
