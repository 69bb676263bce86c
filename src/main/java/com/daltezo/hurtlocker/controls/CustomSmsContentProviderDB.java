package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.CustomSmsTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class CustomSmsContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.customsms";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideRootPath() + "/mmssms.db";
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { CustomSmsTableAdapter.CREATE_TABLE };
	}
}
