package com.daltezo.hurtlocker.controls.dbadapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.calendar.Event;
import com.daltezo.hurtlocker.controls.CalendarContentProviderDB;
import com.daltezo.hurtlocker.receivers.AlarmAlertBroadcastReciever;
import com.daltezo.hurtlocker.utils.Preferences;
import com.daltezo.hurtlocker.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarTableAdapter {
	public static final String TABLE_NAME = "calendars_table";
	public static final String COL_TITLE = "title";
	public static final String COL_NOTE = "notes";
	public static final String COL_START_DATE = "start_date";
	public static final String COL_END_DATE = "end_date";
	public static final String COL_REPEAT_TYPE = "repeat_type";
	public static final String COL_END_DATE_REPEAT = "end_date_repeat";

	// exceptions of a repeating event, stored as a string and parsed by Event.getExceptFromString
	public static final String COL_EDIT_DELETE = "col_edit_delete";
	public static final String COL_PW_ID = "pw_id";

	public static final String COL_ID = "id";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (id integer primary key, pw_id text not null, title text, notes text, start_date text, "
			+ "end_date text, col_edit_delete text, end_date_repeat text, repeat_type integer)";

	private Context mContext;
	private static CalendarTableAdapter instance;

	private CalendarTableAdapter(Context context) {
		mContext = context.getApplicationContext();
	}

	public static CalendarTableAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new CalendarTableAdapter(context);
		}
		return instance;
	}

	public synchronized long add(Event event) {
		long rowId = 0;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";

		File dbFile = new File(DB_PATH);

		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				ContentValues values = new ContentValues();
				values.put(COL_PW_ID, PasswordTableAdapter.PASSWORD_CURRENT_ID);
				values.put(COL_TITLE, event.getTitle());
				values.put(COL_NOTE, event.getNotes());
				values.put(COL_START_DATE, event.getStartDate());
				values.put(COL_END_DATE, event.getEndDate());
				values.put(COL_REPEAT_TYPE, event.getRepeatType());
				values.put(COL_END_DATE_REPEAT, event.getEndDateRepeat());

				Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
				Uri result = mContext.getContentResolver().insert(contentUri, values);
				if (result != null) {
					rowId = Long.parseLong(result.getLastPathSegment());
				}
			} catch (Exception e) {
			}
		} else {
			rowId = -1;
		}
		return rowId;
	}

	public synchronized long updateEvent(long id, Event event) {
		long rowCount = 0;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";

		File dbFile = new File(DB_PATH);

		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			ContentValues values = new ContentValues();
			values.put(COL_PW_ID, PasswordTableAdapter.PASSWORD_CURRENT_ID);
			values.put(COL_TITLE, event.getTitle());
			values.put(COL_NOTE, event.getNotes());
			values.put(COL_START_DATE, event.getStartDate());
			values.put(COL_END_DATE, event.getEndDate());
			values.put(COL_REPEAT_TYPE, event.getRepeatType());
			values.put(COL_END_DATE_REPEAT, event.getEndDateRepeat());

			Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
			rowCount = mContext.getContentResolver().update(contentUri, values, COL_ID + " = ?",
					new String[] { id + "" });
		} else {
			rowCount = -1;
		}
		return rowCount;
	}

	public synchronized long updateEventNone(long id, long enddate) {
		long rowCount = 0;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";

		File dbFile = new File(DB_PATH);

		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			ContentValues values = new ContentValues();
			values.put(COL_PW_ID, PasswordTableAdapter.PASSWORD_CURRENT_ID);
			values.put(COL_END_DATE, enddate);

			Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
			rowCount = mContext.getContentResolver().update(contentUri, values, COL_ID + " = ?", new String[] { id + "" });
		} else {
			rowCount = -1;
		}
		return rowCount;
	}

	public synchronized long updateEndRepeatEvent(long id, long endRepeate) {
		long rowCount = 0;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";

		File dbFile = new File(DB_PATH);

		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			ContentValues values = new ContentValues();
			values.put(COL_PW_ID, PasswordTableAdapter.PASSWORD_CURRENT_ID);
			values.put(COL_END_DATE_REPEAT, endRepeate);

			Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
			rowCount = mContext.getContentResolver().update(contentUri, values, COL_ID + " = ?", new String[] { id + "" });
		} else {
			rowCount = -1;
		}

		return rowCount;

	}

	public synchronized int remove(long id) {
		int rowCount = 0;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";

		File dbFile = new File(DB_PATH);

		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
			rowCount = mContext.getContentResolver().delete(contentUri, COL_ID + "=" + id, null);
		} else {
			rowCount = -1;
		}
		return rowCount;
	}

	public synchronized int clear() {
		int rowCount = 0;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";

		File dbFile = new File(DB_PATH);

		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
			rowCount = mContext.getContentResolver().delete(contentUri, null, null);
		} else {
			rowCount = -1;
		}
		return rowCount;
	}

	public synchronized ArrayList<Event> getAll() {
		ArrayList<Event> items = null;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";

		File dbFile = new File(DB_PATH);
		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			items = new ArrayList<Event>();

			Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
			Cursor cursor = mContext.getContentResolver().query(contentUri,
					new String[] { COL_ID, COL_TITLE, COL_NOTE, COL_START_DATE, COL_END_DATE, COL_REPEAT_TYPE,
							COL_END_DATE_REPEAT, COL_EDIT_DELETE }, COL_PW_ID + "=? ",
					new String[] { PasswordTableAdapter.PASSWORD_CURRENT_ID + "" }, null);
			while (cursor != null && cursor.moveToNext()) {
				Event item = new Event();
				item.setId(cursor.getLong(0));
				item.setTitle(cursor.getString(1));
				item.setNotes(cursor.getString(2));

				item.setStartDate(cursor.getLong(3));

				item.setStartDateParent(cursor.getLong(3));

				item.setEndDate(cursor.getLong(4));
				item.setEndDateParent(cursor.getLong(4));

				item.setRepeatType(cursor.getInt(5));
				item.setEndDateRepeat(cursor.getLong(6));

				item.setArrayExcept(Event.getExceptFromString(cursor.getString(7)));

				items.add(item);
			}
			if (cursor != null) {
				cursor.close();
			}
		} else {
			items = new ArrayList<Event>();

		}
		return items;
	}

	public synchronized long updateExcept(long id, String except) {
		long rowCount = 0;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";

		File dbFile = new File(DB_PATH);

		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			ContentValues values = new ContentValues();
			values.put(COL_PW_ID, PasswordTableAdapter.PASSWORD_CURRENT_ID);
			values.put(COL_EDIT_DELETE, except);

			Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
			rowCount = mContext.getContentResolver().update(contentUri, values, COL_ID + " = ?", new String[] { id + "" });
		} else {
			rowCount = -1;
		}
		return rowCount;
	}

	public synchronized Event getAlertById(long id) {
		Event item = null;
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		String DB_PATH = folder + "/" + "Calendar";
		File dbFile = new File(DB_PATH);
		if (dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			item = new Event();
			Uri contentUri = Uri.withAppendedPath(CalendarContentProviderDB.CONTENT_URI, TABLE_NAME);
			Cursor cursor = mContext.getContentResolver().query(contentUri,
					new String[] { COL_ID, COL_TITLE, COL_NOTE, COL_START_DATE, COL_END_DATE, COL_REPEAT_TYPE,
							COL_END_DATE_REPEAT, COL_EDIT_DELETE }, COL_ID + "=? ", new String[] { id + "" }, null);
			while (cursor != null && cursor.moveToNext()) {
				item.setId(cursor.getLong(0));
				item.setTitle(cursor.getString(1));
				item.setNotes(cursor.getString(2));

				item.setStartDate(cursor.getLong(3));

				item.setStartDateParent(cursor.getLong(3));

				item.setEndDate(cursor.getLong(4));

				item.setEndDateParent(cursor.getLong(4));

				item.setRepeatType(cursor.getInt(5));

				item.setEndDateRepeat(cursor.getLong(6));

				item.setArrayExcept(Event.getExceptFromString(cursor.getString(7)));
			}
			if (cursor != null) {
				cursor.close();
			}
		} else {
			item = new Event();
		}
		return item;
	}

	public static synchronized void createAlert(Context context, Event alert) {

		Calendar cN = Calendar.getInstance();
		long when;

		if (alert.getEndDateRepeat() > 0) {
			when = Utilities.getTimeForSetAlarm(alert);

		} else {
			when = Utilities.getTimeForSetAlarmNoEndRepeat(alert);
		}
		Calendar dWhen = Calendar.getInstance();

		dWhen.setTimeInMillis(when);

		cN.set(Calendar.HOUR_OF_DAY, dWhen.get(Calendar.HOUR_OF_DAY));
		cN.set(Calendar.MINUTE, dWhen.get(Calendar.MINUTE));
		cN.set(Calendar.SECOND, 0);
		cN.set(Calendar.MILLISECOND, 0);

		Calendar cur = Calendar.getInstance();
		cur.set(Calendar.SECOND, 0);
		cur.set(Calendar.MILLISECOND, 0);
		if (cur.getTimeInMillis() > dWhen.getTimeInMillis()) {
			createAlertContinue(context, alert);

		} else {

			if (alert.getEndDateRepeat() > 0) {

				if (dWhen.getTimeInMillis() / 1000 >= cN.getTimeInMillis() / 1000
						&& alert.getEndDateRepeat() >= dWhen.getTimeInMillis()) {

					Intent myIntent = new Intent(context, AlarmAlertBroadcastReciever.class);
					myIntent.putExtra("alert_id", (int) alert.getId());

					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alert.getId(), myIntent, 0);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, dWhen.getTimeInMillis(), pendingIntent);
				}
			} else {
				if (dWhen.getTimeInMillis() / 1000 >= cN.getTimeInMillis() / 1000) {

					Intent myIntent = new Intent(context, AlarmAlertBroadcastReciever.class);
					myIntent.putExtra("alert_id", (int) alert.getId());

					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alert.getId(), myIntent, 0);
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC_WAKEUP, dWhen.getTimeInMillis(), pendingIntent);
				}

			}
		}

	}

	public synchronized static void cancelAlert(Context context, int alertId) {
		Intent myIntent = new Intent(context.getApplicationContext(), AlarmAlertBroadcastReciever.class);
		myIntent.putExtra("alert_id", alertId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), alertId, myIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
	}

	public static void createAlertContinue(Context context, Event alert) {
		long when;
		if (alert.getEndDateRepeat() > 0) {
			when = Utilities.getTimeForSetAlarm(alert);

		} else {
			when = Utilities.getTimeForSetAlarmNoEndRepeat(alert);
		}

		Calendar dWhen = Calendar.getInstance();
		dWhen.setTimeInMillis(when);

		// repeat type: 1 daily, 2 weekly, 3 monthly, 4 yearly
		if (alert.getRepeatType() == 1) {
			dWhen.add(Calendar.DATE, 1);
		} else if (alert.getRepeatType() == 2) {
			dWhen.add(Calendar.DATE, 7);
		} else if (alert.getRepeatType() == 3) {
			dWhen.add(Calendar.MONTH, 1);
		} else if (alert.getRepeatType() == 4) {
			dWhen.add(Calendar.YEAR, 1);
		} else {
			dWhen.add(Calendar.DATE, 1);

			if (dWhen.getTimeInMillis() >= alert.getEndDate()) {
				return;
			}
		}
		Calendar cN = Calendar.getInstance();
		cN.set(Calendar.HOUR_OF_DAY, dWhen.get(Calendar.HOUR_OF_DAY));
		cN.set(Calendar.MINUTE, dWhen.get(Calendar.MINUTE));
		cN.set(Calendar.SECOND, 0);

		if (alert.getEndDateRepeat() > 0) {

			if (dWhen.getTimeInMillis() <= alert.getEndDateRepeat() && dWhen.getTimeInMillis() / 1000 > cN.getTimeInMillis() / 1000) {
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				Intent myIntent = new Intent(context, AlarmAlertBroadcastReciever.class);
				myIntent.putExtra("alert_id", (int) alert.getId());

				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alert.getId(), myIntent, 0);
				alarmManager.cancel(pendingIntent);
				alarmManager.set(AlarmManager.RTC_WAKEUP, dWhen.getTimeInMillis(), pendingIntent);
			}
		} else {
			if (dWhen.getTimeInMillis() / 1000 > cN.getTimeInMillis() / 1000) {

				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				Intent myIntent = new Intent(context, AlarmAlertBroadcastReciever.class);
				myIntent.putExtra("alert_id", (int) alert.getId());

				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alert.getId(), myIntent, 0);
				alarmManager.cancel(pendingIntent);
				alarmManager.set(AlarmManager.RTC_WAKEUP, dWhen.getTimeInMillis(), pendingIntent);
			}

		}
	}
}
