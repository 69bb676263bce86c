package com.dropbox.sync.android;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the Dropbox Sync library's account manager: no sign-in is rebuilt (the app key and
 * secret are not used), so the one account, kept in the app's files folder, is always linked.
 */
public class DbxAccountManager {
	private static DbxAccountManager sInstance;

	private final DbxAccount mAccount;

	private DbxAccountManager(Context appContext) {
		mAccount = new DbxAccount(new File(appContext.getFilesDir(), "Dropbox"));
	}

	public static synchronized DbxAccountManager getInstance(Context appContext, String appKey, String appSecret) {
		if (sInstance == null || !sInstance.mAccount.mRoot.getParentFile().equals(appContext.getFilesDir()))
			sInstance = new DbxAccountManager(appContext);
		return sInstance;
	}

	public DbxAccount getLinkedAccount() {
		return mAccount;
	}
}
