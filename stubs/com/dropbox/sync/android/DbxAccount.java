package com.dropbox.sync.android;

import java.io.File;

/**
 * Stand-in for the Dropbox Sync library's linked account: no sign-in is rebuilt, the account is a
 * folder of the app's own ("Dropbox" in its files folder) that holds the user's Dropbox files.
 */
public class DbxAccount {
	final File mRoot;

	DbxAccount(File root) {
		mRoot = root;
	}
}
