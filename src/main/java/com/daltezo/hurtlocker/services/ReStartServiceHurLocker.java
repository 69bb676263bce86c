/*
 * Service with no work of its own: binding returns null and starting it runs only the Service
 * defaults.
 */
package com.daltezo.hurtlocker.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ReStartServiceHurLocker extends Service {
    public ReStartServiceHurLocker() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
