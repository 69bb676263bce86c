package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class SmsCallLogContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.smscalllog";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideRootPath() + "/" + SmsCallLogTableAdapter.DB_NAME;
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { SmsCallLogTableAdapter.CREATE_TABLE };
	}
}
