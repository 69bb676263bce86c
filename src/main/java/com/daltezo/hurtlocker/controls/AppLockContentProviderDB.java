package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class AppLockContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.applock";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideRootPath() + "/AppLock";
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { AppLockTableAdapter.CREATE_TABLE };
	}
}
