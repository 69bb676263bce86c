package com.daltezo.hurtlocker.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.daltezo.hurtlocker.utils.StoreAplicationLocked;
import com.daltezo.hurtlocker.utils.StoreLockScreen;

/**
 * Relocks. Started at app start (MyApplication) and kept running, it listens for the screen going
 * off (a broadcast only a receiver registered at run time gets) and for the
 * "com.daltezo.hurtlocker.lockHL" broadcast CountdownBindService sends. Either one makes the app
 * ask for its password again (StoreLockScreen) and empties the set of apps let through
 * (StoreAplicationLocked), so each locked app shows the unlock screen on its next start.
 */
public class LockService extends Service {

	public static final String ACTION_LOCK_HL = "com.daltezo.hurtlocker.lockHL";

	private BroadcastReceiver mReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				StoreLockScreen.getInstance(context).setLock(true);
				StoreAplicationLocked.getInstance(context).clearStore();
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(ACTION_LOCK_HL);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
