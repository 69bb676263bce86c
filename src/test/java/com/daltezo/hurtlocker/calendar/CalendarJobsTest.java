package com.daltezo.hurtlocker.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltezo.hurtlocker.LaucherEventActivity;
import com.daltezo.hurtlocker.MainActivity;
import com.daltezo.hurtlocker.PasswordActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.CalendarTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmAlertBroadcastReciever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** One test per job of the private calendar, driven through its screens. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

	static final long DAY = 24L * 60 * 60 * 1000;
	static Context mContext;
	static CalendarTableAdapter mTable;

	@Before
	public void setUp() {
		setUpCalendar();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(null);
	}

	/**
	 * Mounted storage, an empty calendar table of password 1, AsyncTasks run at once, and a zone
	 * where it is now noon: today's 00:00 is past whatever the clock says, and no day ends.
	 */
	static void setUpCalendar() {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTasks run at once; their onPostExecute waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		mContext = RuntimeEnvironment.getApplication();
		PasswordTableAdapter.PASSWORD_CURRENT_ID = 1;
		mTable = CalendarTableAdapter.getInstance(mContext);
		mTable.clear();
	}

	/** The given day of the month `months` from now, at hour:minute. */
	static Calendar day(int months, int date, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		c.set(Calendar.DAY_OF_MONTH, date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static long midnight(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static long addEvent(String title, long start, long end, int repeatType, long endRepeat) {
		Event e = new Event();
		e.setTitle(title);
		e.setNotes(title + " notes");
		e.setStartDate(start);
		e.setEndDate(end);
		e.setRepeatType(repeatType);
		e.setEndDateRepeat(endRepeat);
		long id = mTable.add(e);
		assertTrue(id > 0);
		return id;
	}

	static Event row(long id) {
		for (Event e : mTable.getAll()) {
			if (e.getId() == id) {
				return e;
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CalendarActivity openMonth(int monthsAhead) {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		for (int i = 0; i < monthsAhead; i++) {
			a.findViewById(R.id.btn_next).performClick();
			idle();
		}
		return a;
	}

	static CalendarAdapter grid(Activity a) {
		return (CalendarAdapter) ((GridView) a.findViewById(R.id.gr_calendar)).getAdapter();
	}

	static List<Integer> markedDays(Activity a) {
		CalendarAdapter adapter = grid(a);
		List<Integer> days = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			MyDate d = adapter.getItem(i);
			if (adapter.isDayOfMonth(d) && d.getIdBackground() != 0) {
				days.add(d.getDate());
			}
		}
		return days;
	}

	/** Taps a day of the shown month and opens the list the tap starts. */
	static ListCalendarActivity openDay(CalendarActivity a, int date) {
		CalendarAdapter adapter = grid(a);
		for (int i = 0; i < adapter.getCount(); i++) {
			MyDate d = adapter.getItem(i);
			if (adapter.isDayOfMonth(d) && d.getDate() == date) {
				((GridView) a.findViewById(R.id.gr_calendar)).performItemClick(null, i, i);
			}
		}
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ListCalendarActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ListCalendarActivity.class, intent).setup().get();
	}

	static String rowText(ListCalendarActivity list, int position, int id) {
		ListView lv = (ListView) list.findViewById(R.id.lv_calendar);
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Hands an activity's result back to the activity that started it. */
	static void returnResult(Activity from, Activity to) {
		ShadowActivity shadow = shadowOf(from);
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
	}

	static void chooseAndConfirm(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0) {
			shadowOf(dialog).clickOnItem(item);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void pickDate(Activity a, int viewId, Calendar c) {
		a.findViewById(viewId).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void pickTime(Activity a, int viewId, int hour, int minute) {
		a.findViewById(viewId).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm set for an event row, or null. */
	static ShadowAlarmManager.ScheduledAlarm alarmOf(Context context, long id) {
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (AlarmAlertBroadcastReciever.class.getName().equals(intent.getComponent().getClassName())
					&& shadowOf(alarm.operation).getRequestCode() == (int) id) {
				found = alarm;
			}
		}
		return found;
	}

	@Test
	public void monthViewMarksTheRepeatedDaysLeavesOutExceptedOnesAndTurnsMonths() {
		// Weekly from the 3rd of next month, the 10th left out
		Calendar start = day(1, 3, 10, 0);
		long id = addEvent("Swim", start.getTimeInMillis(), start.getTimeInMillis() + 3600000, 2, 0);
		mTable.updateExcept(id, "" + day(1, 10, 0, 0).getTimeInMillis());

		CalendarActivity a = openMonth(0);
		assertTrue(markedDays(a).isEmpty());

		a.findViewById(R.id.btn_next).performClick();
		idle();
		assertEquals(a.getMonth(start.get(Calendar.MONTH) + 1) + " " + start.get(Calendar.YEAR),
				((TextView) a.findViewById(R.id.tv_month)).getText().toString());
		List<Integer> expected = new ArrayList<Integer>();
		for (int d = 3; d <= start.getActualMaximum(Calendar.DAY_OF_MONTH); d += 7) {
			if (d != 10) {
				expected.add(d);
			}
		}
		assertEquals(expected, markedDays(a));

		a.findViewById(R.id.btn_previous).performClick();
		idle();
		assertEquals(start.get(Calendar.MONTH), (grid(a).getMonth() + 1) % 12);
		assertTrue(markedDays(a).isEmpty());
	}

	@Test
	public void aDaysListShowsTheOccurrenceOpensAddAndDetailAndDeletesOnlyThisOne() {
		Calendar start = day(1, 3, 10, 0);
		long id = addEvent("Swim", start.getTimeInMillis(), start.getTimeInMillis() + 3600000, 2, 0);
		CalendarActivity month = openMonth(1);
		ListCalendarActivity list = openDay(month, 17);
		Calendar the17th = day(1, 17, 10, 0);
		String date = (the17th.get(Calendar.MONTH) + 1) + "/17/" + the17th.get(Calendar.YEAR);
		assertEquals("Title: Swim", rowText(list, 0, R.id.tv_title));
		assertEquals("Start date: " + date, rowText(list, 0, R.id.tv_start_date));

		// Add on that day
		list.findViewById(R.id.btn_add_event).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(AddCalendarActivity.ADD_CALENDAR_FROM_LIST, add.getIntExtra("TYPE", 0));
		assertEquals(17, ((MyDate) add.getSerializableExtra("DATE")).getDate());
		// Open the occurrence: the 17th, the series' start kept as parent
		ListView lv = (ListView) list.findViewById(R.id.lv_calendar);
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(AddCalendarActivity.DETAIL_CALENDAR, detail.getIntExtra("TYPE", 0));
		Event shown = (Event) detail.getSerializableExtra("EVENT");
		assertEquals(the17th.getTimeInMillis(), shown.getStartDate());
		assertEquals(start.getTimeInMillis(), shown.getStartDateParent());

		// Delete only this occurrence
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		chooseAndConfirm(ListCalendarActivity.DELETE_ONLY_THIS);
		assertTrue(row(id).getArrayExcept().contains(midnight(the17th.getTimeInMillis())));
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(list.getString(R.string.txt_event_deleted), ShadowToast.getTextOfLatestToast());
		list.finish();
		returnResult(list, month);
		assertFalse(markedDays(month).contains(17));
		assertTrue(markedDays(month).contains(24));
	}

	@Test
	public void deletingThisAndTheFollowingEndsTheSeriesAndDeletingAllRemovesItAndItsAlarm() {
		Calendar start = day(1, 3, 10, 0);
		long id = addEvent("Swim", start.getTimeInMillis(), start.getTimeInMillis() + 3600000, 2, 0);
		long single = addEvent("Dentist", day(1, 17, 9, 0).getTimeInMillis(), day(1, 17, 9, 30).getTimeInMillis(),
				0, 0);
		CalendarTableAdapter.createAlert(mContext, row(single));

		CalendarActivity month = openMonth(1);
		ListCalendarActivity list = openDay(month, 17);
		ListView lv = (ListView) list.findViewById(R.id.lv_calendar);
		assertEquals(2, lv.getAdapter().getCount());
		int swim = rowText(list, 0, R.id.tv_title).contains("Swim") ? 0 : 1;
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, swim, swim);
		chooseAndConfirm(ListCalendarActivity.DELETE_FOLLOWING);
		assertEquals(midnight(day(1, 16, 0, 0).getTimeInMillis()), midnight(row(id).getEndDateRepeat()));

		assertNotNull(alarmOf(list, single));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		chooseAndConfirm(-1);
		assertEquals(null, row(single));
		assertEquals(null, alarmOf(list, single));
		list.finish();
		returnResult(list, month);
		List<Integer> marked = markedDays(month);
		assertTrue(marked.contains(3) && marked.contains(10));
		assertFalse(marked.contains(17) || marked.contains(24));
	}

	@Test
	public void addingFromTheMonthNeedsTitleAndNotesAndAnEndAfterTheStartThenSavesAndSetsTheReminder() {
		CalendarActivity month = openMonth(0);
		month.findViewById(R.id.btn_add_event).performClick();
		Intent intent = shadowOf(month).getNextStartedActivity();
		assertEquals(AddCalendarActivity.ADD_CALENDAR, intent.getIntExtra("TYPE", 0));
		AddCalendarActivity add = Robolectric.buildActivity(AddCalendarActivity.class, intent).setup().get();

		((EditText) add.findViewById(R.id.edt_title)).setText("Flight");
		shadowOf(add).clickMenuItem(R.id.action_add);
		assertEquals(add.getString(R.string.txt_input_notes), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edt_notes)).setText("Gate 4");

		// Tomorrow 00:30 to 01:30 (a clock time already past today)
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		pickTime(add, R.id.edt_start_time, 0, 30);
		pickTime(add, R.id.edt_end_time, 1, 30);
		pickDate(add, R.id.edt_start_date, tomorrow);
		shadowOf(add).clickMenuItem(R.id.action_add);
		assertEquals(add.getString(R.string.txt_date_invalid_sooner_start_date), ShadowToast.getTextOfLatestToast());
		assertTrue(mTable.getAll().isEmpty());

		pickDate(add, R.id.edt_end_date, tomorrow);
		shadowOf(add).clickMenuItem(R.id.action_add);
		idle();
		assertEquals(add.getString(R.string.txt_saved_successfully), ShadowToast.getTextOfLatestToast());
		List<Event> rows = mTable.getAll();
		assertEquals(1, rows.size());
		Event saved = rows.get(0);
		assertEquals("Flight", saved.getTitle());
		assertEquals("Gate 4", saved.getNotes());
		assertEquals(midnight(tomorrow.getTimeInMillis()) + 30 * 60000, saved.getStartDate() / 60000 * 60000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(add, saved.getId());
		assertNotNull(alarm);
		assertEquals(saved.getStartDate() / 60000, alarm.triggerAtTime / 60000);

		returnResult(add, month);
		if (tomorrow.get(Calendar.MONTH) == grid(month).getMonth()) {
			assertEquals(1, markedDays(month).size());
		}
	}

	@Test
	public void detailThenEditSavesTheWholeSeriesThisAndFollowingOrOnlyThisOne() {
		Calendar start = day(1, 3, 10, 0);
		long occurrence = day(1, 17, 10, 0).getTimeInMillis();
		for (int mode = 0; mode <= 2; mode++) {
			mTable.clear();
			long id = addEvent("Swim", start.getTimeInMillis(), start.getTimeInMillis() + 3600000, 2, 0);
			ListCalendarActivity list = openDay(openMonth(1), 17);
			((ListView) list.findViewById(R.id.lv_calendar)).performItemClick(null, 0, 0);
			AddCalendarActivity detail = Robolectric
					.buildActivity(AddCalendarActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
			EditText title = (EditText) detail.findViewById(R.id.edt_title);
			assertEquals("Swim", title.getText().toString());
			assertFalse(title.isEnabled());

			shadowOf(detail).clickMenuItem(R.id.action_edit);
			assertTrue(title.isEnabled());
			title.setText("Swim " + mode);
			pickTime(detail, R.id.edt_start_time, 9, 0);
			shadowOf(detail).clickMenuItem(R.id.action_add);
			chooseAndConfirm(mode);
			assertTrue(detail.isFinishing());
			assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("EDIT", false));

			List<Event> rows = mTable.getAll();
			Event series = row(id);
			if (mode == 0) {
				// The series keeps its first day, at the new time
				assertEquals(1, rows.size());
				assertEquals("Swim 0", series.getTitle());
				assertEquals(start.getTimeInMillis() - 3600000, series.getStartDate());
				assertNotNull(alarmOf(detail, id));
			} else {
				assertEquals(2, rows.size());
				Event added = rows.get(0).getId() == id ? rows.get(1) : rows.get(0);
				assertEquals("Swim " + mode, added.getTitle());
				assertEquals((occurrence - 3600000) / 1000, added.getStartDate() / 1000);
				assertEquals(mode == 1 ? 2 : 0, added.getRepeatType());
				assertEquals("Swim", series.getTitle());
				if (mode == 1) {
					assertEquals(midnight(occurrence - DAY), midnight(series.getEndDateRepeat()));
				} else {
					assertTrue(series.getArrayExcept().contains(midnight(occurrence)));
				}
				assertNotNull(alarmOf(detail, added.getId()));
			}
			returnResult(detail, list);
			assertTrue(list.isFinishing());
			assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("EDIT", false));
		}
	}

	@Test
	public void reminderPostsANotificationThatOpensTheEventAndSetsTheNextOne() {
		// Weekly from today 00:00: today's is past, so the first reminder is next week's
		long start = midnight(System.currentTimeMillis());
		long id = addEvent("Yoga", start, start + 3600000, 2, 0);
		CalendarTableAdapter.createAlert(mContext, row(id));
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		for (int i = 1; i <= 2; i++) {
			ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(mContext, id);
			assertNotNull(alarm);
			assertEquals(midnight(start + 7 * DAY + DAY / 2), alarm.triggerAtTime);
			alarms(mContext).fireAlarm(alarm);
			idle();

			List<Notification> posted = shadowOf(nm).getAllNotifications();
			assertEquals(i, posted.size());
			Notification n = posted.get(i - 1);
			assertEquals("Yoga", shadowOf(n).getContentTitle().toString());
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(LaucherEventActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(id, ((Event) open.getSerializableExtra("alert")).getId());

			// The passcode screen comes first; the dashboard then shows the event
			LaucherEventActivity launcher = Robolectric.buildActivity(LaucherEventActivity.class, open).setup().get();
			assertEquals(id, MainActivity.ourEventNotification.getId());
			assertEquals(PasswordActivity.class.getName(),
					shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
			MainActivity.ourEventNotification = null;
		}
	}
}
