package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.InstallFirstTableAdapter;

public class InstallFirstContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.installfirst";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		// The app's internal databases folder (/data/data/<package>/databases/InstallFirst)
		return getContext().getDatabasePath("InstallFirst").getAbsolutePath();
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { InstallFirstTableAdapter.CREATE_TABLE };
	}
}
