/*
 * Keeps one backup flag in a private preferences file through a single shared instance. setStore
 * commits synchronously, and getStore reads the saved value on each call rather than caching it.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreBackupDropbox {
	private String SP_SESSION = "com.daltezo.hurtlocker.backup";
	private String KEY_BACKUP = "backup_key";

	private static StoreBackupDropbox mSessionManager;

    private SharedPreferences mPreferences;

    private StoreBackupDropbox(Context context) {
    	mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
    }

    public static StoreBackupDropbox getInstance(Context context) {
    	if(mSessionManager == null) {
    		mSessionManager = new StoreBackupDropbox(context.getApplicationContext());
    	}
    	return mSessionManager;
    }

    /**
     * Returns false until a value has been committed.
     */
    public boolean getStore() {
    	return mPreferences.getBoolean(KEY_BACKUP, false);
    }

    public void setStore(boolean isBackedUp) {
    	mPreferences.edit().putBoolean(KEY_BACKUP, isBackedUp).commit();;
    }
}
