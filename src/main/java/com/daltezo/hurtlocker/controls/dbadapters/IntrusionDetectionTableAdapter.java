/*
 * Keeps a capped history of entries in the intrusion_detection table through
 * IntrusionDetectionContentProviderDB. Each entry holds a password string, a date, an app name, an
 * integer type and an optional image blob. add first trims the row with the smallest id of the
 * given type and then inserts; getAll lists one type by date descending; remove and clear delete
 * one row or all rows. Every method checks for the IntrusionDetection file under the hide root
 * folder from Preferences, or for mounted external storage, before using the provider.
 */
package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.controls.IntrusionDetectionContentProviderDB;
import com.daltezo.hurtlocker.objects.IntrusionObject;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;
import java.util.ArrayList;

public class IntrusionDetectionTableAdapter {
    public static final String TABLE_NAME = "intrusion_detection";
    public static final String COL_ID = "id";
    public static final String COL_PASSWORD = "password";
    public static final String COL_AVATAR = "avatar";
    public static final String COL_DATE = "date";
    public static final String COL_APP_NAME = "app_name";
    public static final String COL_TYPE = "type";
    public static  int LOGIN_SUCCESS = 1;
    public static  int LOGIN_FAIL = 2;

    private Context mContext;
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " integer primary key, " + COL_PASSWORD + " text not null, " + COL_DATE
            + " text not null, " + COL_APP_NAME + " text not null, " + COL_TYPE
            + " integer not null, " + COL_AVATAR + " blob not null" + ")";
    private static IntrusionDetectionTableAdapter instance;

    private IntrusionDetectionTableAdapter(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * The context passed on the first call fixes mContext for the shared instance.
     */
    public static IntrusionDetectionTableAdapter getInstance(Context context) {
        if (instance == null)
            instance = new IntrusionDetectionTableAdapter(context);
        return instance;
    }

    /**
     * Returns -1 when the storage guard fails, 0 when the insert gives back no URI or throws, and
     * otherwise the new row id. The type argument chooses which rows are counted for trimming; the
     * stored type comes from obj.getType().
     */
    public synchronized long add(IntrusionObject obj, int type) {
        long rs = -1;
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "IntrusionDetection";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Cursor cursor = null;
            try {
                Uri queryUri = Uri.withAppendedPath(IntrusionDetectionContentProviderDB.CONTENT_URI,
                        TABLE_NAME);
                // Ids come back in ascending order, so the first cursor row holds the smallest id
                // of this type.
                cursor = mContext.getContentResolver().query(queryUri, new String[] {
                        COL_ID
                },
                        COL_TYPE + "=?", new String[] {
                            type + ""
                        },
                        COL_ID + " ASC");
                cursor.getCount();
                // Keep at most 25 entries per type: drop the oldest one
                if (cursor != null && cursor.getCount() > 24) {
                    // Example: with 25 rows of this type (ids 10 to 34), the count exceeds 24, id
                    // 10 is removed, and the insert below brings the count back to 25. Only one
                    // row is removed per call.
                    cursor.moveToNext();
                    long id = Long.parseLong(cursor.getString(cursor.getColumnIndex(COL_ID)));
                    // remove synchronizes on the same instance, and Java locks are reentrant, so
                    // calling it while add holds the lock does not block.
                    remove(id);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // From here a failed insert returns 0 rather than -1, so callers can tell a
            // storage-guard failure from an insert failure.
            rs = 0;
            try {
                ContentValues values = new ContentValues();
                values.put(COL_PASSWORD, obj.getPassword());
                // The date is stored as the decimal text of the value, which getAll parses back
                // with Long.parseLong.
                values.put(COL_DATE, obj.getDate() + "");

                // When there is no image, the avatar key is left out of the values.
                if (obj.getAvatar() != null) {
                    values.put(COL_AVATAR, obj.getAvatar());
                }
                values.put(COL_APP_NAME, obj.getAppName());
                values.put(COL_TYPE, obj.getType() + "");
                Uri insertUri = Uri.withAppendedPath(IntrusionDetectionContentProviderDB.CONTENT_URI,
                        TABLE_NAME);
                Uri ur = mContext.getContentResolver().insert(insertUri, values);
                rs = (ur == null) ? 0 : Long.parseLong(ur.getLastPathSegment());
            } catch (Exception e) {
            }
        }
        return rs;
    }

    /**
     * Deletes the row with the given id and returns the provider's deleted-row count, or -1 when
     * the storage guard fails.
     */
    public synchronized int remove(long id) {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "IntrusionDetection";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Uri deleteUri = Uri.withAppendedPath(IntrusionDetectionContentProviderDB.CONTENT_URI,
                    TABLE_NAME);
            return mContext.getContentResolver().delete(deleteUri, COL_ID + "=?", new String[] {
                    id + ""
            });
        } else {
            return -1;
        }
    }

    /**
     * Deletes every row of every type with no selection; returns the provider's count, or -1 when
     * the storage guard fails.
     */
    public synchronized int clear() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "IntrusionDetection";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Uri deleteUri = Uri.withAppendedPath(IntrusionDetectionContentProviderDB.CONTENT_URI,
                    TABLE_NAME);
            return mContext.getContentResolver().delete(deleteUri, null, null);
        } else {
            return -1;
        }
    }

    public synchronized ArrayList<IntrusionObject> getAll(int type) {
        ArrayList<IntrusionObject> items = new ArrayList<IntrusionObject>();
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "IntrusionDetection";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Uri queryUri = Uri.withAppendedPath(IntrusionDetectionContentProviderDB.CONTENT_URI,
                    TABLE_NAME);
            // This query is not inside a try block, so a resolver exception reaches the caller. A
            // null projection returns every column.
            Cursor cursor = mContext.getContentResolver().query(queryUri, null,
                    COL_TYPE + "=?", new String[] {
                        type + ""
                    },
                    COL_DATE + " DESC");
            // A row whose id or date fails to parse, or whose read throws, is skipped silently.
            // The list is empty, never null, when nothing matches or storage is unavailable.
            while (cursor != null && cursor.moveToNext()) {
                try {
                    IntrusionObject obj = new IntrusionObject();
                    obj.setId(Long
                            .parseLong(cursor.getString(cursor.getColumnIndex(COL_ID))));
                    obj.setPassword(cursor.getString(cursor.getColumnIndex(COL_PASSWORD)));
                    obj.setAvatar(cursor.getBlob(cursor.getColumnIndex(COL_AVATAR)));
                    obj.setDate(Long
                            .parseLong(cursor.getString(cursor.getColumnIndex(COL_DATE))));
                    obj.setAppName(cursor.getString(cursor.getColumnIndex(COL_APP_NAME)));
                    items.add(obj);
                } catch (Exception e) {
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
