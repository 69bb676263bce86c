package com.daltezo.hurtlocker.controls;

import android.net.Uri;

import com.daltezo.hurtlocker.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.hurtlocker.utils.Preferences;

public class MacAddressContentProviderDB extends BaseContentProviderDB {

	public static final String AUTHORITY = "com.daltezo.hurtlocker.macaddress";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String getDbPath() {
		return Preferences.getInstance(getContext()).getHideRootPath() + "/MacAddressApp";
	}

	@Override
	protected String[] getCreateTables() {
		return new String[] { MacAddressTableAdapter.CREATE_TABLE_MAC_ADDRESS };
	}
}
