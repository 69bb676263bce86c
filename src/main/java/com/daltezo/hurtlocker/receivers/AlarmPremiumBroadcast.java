package com.daltezo.hurtlocker.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltezo.hurtlocker.LaucherEventActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;

/**
 * Premium reminders set by the web-service calls (extra ALARM_ID): 444 one week before the premium
 * time ends, 555 thirteen days before, 666 when it has ended (only while the notification switch
 * is on). Posts a notification that opens LaucherEventActivity with PREMIUM_NOTIFICATION.
 */
public class AlarmPremiumBroadcast extends BroadcastReceiver {
	public static final int ALARM_1_WEEK = 444;
	public static final int ALARM_1_DATE = 555;
	public static final int ALARM_EXPERI = 666;

	@Override
	public void onReceive(Context context, Intent intent) {
		int alarmId = intent.getIntExtra("ALARM_ID", 0);
		if (StoreHL3Dot1.getInstance(context).isPurchasePermanent())
			return;

		String message;
		if (alarmId == ALARM_1_WEEK) {
			message = context.getString(R.string.txt_premium_ends_in, 7);
		} else if (alarmId == ALARM_1_DATE) {
			message = context.getString(R.string.txt_premium_ends_in, 13);
		} else if (alarmId == ALARM_EXPERI) {
			if (!StoreSwitchEmail.getInstance(context).getNotification())
				return;
			message = context.getString(R.string.txt_premium_expired);
		} else {
			return;
		}

		Intent open = new Intent(context, LaucherEventActivity.class);
		open.putExtra("PREMIUM_NOTIFICATION", true);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(context, alarmId, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_notification_premium)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(message)
				.setContentIntent(pending).setAutoCancel(true).build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(alarmId, notification);
	}
}
