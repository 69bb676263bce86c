/*
 * Stores and reads a single installed flag in the installDB table through
 * InstallFirstContentProviderDB. setDB inserts a row with installed set to 1, getDB reports
 * whether the row with id 1 exists, and clear deletes all rows. Each method first checks for the
 * InstallFirst file in the app's /data/data/<package>/databases folder, or for mounted external
 * storage, before using the provider.
 */
package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.controls.InstallFirstContentProviderDB;

import java.io.File;

public class InstallFirstTableAdapter {
    public static final String TABLE_NAME = "installDB";
    public static final String COL_ID = "id";
    public static final String COL_INSTALL = "installed";

    private Context mContext;
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " integer primary key, " + COL_INSTALL + " integer" + ")";
    private static InstallFirstTableAdapter instance;

    private InstallFirstTableAdapter(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the application context held by the shared instance.
     */
    public static InstallFirstTableAdapter getInstance(Context context) {
        if (instance == null)
            instance = new InstallFirstTableAdapter(context);
        return instance;
    }

    /**
     * Returns the provider's deleted-row count, or -1 when neither the file nor mounted storage is
     * present.
     */
    public synchronized int clear() {
        String DB_PATH = "/data/data/" + mContext.getApplicationContext().getPackageName()
                + "/databases/";
        String myPath = DB_PATH + "InstallFirst";
        File dbFile = new File(myPath);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Uri deleteUri = Uri.withAppendedPath(InstallFirstContentProviderDB.CONTENT_URI, TABLE_NAME);
            return mContext.getContentResolver().delete(deleteUri, null, null);
        } else {
            return -1;
        }
    }

    /**
     * Returns the new row id, or -1 when the storage guard fails. Because rs starts at 0, it
     * returns 0 when the resolver gives back no URI or the insert or parsing throws. Repeated
     * calls add more rows, but getDB only ever looks at id 1.
     */
    public synchronized long setDB() {
        long rs = 0;
        String DB_PATH = "/data/data/" + mContext.getApplicationContext().getPackageName()
                + "/databases/";
        String myPath = DB_PATH + "InstallFirst";
        File dbFile = new File(myPath);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                ContentValues values = new ContentValues();
                values.put(COL_INSTALL, 1);
                Uri insertUri = Uri.withAppendedPath(InstallFirstContentProviderDB.CONTENT_URI,
                        TABLE_NAME);
                Uri ur = mContext.getContentResolver().insert(insertUri, values);
                rs = (ur == null) ? 0 : Long.parseLong(ur.getLastPathSegment());
            } catch (Exception e) {
            }
        } else {
            return -1;
        }
        return rs;
    }

    public synchronized boolean getDB() {
        final String DB_PATH = "/data/data/" + mContext.getApplicationContext().getPackageName()
                + "/databases/";
        String myPath = DB_PATH + "InstallFirst";
        File dbFile = new File(myPath);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Uri queryUri = Uri.withAppendedPath(InstallFirstContentProviderDB.CONTENT_URI,
                    TABLE_NAME);
            // Unlike setDB, this query is not inside a try block, so an exception from the
            // resolver reaches the caller.
            Cursor cursor = mContext.getContentResolver().query(queryUri, new String[] {
                    COL_INSTALL
            }, "id = ?", new String[] {
                "1"
            }, null);
            if (cursor != null && cursor.moveToNext()) {
                // In a table that started empty, id 1 is the first row inserted, normally by the
                // first setDB call.
                int db = cursor.getInt(0);
                if (db == 1) {
                    try {
                        cursor.close();
                        return true;
                    } catch (Exception e) {
                    }
                }
                // Any existing row counts as installed
                cursor.close();
                return true;
            } else {
                // There is no matching row or the cursor is null: any cursor is closed and the
                // method falls through to return false.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            return false;
        }
        return false;
    }
}
