package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.daltezo.hurtlocker.controls.CustomSmsContentProviderDB;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;

public class CustomSmsTableAdapter {

	private Context mContext;
	private static CustomSmsTableAdapter instance;
	public static final String TABLE_NAME = "sms";
	public static String COL_ID = "_id";
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_ID + " integer primary key)";

	private static final String DB_PATH = "/mmssms.db";

	private CustomSmsTableAdapter(Context context) {
		mContext = context.getApplicationContext();
	}

	public static CustomSmsTableAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new CustomSmsTableAdapter(context);
		}
		return instance;
	}

	public synchronized int remove(int _id) {

		int rowCount = 0;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "/mmssms.db";
		File dbFile = new File(DB_PATH);
		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Uri contentUri = Uri.withAppendedPath(CustomSmsContentProviderDB.CONTENT_URI, TABLE_NAME);
			rowCount = mContext.getContentResolver().delete(contentUri, COL_ID + "=?", new String[] { _id + "" });
		} else {
			rowCount = -1;
		}
		return rowCount;
	}

	public synchronized int getAll() {

		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "/mmssms.db";

		File dbFile = new File(DB_PATH);

		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {

				Uri contentUri = Uri.withAppendedPath(CustomSmsContentProviderDB.CONTENT_URI, TABLE_NAME);
				Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);

				while (cursor != null && cursor.moveToNext()) {

				}
				if (cursor != null) {
					cursor.close();
				}

			} catch (Exception e) {
				Log.d("error", e.getMessage());
			}

		} else {
			return -1;
		}

		return -1;
	}

}
