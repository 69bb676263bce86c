package com.dropbox.sync.android;

/**
 * Stand-in for the Dropbox Sync library's path (the library is no longer served): a path inside
 * the user's Dropbox, "/" separated, always absolute.
 */
public class DbxPath {
	public static final DbxPath ROOT = new DbxPath("/");

	private final String mPath;

	public DbxPath(String path) {
		String clean = path.replace('\\', '/').replaceAll("/+", "/");
		if (!clean.startsWith("/"))
			clean = "/" + clean;
		if (clean.length() > 1 && clean.endsWith("/"))
			clean = clean.substring(0, clean.length() - 1);
		if (clean.equals("/..") || clean.contains("/../") || clean.endsWith("/.."))
			throw new IllegalArgumentException("Path may not leave the Dropbox: " + path);
		mPath = clean;
	}

	public DbxPath(DbxPath parent, String child) {
		this(parent.mPath + "/" + child);
	}

	@Override
	public String toString() {
		return mPath;
	}
}
