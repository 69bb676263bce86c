/*
 * Keeps one boolean flag in its own preferences file through a single instance built from the
 * application context; mode 0 is the same as MODE_PRIVATE.
 */
package com.daltezo.hurtlocker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Store3Dot0 {
    private String SP_SESSION = "com.daltezo.hurtlocker.app.notification";
    private String KEY_APP = "notification";

    private static Store3Dot0 mSessionManager;

    private SharedPreferences mPreferences;

    private Store3Dot0(Context context) {
        mPreferences = context.getSharedPreferences(SP_SESSION, 0);
    }

    public static Store3Dot0 getInstance(Context context) {
        if(mSessionManager == null) {
            mSessionManager = new Store3Dot0(context.getApplicationContext());
        }
        return mSessionManager;
    }

    /**
     * Returns false until setStore has saved a value, since false is the default.
     */
    public boolean getStore() {
        return mPreferences.getBoolean(KEY_APP, false);
    }

    public void setStore(boolean isPurchase) {
        mPreferences.edit().putBoolean(KEY_APP, isPurchase).commit();
    }
}
