/*
 * Records one boolean splash-screen flag in a private SharedPreferences file through a single
 * lazily created instance built on the application context.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreSplashScreen {
	 private String SP_SESSION = "com.example.testencryptdata.splashscreen";
	 private String KEY_APP = "splashscreen"; 

	 private SharedPreferences mPreferences;

	 private static StoreSplashScreen mSessionManager;
 
	 private StoreSplashScreen(Context context) {
	        mPreferences = context.getSharedPreferences(SP_SESSION,	Context.MODE_PRIVATE);
	 }
 
	 public static StoreSplashScreen getInstance(Context context) {
	        if (mSessionManager == null) { 
	            mSessionManager = new StoreSplashScreen(context.getApplicationContext());
	        }
	        return mSessionManager;
	 }
	 public boolean getStore() {
	        // Reads false when the key has never been written, so a fresh install starts with the
	        // flag off.
	        return mPreferences.getBoolean(KEY_APP, false);
	 }
	 
	 public void setStore(boolean splash) {
	        mPreferences.edit().putBoolean(KEY_APP, splash).commit();
	 }
 
}
