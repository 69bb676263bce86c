/*
 * Reads a password stored as text in Backup/config.hl in the linked account's Dropbox Sync file
 * system. The background step opens the file system, waits five seconds, and reads only if the
 * Backup folder exists. It returns the file contents, or null. A failure at that outer level also
 * clears the StoreRestore store flag.
 */
package com.daltezo.hurtlocker.utils.network;

import android.content.Context;
import android.os.SystemClock;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.daltezo.hurtlocker.utils.StoreRestore;

import java.io.IOException;

public class GetPasswordRestoreDBControl extends BaseWSControl {

	public static final int BUFFER_SIZE = 2048;
	private DbxAccountManager mDbxAcctMgr;

	public GetPasswordRestoreDBControl(Context context, WebServiceCommunicatorListener handler) {
		super(context, handler, BaseWSControl.WebServiceFlag.PASSWORD_RESTORE_DB);
		this.mDbxAcctMgr = DbxAccountManager.getInstance(context.getApplicationContext(), "YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
	}

	@Override
	protected Object doInBackground(Void... arg0) {
		String password = null;
		DbxPath folder = new DbxPath("Backup");
		try {
			DbxFileSystem dbxFs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
			// Blocks this background thread for a fixed five seconds before the folder check.
			SystemClock.sleep(5000);
			if(dbxFs.exists(folder)){
				password = getPassword();
			}
		} catch (Exception e) {
			// Failures here, such as having no linked account, clear the store flag and return
			// null. IOExceptions from getPassword never reach this catch because getPassword
			// handles them itself.
			StoreRestore.getInstance(mContext).setStore(false);
		}
		return password;
	}
	
	/**
	 * Opens its own file-system handle and reads the whole file as one string. The file is closed
	 * in finally even if the read fails. Returns null when the path is missing, is a folder, or an
	 * IOException occurs.
	 */
	public String getPassword(){
		String pass = null;
		try {
			String path = "Backup/config.hl";
			DbxPath testPath = new DbxPath(DbxPath.ROOT, path);
			DbxFileSystem dbxFs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
			if (dbxFs.isFile(testPath)) {
				DbxFile testFile = dbxFs.open(testPath);
				try {
					pass = testFile.readString();
				} finally {
					testFile.close();
				}
			} else if (dbxFs.isFolder(testPath)) {
				
			}
		} catch (IOException e) {

		}
		return pass;
	}
}
