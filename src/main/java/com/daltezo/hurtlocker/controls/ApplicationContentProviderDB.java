package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.DailyReportTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class ApplicationContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.application";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideRootPath() + "/ApplicationDB";
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { DailyReportTableAdapter.CREATE_TABLE };
	}
}
