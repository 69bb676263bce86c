package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.CalendarTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class CalendarContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.calendar";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideRootPath() + "/Calendar";
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { CalendarTableAdapter.CREATE_TABLE };
	}
}
