/*
 * Records at most one row per type per calendar day in the report_daily table, through
 * ApplicationContentProviderDB. add rounds a timestamp down to local midnight and calls
 * checkDailyReport first, so a second call on the same day inserts nothing. New rows start with
 * updated 0. getAllReport returns those pending rows for one type, and setUpdated sets every row
 * to 1. Every method except setUpdated first requires the ApplicationDB file under the hide root
 * folder from Preferences, or mounted external storage, and otherwise returns a neutral value.
 */
package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.daltezo.hurtlocker.controls.ApplicationContentProviderDB;
import com.daltezo.hurtlocker.objects.DailyReportObject;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class DailyReportTableAdapter {
    public static final String TABLE_NAME = "report_daily";
    public static final String COL_ID = "id";
    public static final String COL_TIME = "time";
    /**
     * Holds 0 for rows that getAllReport still returns and 1 once setUpdated has run; add always
     * writes 0.
     */
    public static final String COL_UPDATED = "updated";
    public static final String COL_TYPE = "type";

    private Context mContext;
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_TIME + " text, "
            + COL_UPDATED + " integer, "
            + COL_TYPE + " text"
            + ")";
    private static DailyReportTableAdapter instance;

    private DailyReportTableAdapter(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * The context passed on the first call fixes mContext for the shared instance; contexts passed
     * later are ignored.
     */
    public static DailyReportTableAdapter getInstance(Context context) {
        if (instance == null)
            instance = new DailyReportTableAdapter(context);
        return instance;
    }

    /**
     * Returns -1 when the day already has a row of this type, when the storage guard fails or when
     * the insert or id parsing throws. Returns 0 when the resolver gives back no URI, and
     * otherwise the row id parsed from the last segment of the returned URI.
     */
    public synchronized long add(long time, String type) {
        long rs = -1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: a time of 15:42:10.500 becomes 00:00:00.000 of the same day in the default time
        // zone, so every call made during that day produces one key.
        long tm = calendar.getTimeInMillis();
        // The check and the insert both run while add holds this instance's lock, so two
        // concurrent add calls cannot record the same day and type twice.
        if (checkDailyReport(type, tm)) {
            return rs;
        } else {
            String folder = Preferences.getInstance(mContext).getHideRootPath();
            String DB_PATH = folder + "/" + "ApplicationDB";
            File dbFile = new File(DB_PATH);
            if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(COL_TIME, tm);
                    values.put(COL_TYPE, type);
                    values.put(COL_UPDATED, "0");
                    Uri insertUri = Uri.withAppendedPath(ApplicationContentProviderDB.CONTENT_URI, TABLE_NAME);
                    Uri result = mContext.getContentResolver().insert(insertUri, values);
                    rs = (result == null) ? 0 : Long.parseLong(result.getLastPathSegment());

                } catch (Exception e) {
                }
            }
            return rs;
        }
    }

    /**
     * Marks all rows of every type as sent, with no selection and no storage guard. Calling it
     * after getAllReport empties the pending set, so a later getAllReport returns only rows added
     * afterwards.
     */
    public void setUpdated() {
        ContentValues cv = new ContentValues();
        cv.put(COL_UPDATED, "1");
        Uri updateUri = Uri.withAppendedPath(ApplicationContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().update(updateUri, cv, null, null);
    }

    /**
     * Returns the pending rows (updated 0) of the given type in provider order. The list is empty,
     * never null, when storage is unavailable, the query fails or nothing matches.
     */
    public synchronized ArrayList<DailyReportObject> getAllReport(String type) {
        ArrayList<DailyReportObject> times = new ArrayList<DailyReportObject>();

        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "ApplicationDB";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Cursor cursor = null;
            try {
                Uri queryUri = Uri.withAppendedPath(ApplicationContentProviderDB.CONTENT_URI, TABLE_NAME);
                cursor = mContext.getContentResolver().query(queryUri, new String[] {
                        COL_ID, COL_TIME, COL_TYPE
                },
                        "updated=" + "? AND type=?",
                        new String[] {
                                "0", type
                        }, null);
                // A row that fails to read is logged and skipped, so one bad row does not drop the
                // others.
                while (cursor != null && cursor.moveToNext()) {
                    try {
                        DailyReportObject o = new DailyReportObject();
                        o.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
                        o.setTime(cursor.getLong(cursor.getColumnIndex(COL_TIME)));
                        o.setType(cursor.getString(cursor.getColumnIndex(COL_TYPE)));
                        times.add(o);
                    } catch (Exception ex) {
                        Log.d("MEN","eror: " + ex.getMessage());
                    }
                }

            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return times;
    }

    /**
     * Returns true only when a row with exactly this type and time exists, so callers must pass
     * the same midnight value that add stores. Missing storage, a null cursor or any exception
     * gives false, which add treats as not yet recorded.
     */
    public synchronized boolean checkDailyReport(String type, long time) {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "ApplicationDB";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Cursor cursor = null;
            try {
                Uri queryUri = Uri.withAppendedPath(ApplicationContentProviderDB.CONTENT_URI, TABLE_NAME);
                cursor = mContext.getContentResolver().query(queryUri, new String[] {
                        COL_ID
                },
                        COL_TYPE + " = ? AND " + COL_TIME + "=?", new String[] {
                                type + "", time + ""
                        },
                        null);
                if (cursor != null && cursor.moveToNext()) {
                    return true;
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Deletes every row without a selection and returns the provider's count, or -1 when the
     * storage guard fails.
     */
    public synchronized int clear() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String DB_PATH = folder + "/" + "ApplicationDB";
        File dbFile = new File(DB_PATH);
        if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Uri deleteUri = Uri.withAppendedPath(ApplicationContentProviderDB.CONTENT_URI, TABLE_NAME);
            return mContext.getContentResolver().delete(deleteUri, null, null);
        } else {
            return -1;
        }
    }
}
