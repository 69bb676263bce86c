package com.daltezo.hurtlocker.controls;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/**
 * Shared body of the *ContentProviderDB classes. Each provider keeps one SQLite file, the very file
 * its table adapter checks for, creates its tables there with the adapter's CREATE_TABLE, and
 * serves the table named by the Uri's path segment (CONTENT_URI + "/" + table). insert returns
 * that Uri with the new row id appended, or null when nothing was inserted.
 */
public abstract class BaseContentProviderDB extends ContentProvider {

	private SQLiteDatabase mDatabase;

	/** Absolute path of the database file. */
	protected abstract String getDbPath();

	/** CREATE TABLE statements run when the database is opened. */
	protected abstract String[] getCreateTables();

	@Override
	public boolean onCreate() {
		// Open now, so the file the adapters check for exists from the start
		getDatabase();
		return true;
	}

	protected synchronized SQLiteDatabase getDatabase() {
		if (mDatabase == null) {
			File dbFile = new File(getDbPath());
			dbFile.getParentFile().mkdirs();
			mDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			for (String sql : getCreateTables()) {
				mDatabase.execSQL(sql);
			}
		}
		return mDatabase;
	}

	private String getTable(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return getDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = getDatabase().insert(getTable(uri), null, values);
		if (id < 0) {
			return null;
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getDatabase().update(getTable(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getDatabase().delete(getTable(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
