/*
 * Hands out one shared instance that reads the "imconfig" preferences and builds the on-disk
 * folder tree for hidden files. getHideRootPath picks and remembers a base folder. Every other
 * path getter starts from that base, adds a subfolder named by the Base64 text of key, then a
 * fixed name, and creates any missing directories before returning the absolute path. getInstance
 * must be called before any path getter, because getHideRootPath reads the package name through
 * the static context it stores. Once a base path is saved under "file_hide_root_path", later calls
 * reuse it instead of choosing again.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class Preferences {

    /**
     * Starts at 0, which matches neither OPEN_PRIVACY_SPACE nor HIDE_PRIVACY_SPACE; it is a plain
     * static that any caller can overwrite.
     */
    public static int userByForWhat = 0;
    public static final int OPEN_PRIVACY_SPACE = 1;
    public static final int HIDE_PRIVACY_SPACE = 2;

    private static Preferences mPreferences;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    private static Context mContext;

    private static final String ALGORITHM = "DES";

    /**
     * Its Base64 text, not the raw value, names the subfolder that holds all the per-feature
     * directories built below.
     */
    String key = "123456";

    String mSNSAccountName;
    String mSNSAccountUID;
    String mSNSAccountToken;
    String mSNSAccountImageUrl;

    private Preferences(Context context) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("imconfig",
                    context.MODE_PRIVATE);
            mEditor = mPref.edit();
        }
    }

    /**
     * Overwrites the static context on every call but builds the instance only once, from the
     * application context, so later contexts do not change which preferences file is used.
     */
    public static Preferences getInstance(Context mContext) {
        Preferences.mContext = mContext;
        if (mPreferences == null) {
            mPreferences = new Preferences(mContext.getApplicationContext());
        }
        return mPreferences;
    }

    public String getExternalStorageDirectory() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        return path;
    }

    /**
     * Tries the external-storage folder first: mkdirs is attempted, then existence is checked
     * again, so a failed create drops to the private databases folder. The chosen path is
     * committed, so the choice is made once; with a saved path the method only recreates the
     * folder if it has been deleted.
     */
    public String getHideRootPath() {
        String defaultPath = "/data/data/" + mContext.getApplicationContext().getPackageName() + "/databases/SystemData/Data";
        String defaultPath2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SystemData/Data";

        String path = null;

        path = mPref.getString("file_hide_root_path", null);
        if (path == null) {
            File root = new File(defaultPath2);
            if (!root.exists()) {
                root.mkdirs();
            }

            File root1 = new File(defaultPath2);
            if (root1.exists()) {
                path = defaultPath2;
                mPref.edit().putString("file_hide_root_path", path).commit();
            } else {
                // External storage unavailable: fall back to app-private storage
                File root2 = new File(defaultPath);
                if (!root2.exists()) {
                    root2.mkdirs();
                }
                path = defaultPath;
                mPref.edit().putString("file_hide_root_path", path).commit();
            }
        } else {
            File root = new File(path);
            if (!root.exists()) {
                root.mkdirs();
            }
        }

        return path;
    }

    /**
     * Uses the same saved key but falls back to the external path without saving it, and it
     * creates the keyed subfolder yet returns the base path, not the subfolder.
     */
    public String getHideRootPathV1() {
        String path = null;
        path = mPref.getString("file_hide_root_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/SystemData/Data");

        File root = new File(path + "/" + android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP));
        if (!root.exists()) {
            root.mkdirs();
        }

        return path;
    }

    /**
     * Names the subfolder by the Base64 of pass's platform-default bytes with NO_WRAP, so no
     * trailing newline lands in the name; for example pass "abc" gives a folder named YWJj under
     * the base path.
     */
    public String getHideRootPath(String pass) {
        String path = getHideRootPath();

        File root = new File(path, android.util.Base64.encodeToString(pass.getBytes(), android.util.Base64.NO_WRAP));
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    public String getViewImageRootPath() {
        String path = getHideRootPath();

        // The slash inside the child string makes two levels, and mkdirs creates both the keyed
        // folder and viewImage if either is missing.
        File root = new File(path, android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP) + "/viewImage");
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    public String getViewVideoRootPath() {
        String path = getHideRootPath();

        File root = new File(path, android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP) + "/tmpVideoShare");
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    public String getPathImageContact() {
        String path = getHideRootPath();

        File root = new File(path, android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP) + "/tmpImageContact");
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    //share

    public String getViewShareImageRootPath() {
        String path = getHideRootPath();

        File root = new File(path, android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP) + "/tmpImageShare");
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    public String getViewShareImageRootPathTmp() {
        String path = getHideRootPath();

        File root = new File(path, android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP) + "/tmpImageShareTmp");
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    public String getHideImageRootPath() {
        String path = getHideRootPath();

        File root = new File(path, android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP) + "/.images");
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    public String getHideVideoRootPath() {
        String path = getHideRootPath();

        File root = new File(path, android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP) + "/.videos");
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    public String getAvatarFromHLPath() {
        String path = getHideRootPath();

        File root = new File(path, android.util.Base64.encodeToString(key.getBytes(), android.util.Base64.NO_WRAP) + "/tmpImageAvatar");
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }
}
