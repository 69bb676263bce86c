package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class PhotosContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.photos";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideImageRootPath() + "/Images";
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { PhotosTableAdapter.CREATE_TABLE };
	}
}
