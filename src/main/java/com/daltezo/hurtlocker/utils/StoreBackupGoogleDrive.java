/*
 * Keeps one backup flag in its own private preferences file, separate from the Dropbox one,
 * through a single instance built from the application context.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreBackupGoogleDrive {
	private String SP_SESSION = "com.daltezo.hurtlocker.backup_drive";
	private String KEY_BACKUP = "backup_google_drive_key";

	private static StoreBackupGoogleDrive mSessionManager;

    private SharedPreferences mPreferences;

    private StoreBackupGoogleDrive(Context context) {
    	mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
    }

    public static StoreBackupGoogleDrive getInstance(Context context) {
    	if(mSessionManager == null) {
    		mSessionManager = new StoreBackupGoogleDrive(context.getApplicationContext());
    	}
    	return mSessionManager;
    }

    /**
     * Reads from preferences on every call and returns false before setStore has ever run.
     */
    public boolean getStore() {
    	return mPreferences.getBoolean(KEY_BACKUP, false);
    }

    public void setStore(boolean isBackedUp) {
    	mPreferences.edit().putBoolean(KEY_BACKUP, isBackedUp).commit();;
    }
}
