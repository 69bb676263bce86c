/*
 * Tracks a count in a private SharedPreferences file through one lazily created instance. The
 * count starts at 0, rises by one with each incrementIntrusion call and stops at 50, and
 * clearIntrusion sets it back to 0.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreNumberIntrusion {
	private String SP_SESSION = "com.daltezo.hurtlocker.num_intrusion";
	private String KEY_STORE = "num_intrusion";

	private SharedPreferences mPreferences;

	private static StoreNumberIntrusion mSessionManager;

	private StoreNumberIntrusion(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION,
				Context.MODE_PRIVATE);
	}

	public static StoreNumberIntrusion getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreNumberIntrusion(context
					.getApplicationContext());
		}
		return mSessionManager;
	}

	/**
	 * Get number intrusion
	 *
	 * @return number intrusion
	 */
	public int getStore() {
		return mPreferences.getInt(KEY_STORE, 0);
	}

	/**
	 * Increase by 1, up to 50
	 */
	public void incrementIntrusion() {
		int number = getStore();
		// The cap is checked before writing, so a stored 49 becomes 50, and after that calls leave
		// 50 unchanged without writing anything.
		if (number < 50) {
			mPreferences.edit().putInt(KEY_STORE, number + 1).commit();
		}
	}

	/**
	 * clear intrusion
	 */
	public void clearIntrusion() {
		mPreferences.edit().putInt(KEY_STORE, 0).commit();
	}
}
