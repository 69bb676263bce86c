package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.controls.PasswordContentProviderDB;
import com.daltezo.hurtlocker.utils.EncryptUtils;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;

/**
 * The app's passwords: slot 1 is the master password, slots 2 and 3 the decoys. Each row's id is
 * its slot and the password is stored in EncryptUtils.encryptV1 form. The slot that opened the app
 * is PASSWORD_CURRENT_ID; every vault table keeps it with its rows, so each password sees its own
 * vault.
 */
public class PasswordTableAdapter {
    public static final String TABLE_NAME = "password";

    public static final String COL_ID = "id";
    public static final String COL_PASSWORD = "password";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
        + TABLE_NAME + " (" + COL_ID + " integer primary key, " + COL_PASSWORD + " text not null)";

    public static int PASSWORD_CURRENT_ID;
    public static String PASSWORD_CURRENT_TEXT;

    private static PasswordTableAdapter instance = null;

    private Context mContext;

    public static PasswordTableAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordTableAdapter(context);
        }
        return instance;
    }

    private PasswordTableAdapter(Context context) {
        super();
        this.mContext = context.getApplicationContext();
    }

    public synchronized long addPassword(int id, String password) {
        long rtn = -1l;
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PasswordApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(COL_ID, id);
            values.put(COL_PASSWORD, EncryptUtils.encryptV1(password));
            Uri uri = Uri.withAppendedPath(PasswordContentProviderDB.CONTENT_URI,
                TABLE_NAME);
            Uri dataUri = this.mContext.getContentResolver().insert(uri, values);
            if (dataUri != null) {
                rtn = Long.parseLong(dataUri.getLastPathSegment());
            }
        } catch (Exception e) {

        }
        return rtn;
    }

    /**
     * Returns the stored (encrypted) password of slot id, or null when the slot is empty.
     */
    public synchronized String checkPassword(long id) {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PasswordApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        Cursor cursor = null;
        String password = null;
        try {
            Uri uri = Uri.withAppendedPath(PasswordContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri, new String[] {
                COL_PASSWORD
            },
                COL_ID + " = ?", new String[] {
                    id + ""
                }, null);
            if (cursor != null && cursor.moveToNext()) {
                password = cursor.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return password;
    }

    /**
     * Returns the slot (1, 2 or 3) holding this password, or -1 when none does.
     */
    public synchronized int checkPassword(String password) {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PasswordApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }

        Cursor cursor = null;
        int iRet = -1;
        try {
            Uri uri = Uri.withAppendedPath(PasswordContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri, new String[] {
                COL_ID
            },
                COL_PASSWORD + " = ?", new String[] {
                    EncryptUtils.encryptV1(password)
                }, COL_ID);
            if (cursor != null && cursor.moveToNext()) {
                iRet = cursor.getInt(0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return iRet;
    }

    public synchronized long updatePassword(int id, String password) {
        long count = -1;

        if (this.checkPassword(id) == null) {
            count = addPassword(id, password);
        } else {
            String folder = Preferences.getInstance(mContext).getHideRootPath();
            String PACKAGE_NAME = "PasswordApp";
            String DB_PATH = folder + "/" + PACKAGE_NAME;
            File dbFile = new File(DB_PATH);
            if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return -1;
            }

            try {
                ContentValues values = new ContentValues();
                values.put(COL_PASSWORD, EncryptUtils.encryptV1(password));
                Uri uri = Uri.withAppendedPath(PasswordContentProviderDB.CONTENT_URI,
                    TABLE_NAME);
                count = this.mContext.getContentResolver().update(uri, values,
                    COL_ID + " = ?",
                    new String[] {
                        id + ""
                    });
            } catch (Exception e) {

            }
        }

        return count;
    }

    public synchronized int clear() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PasswordApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }

        Uri uri = Uri.withAppendedPath(PasswordContentProviderDB.CONTENT_URI, TABLE_NAME);
        return this.mContext.getContentResolver().delete(uri, null, null);
    }

    public synchronized int clear(long id) {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PasswordApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }

        Uri uri = Uri.withAppendedPath(PasswordContentProviderDB.CONTENT_URI, TABLE_NAME);
        return this.mContext.getContentResolver().delete(uri, COL_ID + " = ?", new String[] {
            id + ""
        });
    }
}
