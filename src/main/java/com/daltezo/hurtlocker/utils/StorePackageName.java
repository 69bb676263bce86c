/*
 * Saves one package-name string in a private SharedPreferences file behind a single lazily created
 * instance. getStore gives an empty string, not null, until setStore commits a value.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StorePackageName {
	 private String SP_SESSION = "com.daltezo.hurtlocker.packagename";
	 private String KEY_STORE = "packagename";

	 private SharedPreferences mPreferences;

	 private static StorePackageName mSessionManager;
 
	 private StorePackageName(Context context) {
	        mPreferences = context.getSharedPreferences(SP_SESSION,	Context.MODE_PRIVATE);
	 }
 
	 public static StorePackageName getInstance(Context context) {
	        if (mSessionManager == null) { 
	            mSessionManager = new StorePackageName(context.getApplicationContext());
	        }
	        return mSessionManager;
	 }
	 public String getStore() {
	        return mPreferences.getString(KEY_STORE, "");
	 }
	 
	 public void setStore(String packageName) {
	        // Stores the string exactly as passed, with no trimming or check.
	        mPreferences.edit().putString(KEY_STORE, packageName).commit();
	 }
	 
	
}
