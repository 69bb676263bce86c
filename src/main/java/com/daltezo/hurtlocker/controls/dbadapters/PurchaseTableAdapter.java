/*
 * Tracks one premium purchase record through a content provider: the row with id 1 holds an expiry
 * time in milliseconds and a premium code. A lazily created singleton wraps the insert, update,
 * delete and query calls. updatePurchase first calls checkPuchases and then either inserts through
 * add or updates row 1. getPurchase, getPurchaseRemain and getCodePremium read that same row.
 * Every method first checks a database file under the hide root path. It goes on only when that
 * file exists or external storage is mounted, and otherwise returns a fixed fallback value.
 */
package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.controls.PurchaseContentProviderDB;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;
import java.util.Calendar;

public class PurchaseTableAdapter {
    public static final String TABLE_NAME_MAC_ADDRESS = "mac_address";

    public static final String TABLE_NAME = "purchase";

    public static final String COL_ID = "id";
    public static final String COL_PREMIUM_FREE = "premium_free";
    public static final String COL_PURCHASED = "purchased";

    /**
     * COL_PURCHASED is declared text, but add and updatePurchase store a long expiry in it, and
     * the readers get it back with getLong.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
        + TABLE_NAME + " (" + COL_ID + " integer primary key, " + COL_PREMIUM_FREE + " integer, " + COL_PURCHASED + " text)";

    /**
     * Built on the first getInstance call and reused afterward, so every caller shares one adapter
     * and its synchronized methods.
     */
    private static PurchaseTableAdapter instance = null;

    private Context mContext;

    /**
     * The context passed on the first call is the only one used. Later arguments are ignored once
     * the instance exists.
     */
    public static PurchaseTableAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseTableAdapter(context);
        }
        return instance;
    }

    private PurchaseTableAdapter(Context context) {
        super();
        // Keeps only the application context, so the long-lived singleton does not hold on to the
        // caller's context.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Inserts a row without an id, so the provider assigns one. Returns -1 when the storage check
     * fails, 0 when the insert yields no Uri or throws, and otherwise the new id parsed from the
     * last segment of the returned Uri.
     */
    public synchronized long add(long expire, int premiumFree) {
        long rtn = 0l;
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PurchaseApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        // Goes on only if the database file already exists or external storage is mounted. The
        // other methods repeat this check.
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(COL_PURCHASED, expire);
            values.put(COL_PREMIUM_FREE, premiumFree);
            Uri uri = Uri.withAppendedPath(PurchaseContentProviderDB.CONTENT_URI,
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
     * Deletes every row in the purchase table and returns the number removed, or -1 when the
     * storage check fails. Nothing is caught here, so a provider exception reaches the caller.
     */
    public synchronized int clear() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PurchaseApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }

        int ROW_NUMS = 0;

        Uri uri = Uri.withAppendedPath(PurchaseContentProviderDB.CONTENT_URI, TABLE_NAME);
        ROW_NUMS = this.mContext.getContentResolver().delete(uri, null, null);

        return ROW_NUMS;
    }
    
    /**
     * Returns 1 when a row with id 1 exists, and -1 when it does not, when the storage check
     * fails, or when the query throws. updatePurchase relies on this -1 to choose an insert.
     */
    public synchronized int checkPuchases() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PurchaseApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        
        Cursor cursor = null;
        int iRet = -1;
        try {
            Uri uri = Uri.withAppendedPath(PurchaseContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri, null,
                COL_ID + " = ?", new String[] {
                    "1"
                }, null);
            if (cursor != null && cursor.moveToNext()) {
                iRet = 1;
            }
        } catch (Exception e) {

        }finally {
        	if (cursor != null){
        		cursor.close();
        	}
        }

        return iRet;
    }
    
    /**
     * Writes the expiry and code into row 1. If checkPuchases finds no such row, add inserts one
     * instead, and the provider chooses that row's id. The result is the id from add, the updated
     * row count, or -1.
     */
    public synchronized long updatePurchase(long expire, int premiumFree) {
    	long count = -1;
    	
    	if (this.checkPuchases() == -1) {
    		count = add(expire, premiumFree);
    	}else {
    		String folder = Preferences.getInstance(mContext).getHideRootPath();
            String PACKAGE_NAME = "PurchaseApp";
            String DB_PATH = folder + "/" + PACKAGE_NAME;
            File dbFile = new File(DB_PATH);
            if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return -1;
            }

            try {
                ContentValues values = new ContentValues();
                values.put(COL_PURCHASED, expire);
                values.put(COL_PREMIUM_FREE, premiumFree);
                Uri uri = Uri.withAppendedPath(PurchaseContentProviderDB.CONTENT_URI,
                    TABLE_NAME);
                count = this.mContext.getContentResolver().update(uri, values,
                    COL_ID + " = ?",
                    new String[] {
                        "1"
                    });
            } catch (Exception e) {

            }
    	}

        return count;
    }

    /**
     * True only while the stored expiry is later than the current time in milliseconds. A missing
     * row, a failed storage check or an exception gives false.
     */
    public synchronized boolean getPurchase() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PurchaseApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        
        Cursor cursor = null;
        boolean iRet = false;
        try {
            Uri uri = Uri.withAppendedPath(PurchaseContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri , new String[] {
                COL_PURCHASED
            },
                COL_ID + " = ?", new String[] {
                    "1"
                }, null);
            if (cursor != null && cursor.moveToNext()) {
                long expire = cursor.getLong(0);
                long timeCurrent = Calendar.getInstance().getTime().getTime();
                if (expire > timeCurrent) {
                    iRet = true;
                }
            }
        } catch (Exception e) {

        }finally {
        	if (cursor != null){
        		cursor.close();
        	}
        }

        return iRet;
    }
    
    /**
     * Returns the milliseconds left before expiry. For example, an expiry of 10,000 with the clock
     * at 4,000 gives 6,000, and an expiry at or before now gives 0.
     */
    public synchronized long getPurchaseRemain() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PurchaseApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        
        // A file that exists but cannot be both read and written also gives 0 here. The earlier
        // methods do not make this check.
        if (dbFile.exists() && (!dbFile.canRead() || (!dbFile.canWrite()))) {
            return 0;
        }
        
        Cursor cursor = null;
        long iRet = 0l;
        try {
            Uri uri = Uri.withAppendedPath(PurchaseContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri , new String[] {
                COL_PURCHASED
            },
                COL_ID + " = ?", new String[] {
                    "1"
                }, null);
            if (cursor != null && cursor.moveToNext()) {
                long expire = cursor.getLong(0);
                long timeCurrent = Calendar.getInstance().getTime().getTime();
                if (expire > timeCurrent) {
                    iRet = expire - timeCurrent;
                }
            }
        } catch (Exception e) {

        }finally {
        	if (cursor != null){
        		cursor.close();
        	}
        }

        return iRet;
    }
    
    /**
     * The code starts at 300 and keeps that value when row 1 is absent or has no premium_free
     * column. A failed storage or permission check returns 0 instead.
     */
    public synchronized int getCodePremium() {
        String folder = Preferences.getInstance(mContext).getHideRootPath();
        String PACKAGE_NAME = "PurchaseApp";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        
        if (dbFile.exists() && (!dbFile.canRead() || (!dbFile.canWrite()))) {
            return 0;
        }
        
        Cursor cursor = null;
        int iRet = 300;
        try {
            Uri uri = Uri.withAppendedPath(PurchaseContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri, null,
                COL_ID + " = ?", new String[] {
                    "1"
                }, null);
            if (cursor != null && cursor.moveToNext()) {
            	int col = cursor.getColumnIndex(COL_PREMIUM_FREE);
            	if (col != -1) {
            		iRet = cursor.getInt(col);
            	}
            }
        } catch (Exception e) {
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }

        return iRet;
    }


}
