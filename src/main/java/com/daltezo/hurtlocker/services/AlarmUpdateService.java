/*
 * Schedules up to two one-shot wake-up alarms that fire AlarmPremiumBroadcast, timed from the
 * purchase time left in PurchaseTableAdapter. Each start command runs updateAlarm, which turns the
 * remaining milliseconds into days and calls createAlarm for each threshold passed. The Store3Dot0
 * flag is set on the first pass, so later start commands schedule nothing while it stays true.
 */
package com.daltezo.hurtlocker.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.utils.Store3Dot0;

import java.util.Calendar;

public class AlarmUpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateAlarm(this);
		return Service.START_STICKY;
	}

	public void updateAlarm(Context cxt) {
		PurchaseTableAdapter table = PurchaseTableAdapter.getInstance(this);
		long remainTime = table.getPurchaseRemain();
		int code = table.getCodePremium();
		// Scheduling needs a non-negative remaining time, a premium code other than 300, and the
		// store flag still false; the flag is set at once so this block runs only once.
		if (remainTime >= 0 && code != 300
				&& !Store3Dot0.getInstance(cxt).getStore()) {
			Store3Dot0.getInstance(cxt).setStore(true);
			// Dividing milliseconds by 86,400,000 floors to whole days, and the +1 counts the
			// partial day: 10 days 5 hours left gives 11, so alarm 444 fires in 4 days; 20 days
			// gives alarm 444 in 13 days and alarm 555 in 7 days.
			int date = (int) ((remainTime / 24 / 3600 / 1000)) + 1;
			if (date > 7) {
				createAlarm(cxt, 444, date - 7);
				if (date > 13) {
					createAlarm(cxt, 555, date - 13);
				}
			}
		}
	}

	public void createAlarm(Context cxt, int alarmID, int remainDate) {
		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", alarmID);
		// FLAG_NO_CREATE returns null when no broadcast with this request code and intent is
		// pending, so an alarm already set under alarmID is left alone and not replaced.
		boolean alarmUp = (PendingIntent.getBroadcast(cxt, alarmID, intent,
				PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {
			Log.d("CreateAlarm", "" + alarmID);
			Log.d("RemainDate-", "" + remainDate);

			// Fires remainDate days from now at 10:00:00 local time; milliseconds keep their
			// current value.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, remainDate);
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt,
					alarmID, intent, 0);
			AlarmManager alarmManager = (AlarmManager) cxt
					.getSystemService(ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), pendingIntent);
		}
	}
}
