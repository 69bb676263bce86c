/*
 * Records one boolean setup flag in a private preferences file through a single instance built
 * from the application context, committing each write synchronously.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreCheckPartnerCode {
	private String SP_SESSION = "com.daltezo.hurtlocker.check.partnercode";
	private String KEY_STORE = "partner_key";

	private static StoreCheckPartnerCode mSessionManager;

    private SharedPreferences mPreferences;

    private StoreCheckPartnerCode(Context context) {
    	mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
    }

    public static StoreCheckPartnerCode getInstance(Context context) {
    	if(mSessionManager == null) {
    		mSessionManager = new StoreCheckPartnerCode(context.getApplicationContext());
    	}
    	return mSessionManager;
    }

    /**
     * Returns false until setStore(true) has been committed, so a fresh install reads as not set
     * up.
     */
    public boolean getStore() {
    	return mPreferences.getBoolean(KEY_STORE, false);
    }

    public void setStore(boolean isSetup) {
    	mPreferences.edit().putBoolean(KEY_STORE, isSetup).commit();;
    }
}
