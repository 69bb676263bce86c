package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.controls.PhotosContentProviderDB;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;
import java.util.ArrayList;

public class PhotosTableAdapter {
    public static final String TABLE_NAME = "photos_table";
    public static final String COL_ID = "id";
    public static final String COL_PW_ID = "pw_id";
    public static final String COL_ORG_PATH = "file_org_path";
    public static final String COL_NEW_PATH = "file_new_path";
    public static final String COL_NAME = "col_file_name";
    public static final String COL_DATE = "date";
    public static final String COL_EXTENTION = "extention";
    public static final String COL_THUMBNAIL = "thumbnail";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
        + TABLE_NAME + " (" + COL_ID + " integer primary key, " + COL_PW_ID + " text not null, " + COL_ORG_PATH
        + " text not null, " + COL_NAME + " text not null, " + COL_NEW_PATH + " text not null, "
        + COL_DATE + " text not null, " + COL_EXTENTION + " text, " + COL_THUMBNAIL + " blob)";

    private static PhotosTableAdapter instance = null;

    private Context mContext;

    public static PhotosTableAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new PhotosTableAdapter(context);
        }
        return instance;
    }

    private PhotosTableAdapter(Context context) {
        super();
        this.mContext = context.getApplicationContext();
    }

    public synchronized long add(String orgPath, String newPath, String name, long date, String extention, byte[] thump) {
        long rtn = 0l;
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);

        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1l;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(COL_PW_ID, PasswordTableAdapter.PASSWORD_CURRENT_ID);
            values.put(COL_ORG_PATH, orgPath);
            values.put(COL_NEW_PATH, newPath);
            values.put(COL_NAME, name);
            values.put(COL_DATE, date);
            values.put(COL_EXTENTION, extention);
            values.put(COL_THUMBNAIL, thump);
            Uri uri = Uri.withAppendedPath(PhotosContentProviderDB.CONTENT_URI,
                TABLE_NAME);
            Uri dataUri = this.mContext.getContentResolver().insert(uri, values);

            if (dataUri == null) {
                return 0l;
            }

            rtn = Long.parseLong(dataUri.getLastPathSegment());
        } catch (Exception e) {

        }
        return rtn;
    }

    public synchronized int remove(long id) {
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);

        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }

        int ROW_NUMS = 0;

        Uri uri = Uri.withAppendedPath(PhotosContentProviderDB.CONTENT_URI, TABLE_NAME);
        ROW_NUMS = this.mContext.getContentResolver().delete(uri,
            COL_ID + "=" + id, null);

        return ROW_NUMS;
    }

    public synchronized int clear() {
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);

        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }

        int ROW_NUMS = 0;

        Uri uri = Uri.withAppendedPath(PhotosContentProviderDB.CONTENT_URI, TABLE_NAME);
        ROW_NUMS = this.mContext.getContentResolver().delete(uri, null, null);

        return ROW_NUMS;
    }

    public synchronized ArrayList<MediaStorageItem> getAll() {
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new ArrayList<MediaStorageItem>();
        }

        Cursor cursor = null;
        ArrayList<MediaStorageItem> data = new ArrayList<MediaStorageItem>();
        try {
        	ArrayList<String> arrPath = this.getAllSdcard();

            Uri uri = Uri.withAppendedPath(PhotosContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri, new String[] {
                COL_ID, COL_ORG_PATH, COL_NAME, COL_NEW_PATH, COL_DATE, COL_EXTENTION
            },
                COL_PW_ID + "=? ", new String[] {
                    PasswordTableAdapter.PASSWORD_CURRENT_ID + ""
                },
                null);

            while (cursor != null && cursor.moveToNext()) {
            	// Paths stored without a known storage root are relative to the external storage directory
            	String sdcOldpath = cursor.getString(1);
            	if (!this.checkSdcard(arrPath, sdcOldpath)) {
            		sdcOldpath = Preferences.getInstance(mContext).getExternalStorageDirectory() + sdcOldpath;
            	}
            	String sdcNewpath = cursor.getString(3);
            	if (!this.checkSdcard(arrPath, sdcNewpath)) {
            		sdcNewpath =  Preferences.getInstance(mContext).getExternalStorageDirectory() + sdcNewpath;
            	}
                MediaStorageItem item = new MediaStorageItem();
                item.setId(cursor.getLong(0));
                item.setOrgPath(sdcOldpath);
                item.setName(cursor.getString(2));
                item.setNewPath(sdcNewpath);
                item.setDate(cursor.getLong(4));
                item.setType(1);
                item.setExtention(cursor.getString(5));
                data.add(item);
            }
        } catch (Exception e) {

        }finally {
        	if (cursor != null){
        		cursor.close();
        	}
        }

        return data;
    }

    public synchronized int getCount() {
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);

        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }

        Cursor cursor = null;
        int count = 0;
        try {
            Uri uri = Uri.withAppendedPath(PhotosContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri, new String[] {
                COL_ID
            },
                COL_PW_ID + "=? ", new String[] {
                    PasswordTableAdapter.PASSWORD_CURRENT_ID + ""
                },
                null);
            
            if (cursor != null) {
            	count = cursor.getCount();
            }
        } catch (Exception e) {

        }finally {
        	if (cursor != null){
        		cursor.close();
        	}
        }
        return count;
    }
    
    public synchronized boolean checkSdcard(ArrayList<String> arrPaths, String path) {
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);

        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        
        for (String item : arrPaths) {
        	if (path.contains(item)) {
        		return true;
        	}
        }

        return false;
    }
    
    
    public synchronized ArrayList<String> getAllSdcard() {
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        
        ArrayList<String> arrPaths = new ArrayList<String>();

        String state = Environment.getExternalStorageState();

        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return arrPaths;
        }
        
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            File primaryExternalStorage = Environment.getExternalStorageDirectory();
            String externalStorageRootDir;
            externalStorageRootDir = primaryExternalStorage.getParent();
            if (externalStorageRootDir != null) {
                File externalStorageRoot = new File(externalStorageRootDir);
                File[] files = externalStorageRoot.listFiles();

                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory() && file.canRead()) {
                            File[] children = file.listFiles();
                            if (children != null && children.length > 0) {
                            	arrPaths.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }

        return arrPaths;
    }

    public synchronized byte[] getThumbnail(long id) {
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);

        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        Cursor cursor = null;
        byte[] thumbnail = null;
        try {
            Uri uri = Uri.withAppendedPath(PhotosContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri, new String[] {
                    COL_THUMBNAIL
                },
                    COL_ID + "=" + id,
                    null,
                    null);
                if (cursor != null && cursor.moveToFirst()) {
                    thumbnail = cursor.getBlob(0);
                }
        } catch (Exception e) {

        }finally {
        	if (cursor != null){
        		cursor.close();
        	}
        }

        return thumbnail;
    }
    
    public synchronized long updateFileName(long id, String filename, String oldPath) {
        String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);

        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        
        String[] arrTmp = oldPath.split("/");
        String oldFileName = oldPath;
        if (arrTmp.length > 0) {
        	oldFileName = arrTmp[arrTmp.length - 1];
        }

        long count = 0;
        ContentValues values = new ContentValues();
        values.put(COL_NAME, filename);
        values.put(COL_ORG_PATH, oldPath.substring(0, oldPath.lastIndexOf(oldFileName)) + filename);
        Uri uri = Uri.withAppendedPath(PhotosContentProviderDB.CONTENT_URI,
            TABLE_NAME);
        count = this.mContext.getContentResolver().update(uri, values,
            COL_ID + " = ?",
            new String[] {
                id + ""
            });
        return count;
    }
    
    public synchronized boolean checkFileName(String filename) {
    	String folder = Preferences.getInstance(mContext).getHideImageRootPath();
        String PACKAGE_NAME = "Images";
        String DB_PATH = folder + "/" + PACKAGE_NAME;
        File dbFile = new File(DB_PATH);
        if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        
        Cursor cursor = null;
        boolean iRet = false;
        try {
            Uri uri = Uri.withAppendedPath(PhotosContentProviderDB.CONTENT_URI, TABLE_NAME);
            cursor = this.mContext.getContentResolver().query(uri , new String[]{
                COL_ID
            },
                COL_PW_ID + "=? AND " + COL_NAME + " = ? COLLATE NOCASE", new String[]{
                        PasswordTableAdapter.PASSWORD_CURRENT_ID + "",
                        filename
                },
                    COL_ID + " DESC");
                if (cursor != null && cursor.moveToNext()) {
                    iRet = true;
                }
        } catch (Exception e) {
        } finally {
        	if (cursor != null) { 
        		cursor.close();
        		cursor = null;
        	}
        }

        return iRet;
    }
    
    public static void clearInstance() {
    	instance = null;
    }

}
