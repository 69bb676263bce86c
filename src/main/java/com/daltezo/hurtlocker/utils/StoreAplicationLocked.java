/*
 * Keeps a list of app names as one comma-joined string in a private preferences file. addApp
 * appends to it, getStore splits it back into a list, and clearStore empties it.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class StoreAplicationLocked {
	private String SP_SESSION = "com.daltezo.hurtlocker.app.application_locker11";
	private String KEY_APP = "application_key_11";
	private String KEY_BOOLEAN = "application_boolean";

	private static StoreAplicationLocked mSessionManager;

	private SharedPreferences mPreferences;

	private StoreAplicationLocked(Context context) {
		mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	}

	public static StoreAplicationLocked getInstance(Context context) {
		if (mSessionManager == null) {
			mSessionManager = new StoreAplicationLocked(
					context.getApplicationContext());
		}
		return mSessionManager;
	}

	public ArrayList<String> getStore() {
		String data = mPreferences.getString(KEY_APP, "");

		String[] apps = data.split(",");

		ArrayList<String> arr = new ArrayList<String>();

		// The length check is needed because splitting an empty string yields one empty element,
		// so without it an empty store would return a list holding "".
		if (data.length() > 0) {

			for (int i = 0; i < apps.length; i++) {
				arr.add(apps[i]);

			}
		} else {
			return arr;
		}
		return arr;
	}

	/**
	 * Appends without checking for duplicates, and a name containing a comma comes back as two
	 * entries; for example, adding a then b stores "a,b".
	 */
	public void addApp(String app) {
		String data = mPreferences.getString(KEY_APP, "");
		if (data.length() == 0) {
			data = app;
		} else {
			data += "," + app;
		}

		mPreferences.edit().putString(KEY_APP, data).commit();
	}

	public void clearStore() {
		mPreferences.edit().putString(KEY_APP, "").commit();
	}
}
