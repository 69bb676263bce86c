/*
 * Stores a single integer language choice in its own private SharedPreferences file, shared
 * through one lazily created instance built on the application context. getStore returns 0 until
 * setStore has committed a value.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreLanguage {
    private String SP_SESSION = "com.daltezo.hurtlocker.app.language";
	private String KEY_APP = "language_key";

	private SharedPreferences mPreferences;

	private static StoreLanguage mSessionManager;
 
    private StoreLanguage(Context context) {
        mPreferences = context.getSharedPreferences(SP_SESSION,	Context.MODE_PRIVATE);
    }
 
    public static StoreLanguage getInstance(Context context) {
        if (mSessionManager == null) { 
            mSessionManager = new StoreLanguage(context.getApplicationContext());
        }
        return mSessionManager;
    }

    public int getStore() {
        return mPreferences.getInt(KEY_APP, 0);
    }

    /**
     * commit writes synchronously, so a getStore call right after sees the new value.
     */
    public void setStore(int store) {
        mPreferences.edit().putInt(KEY_APP, store).commit();
    } 
}
