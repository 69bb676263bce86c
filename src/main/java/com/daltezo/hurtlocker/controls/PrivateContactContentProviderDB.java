package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class PrivateContactContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.privatecontact";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideRootPath() + "/" + PrivateContactTableAdapter.DB_NAME;
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { PrivateContactTableAdapter.CREATE_TABLE };
	}
}
