package com.daltezo.hurtlocker.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltezo.hurtlocker.LaucherEventActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.calendar.Event;
import com.daltezo.hurtlocker.controls.dbadapters.CalendarTableAdapter;
import com.daltezo.hurtlocker.utils.NotificationIdManager;

import java.util.Calendar;

/**
 * Reminder of a calendar event, set by CalendarTableAdapter.createAlert / createAlertContinue with
 * the event's row id as "alert_id". Posts a notification that opens LaucherEventActivity with the
 * event as "alert", then sets the alarm of the event's next occurrence. An event deleted since the
 * alarm was set is ignored; an occurrence left out of its series (arrayExcept) is not shown.
 */
public class AlarmAlertBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int alertId = intent.getIntExtra("alert_id", 0);
		Event event = CalendarTableAdapter.getInstance(context).getAlertById(alertId);
		// getAlertById gives an empty Event when the row is gone
		if (event == null || event.getId() != alertId || alertId == 0) {
			return;
		}

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (!event.getArrayExcept().contains(today.getTimeInMillis())) {
			int notificationId = NotificationIdManager.obtainAnId();
			Intent open = new Intent(context, LaucherEventActivity.class);
			open.putExtra("alert", event);
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pending = PendingIntent.getActivity(context, notificationId, open,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_calendar_nav)
					.setContentTitle(event.getTitle()).setContentText(event.getNotes()).setContentIntent(pending)
					.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).build();
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(notificationId, notification);
		}

		CalendarTableAdapter.createAlertContinue(context, event);
	}
}
