/*
 * Holds three independent boolean flags, for photos, temporary photos and videos, in one private
 * preferences file reached through a single shared instance. Each getter reads its own key with a
 * false default, and each setter commits only that key, so setting one flag leaves the other two
 * unchanged.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreDeleteFileShare {
	private String SP_SESSION = "com.daltezo.hurtlocker.delete_share";

	/**
	 * Each key name must stay distinct within this class, since the three flags share one
	 * preferences store.
	 */
	private String KEY_DELETE_PHOTO = "photo_key";
	private String KEY_DELETE_PHOTO_TMP = "photo_tmp_key";
	private String KEY_DELETE_VIDEO = "video_key";

	private static StoreDeleteFileShare mSessionManager;

    private SharedPreferences mPreferences;

    private StoreDeleteFileShare(Context context) {
    	mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
    }

    public static StoreDeleteFileShare getInstance(Context context) {
    	if(mSessionManager == null) {
    		mSessionManager = new StoreDeleteFileShare(context.getApplicationContext());
    	}
    	return mSessionManager;
    }

    public boolean getPhoto() {
    	return mPreferences.getBoolean(KEY_DELETE_PHOTO, false);
    }

    public void setPhoto(boolean isDelete) {
    	mPreferences.edit().putBoolean(KEY_DELETE_PHOTO, isDelete).commit();;
    }

    public boolean getPhotoTmp() {
    	return mPreferences.getBoolean(KEY_DELETE_PHOTO_TMP, false);
    }

    public void setPhotoTmp(boolean isDelete) {
    	mPreferences.edit().putBoolean(KEY_DELETE_PHOTO_TMP, isDelete).commit();;
    }

    public boolean getVideo() {
    	return mPreferences.getBoolean(KEY_DELETE_VIDEO, false);
    }

    public void setVideo(boolean isDelete) {
    	mPreferences.edit().putBoolean(KEY_DELETE_VIDEO, isDelete).commit();;
    }
}
