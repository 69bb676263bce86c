package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;

/** Stand-in for the Dropbox Sync library's file system: the linked account's folder on this device. */
public class DbxFileSystem {
	private final File mRoot;

	private DbxFileSystem(File root) {
		mRoot = root;
	}

	public static DbxFileSystem forAccount(DbxAccount account) throws IOException {
		if (account == null)
			throw new IOException("No linked Dropbox account.");
		if (!account.mRoot.isDirectory() && !account.mRoot.mkdirs())
			throw new IOException("Cannot open the Dropbox folder " + account.mRoot);
		return new DbxFileSystem(account.mRoot);
	}

	private File file(DbxPath path) {
		return new File(mRoot, path.toString().substring(1));
	}

	public boolean exists(DbxPath path) {
		return file(path).exists();
	}

	public boolean isFile(DbxPath path) {
		return file(path).isFile();
	}

	public boolean isFolder(DbxPath path) {
		return file(path).isDirectory();
	}

	public DbxFile open(DbxPath path) throws IOException {
		File f = file(path);
		if (!f.isFile())
			throw new IOException("No such file in Dropbox: " + path);
		return new DbxFile(f);
	}

	/** A new empty file (and its folders); fails when the path is taken. */
	public DbxFile create(DbxPath path) throws IOException {
		File f = file(path);
		if (f.exists())
			throw new IOException("Path exists in Dropbox: " + path);
		File parent = f.getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Cannot create the folder of " + path);
		if (!f.createNewFile())
			throw new IOException("Cannot create " + path);
		return new DbxFile(f);
	}
}
