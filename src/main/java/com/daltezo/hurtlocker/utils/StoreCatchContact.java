/*
 * Saves one integer choice in a private preferences file through a single shared instance built
 * from the application context.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreCatchContact {
	private String SP_SESSION = "com.daltezo.hurtlocker.app.catch_contact";
	private String KEY_APP = "contact_key";

	private static StoreCatchContact mSessionManager;

    private SharedPreferences mPreferences;

    private StoreCatchContact(Context context) {
    	mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
    }

    public static StoreCatchContact getInstance(Context context) {
    	if(mSessionManager == null) {
    		mSessionManager = new StoreCatchContact(context.getApplicationContext());
    	}
    	return mSessionManager;
    }

    /**
     * Unlike the boolean stores here, the default when unset is 1, not 0, so an untouched install
     * reads as choice 1.
     */
    public int getStore() {
    	return mPreferences.getInt(KEY_APP, 1);
    }

    public void setStore(int choice) {
    	mPreferences.edit().putInt(KEY_APP, choice).commit();;
    }
}
