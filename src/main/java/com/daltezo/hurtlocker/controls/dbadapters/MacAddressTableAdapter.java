/*
 * Stores a MAC address string in the mac_address table through MacAddressContentProviderDB and
 * reads it back. addMacAddress inserts a row, getMacAddress reads the row with id 1, and clear
 * deletes through the URI built from TABLE_NAME. Each method first requires the MacAddressApp file
 * under the hide root folder from Preferences, or mounted external storage.
 */
package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.controls.MacAddressContentProviderDB;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;

public class MacAddressTableAdapter {
    public static final String TABLE_NAME = "purchase";

    public static final String TABLE_NAME_MAC_ADDRESS = "mac_address";

    public static final String COL_ID = "id";
    public static final String COL_MAC = "mac_address";

    private Context mContext;
    /**
     * Schema text for the table that addMacAddress and getMacAddress reach through the mac_address
     * path; id is the integer primary key.
     */
    public static final String CREATE_TABLE_MAC_ADDRESS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_MAC_ADDRESS + " (" + COL_ID + " integer primary key, " + COL_MAC + " text"
            + ")";
    private static MacAddressTableAdapter instance;

    private MacAddressTableAdapter(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the application context held by the shared instance.
     */
    public static MacAddressTableAdapter getInstance(Context context) {
        if (instance == null)
            instance = new MacAddressTableAdapter(context);
        return instance;
    }

    /**
     * Deletes with no selection and returns the provider's deleted-row count, or -1 when the
     * storage guard fails.
     */
    public synchronized int clear() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "MacAddressApp";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Uri deleteUri = Uri.withAppendedPath(MacAddressContentProviderDB.CONTENT_URI, TABLE_NAME);
            return mContext.getContentResolver().delete(deleteUri, null, null);
        } else {
            return -1;
        }
    }

    /**
     * Returns the new row id, 0 when the resolver gives back no URI or the insert throws, and -1
     * when the storage guard fails. Each call adds a new row rather than replacing an existing
     * one.
     */
    public synchronized long addMacAddress(String macAddress) {
        long rs = 0;
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "MacAddressApp";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                ContentValues values = new ContentValues();
                values.put(COL_MAC, macAddress);
                Uri insertUri = Uri.withAppendedPath(MacAddressContentProviderDB.CONTENT_URI,
                        "mac_address");
                Uri ur = mContext.getContentResolver().insert(insertUri, values);
                rs = (ur == null) ? 0 : Long.parseLong(ur.getLastPathSegment());
            } catch (Exception e) {  }
        } else {
            return -1;
        }
        return rs;
    }

    public synchronized String getMacAddress() {
        String mac = null;
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "MacAddressApp";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Cursor cursor = null;
            try {
                Uri queryUri = Uri.withAppendedPath(MacAddressContentProviderDB.CONTENT_URI,
                        "mac_address");
                // Only the row with id 1 is read, so addresses inserted by later calls are never
                // returned here.
                cursor = mContext.getContentResolver().query(queryUri, new String[] {
                        COL_MAC
                }, "id = ?", new String[] {
                    "1"
                }, null);
                if (cursor != null && cursor.moveToNext()) {
                    mac = cursor.getString(0);
                }

            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Null when storage is unavailable, the query throws, or no row with id 1 exists.
        return mac;
    }
}
