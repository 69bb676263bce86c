package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class VideosContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.videos";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideVideoRootPath() + "/Videos";
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { VideosTableAdapter.CREATE_TABLE };
	}
}
