/*
 * Keeps one integer counter in a private SharedPreferences file, reached through a single lazily
 * created instance. increaseStore adds one to the stored value and resetRestore sets it back to 0,
 * while getStore reads it with 0 as the default.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreLockApp10M {
	 private String SP_SESSION = "com.daltezo.hurtlocker.app.lock_app_10";
	 private String KEY_APP = "lock_app_10"; 

	 private SharedPreferences mPreferences;

	 private static StoreLockApp10M mSessionManager;
 
	 private StoreLockApp10M(Context context) {
	        mPreferences = context.getSharedPreferences(SP_SESSION,	Context.MODE_PRIVATE);
	 }
 
	 public static StoreLockApp10M getInstance(Context context) {
	        if (mSessionManager == null) { 
	            mSessionManager = new StoreLockApp10M(context.getApplicationContext());
	        }
	        return mSessionManager;
	 }
	 public int getStore() {
	        return mPreferences.getInt(KEY_APP, 0);
	 }
	 
	 public void increaseStore() {
	        // A missing key counts as 0, so the first increment stores 1; the count has no upper
	        // limit here.
	        mPreferences.edit().putInt(KEY_APP, mPreferences.getInt(KEY_APP, 0)+1).commit();
	 }
	 
	 public void resetRestore() {
	        mPreferences.edit().putInt(KEY_APP, 0).commit();
	 }
 
}
