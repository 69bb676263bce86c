/*
 * Bound service that runs two CountDownTimers and lets clients poll their progress. A client
 * binds, gets this instance through MyLocalBinder.getService, starts a timer, and then reads the
 * matching getter. The locked-app timer runs 30 s and sends the lockHL broadcast when it ends. The
 * intrusion timer runs 15 s and only resets its value.
 */
package com.daltezo.hurtlocker.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

public class CountdownBindService extends Service {

	private final IBinder myBinder = new MyLocalBinder();
	private CountDownTimer mCDTLockedApp;
	private CountDownTimer mCDTIntrusion;
	private long mLockedAppTime;
	private long mIntrusionTime;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void startCountDownLockedApp() {
		mCDTLockedApp = new CountDownTimer(30000, 5000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Stores elapsed time, not time left, and only on each 5 s tick: with 25000 ms
				// left the value is 5000.
				mLockedAppTime = 30000 - millisUntilFinished;
			}

			@Override
			public void onFinish() {
				// Resets to 0 before the lock broadcast, so callers reading 0 cannot tell "not
				// started" from "finished".
				mLockedAppTime = 0;
				Intent i = new Intent("com.daltezo.hurtlocker.lockHL");
				sendBroadcast(i);
			}
		};
		mCDTLockedApp.start();
	}

	public long getRemainTimeLockedApp() {
		return mLockedAppTime;
	}

	public long getRemainTimeIntrusion() {
		return mIntrusionTime;
	}

	public void startCountIntrusion() {
		mCDTIntrusion = new CountDownTimer(15000, 5000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Same elapsed-time scheme as the locked-app timer over 15 s: with 10000 ms left
				// the value is 5000.
				mIntrusionTime = 15000 - millisUntilFinished;
			}

			@Override
			public void onFinish() {
				mIntrusionTime = 0;
			}
		};
		mCDTIntrusion.start();
	}

	public class MyLocalBinder extends Binder {
		public CountdownBindService getService() {
			return CountdownBindService.this;
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}
}
