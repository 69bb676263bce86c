package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class IntrusionDetectionContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.intrusiondetection";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideRootPath() + "/IntrusionDetection";
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { IntrusionDetectionTableAdapter.CREATE_TABLE };
	}
}
