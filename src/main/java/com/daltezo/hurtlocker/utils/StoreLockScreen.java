/*
 * Persists one boolean lock flag in a private SharedPreferences file through a single lazily
 * created instance, and the flag reads false until setLock commits a value.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreLockScreen {
	 private String SP_SESSION = "com.example.testencryptdata.lock_screen_hl";
	 private String KEY_LOCK = "lock_key_hl";
	 private Context mCtx;
	 private SharedPreferences mPreferences;

	 private static StoreLockScreen mSessionManager;
 
	 private StoreLockScreen(Context context) {
	        // getInstance passes the application context here, so keeping it in mCtx does not tie
	        // the instance to an activity.
	        mCtx = context;
	        mPreferences = mCtx.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
	 }
 
	 public static StoreLockScreen getInstance(Context context) {
	        if (mSessionManager == null) { 
	            mSessionManager = new StoreLockScreen(context.getApplicationContext());
	        }
	        return mSessionManager;
	 }

	 public boolean getLock() {
	        return mPreferences.getBoolean(KEY_LOCK, false);
	 }

	 public void setLock(boolean lock) {
	        mPreferences.edit().putBoolean(KEY_LOCK, lock).commit();
	 }
}
