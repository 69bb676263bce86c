/*
 * Persists one boolean restore flag in a private SharedPreferences file reached through a single
 * lazily created instance, and getStore reads false until setStore commits a value.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreRestore {
	 private String SP_SESSION = "com.daltezo.hurtlocker.restore";
	 private String KEY_STORE = "store_key";

	 private SharedPreferences mPreferences;

	 private static StoreRestore mSessionManager;
 
	 private StoreRestore(Context context) {
	        mPreferences = context.getSharedPreferences(SP_SESSION,	Context.MODE_PRIVATE);
	 }
 
	 public static StoreRestore getInstance(Context context) {
	        if (mSessionManager == null) { 
	            mSessionManager = new StoreRestore(context.getApplicationContext());
	        }
	        return mSessionManager;
	 }
	 public boolean getStore() {
	        return mPreferences.getBoolean(KEY_STORE, false);
	 }
	 
	 public void setStore(boolean restore) {
	        // commit writes synchronously, so a getStore call right after sees the new value.
	        mPreferences.edit().putBoolean(KEY_STORE, restore).commit();
	 }
}
