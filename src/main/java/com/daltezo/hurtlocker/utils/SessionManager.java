/*
 * Keeps the app password hash and a lock timeout in a private preferences file. Both are loaded
 * into fields once when the single instance is built, and each setter writes through, so getters
 * read memory rather than disk.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private String SP_SESSION = "com.example.testencryptdata.session";
    private String KEY_PASSWORD = "pw";
    private String KEY_LOCKED_TIMEOUT = "lockedTimeOut";

    private static SessionManager mSessionManager;

    private SharedPreferences mPreferences;

    private String password;
    private long lockedTimeOut;

    private SessionManager(Context context) {
        mPreferences = context.getSharedPreferences(SP_SESSION, Context.MODE_PRIVATE);
        password = mPreferences.getString(KEY_PASSWORD, null);
        lockedTimeOut = mPreferences.getLong(KEY_LOCKED_TIMEOUT, 0);
    }

    public static SessionManager getInstance(Context context) {
        if (mSessionManager == null) {
            mSessionManager = new SessionManager(context.getApplicationContext());
        }
        return mSessionManager;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stores and caches the result of Utilities.getMD5 rather than the given text, so getPassword
     * returns that hash, or null before any password is set.
     */
    public void setPassword(String password) {
        this.password = Utilities.getMD5(password);
        mPreferences.edit().putString(KEY_PASSWORD, this.password).commit();
    }

    public void setLockedTimeOut(long timeInMilisecond) {
        this.lockedTimeOut = timeInMilisecond;
        mPreferences.edit().putLong(KEY_LOCKED_TIMEOUT, this.lockedTimeOut).commit();
    }

    /**
     * Returns 0 when no timeout has been saved.
     */
    public long getLockedTimeOut() {
        return this.lockedTimeOut;
    }
}
