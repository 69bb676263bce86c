package com.daltezo.hurtlocker.calendar;

import static com.daltezo.hurtlocker.calendar.CalendarJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.CalendarTableAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** The repeat and reminder rules the calendar's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

	@Before
	public void setUp() {
		setUpCalendar();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(null);
	}

	@Test
	public void anEventOverSeveralDaysMarksAndListsItsDaysInTheShownMonthOnly() {
		// 22:00 on the 20th to 06:00 on the 21st, and from the month's last but one day to the 2nd of the next
		addEvent("Night", day(1, 20, 22, 0).getTimeInMillis(), day(1, 21, 6, 0).getTimeInMillis(), 0, 0);
		int last = day(1, 1, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
		addEvent("Trip", day(1, last - 1, 9, 0).getTimeInMillis(), day(2, 2, 18, 0).getTimeInMillis(), 0, 0);
		CalendarActivity month = openMonth(1);
		assertEquals(Arrays.asList(20, 21, last - 1, last), markedDays(month));
		assertEquals("Title: Night", rowText(openDay(month, 21), 0, R.id.tv_title));
	}

	@Test
	public void aDayCellReusedForAnUnmarkedDayLosesTheMark() {
		addEvent("Dentist", day(1, 17, 9, 0).getTimeInMillis(), day(1, 17, 9, 30).getTimeInMillis(), 0, 0);
		CalendarActivity month = openMonth(1);
		CalendarAdapter adapter = grid(month);
		int marked = -1, plain = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.isDayOfMonth(adapter.getItem(i))) {
				if (adapter.getItem(i).getDate() == 17) marked = i;
				if (adapter.getItem(i).getDate() == 18) plain = i;
			}
		}
		GridView gv = (GridView) month.findViewById(R.id.gr_calendar);
		View cell = adapter.getView(plain, adapter.getView(marked, null, gv), gv);
		assertNull(((TextView) cell.findViewById(R.id.tv_day_item)).getBackground());
	}

	@Test
	public void deletingOneDayOfADailyEventLeavesOutThatDayOnly() {
		Calendar start = day(1, 3, 10, 0);
		long daily = addEvent("Walk", start.getTimeInMillis(), start.getTimeInMillis() + 3600000, 1, 0);
		addEvent("Dentist", day(1, 17, 9, 0).getTimeInMillis(), day(1, 17, 9, 30).getTimeInMillis(), 0, 0);
		CalendarActivity month = openMonth(1);
		ListCalendarActivity list = openDay(month, 17);
		ListView lv = (ListView) list.findViewById(R.id.lv_calendar);
		int walk = rowText(list, 0, R.id.tv_title).contains("Walk") ? 0 : 1;
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, walk, walk);
		chooseAndConfirm(ListCalendarActivity.DELETE_ONLY_THIS);
		assertEquals(midnight(day(1, 17, 0, 0).getTimeInMillis()), (long) row(daily).getArrayExcept().get(0));
		list.finish();
		returnResult(list, month);

		list = openDay(month, 17);
		assertEquals(1, ((ListView) list.findViewById(R.id.lv_calendar)).getAdapter().getCount());
		assertEquals("Title: Dentist", rowText(list, 0, R.id.tv_title));
		assertEquals(1, ((ListView) openDay(month, 18).findViewById(R.id.lv_calendar)).getAdapter().getCount());
	}

	@Test
	public void theLastDayOfARepeatIsStillReminded() {
		// Weekly from today 00:30 (already past) until the day a week on, saved from the screen
		AddCalendarActivity add = Robolectric.buildActivity(AddCalendarActivity.class).setup().get();
		((EditText) add.findViewById(R.id.edt_title)).setText("Yoga");
		((EditText) add.findViewById(R.id.edt_notes)).setText("Mat");
		pickTime(add, R.id.edt_start_time, 0, 30);
		pickTime(add, R.id.edt_end_time, 1, 30);
		((Spinner) add.findViewById(R.id.spinner_repeat)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((Spinner) add.findViewById(R.id.spinner_repeat_end)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Calendar lastDay = Calendar.getInstance();
		lastDay.add(Calendar.DATE, 7);
		pickDate(add, R.id.edt_end_date_repeate, lastDay);
		shadowOf(add).clickMenuItem(R.id.action_add);
		idle();

		Event saved = mTable.getAll().get(0);
		assertEquals(2, saved.getRepeatType());
		assertEquals(midnight(lastDay.getTimeInMillis()), midnight(saved.getEndDateRepeat()));
		ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(mContext, saved.getId());
		assertNotNull(alarm);
		assertEquals(midnight(lastDay.getTimeInMillis()) + 30 * 60000, alarm.triggerAtTime / 60000 * 60000);
	}

	@Test
	public void aReminderOfALeftOutDayOrOfADeletedEventShowsNothing() {
		long today = midnight(System.currentTimeMillis());
		long id = addEvent("Yoga", today, today + 3600000, 2, 0);
		mTable.updateExcept(id, "" + today);
		CalendarTableAdapter.createAlert(mContext, row(id));
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Left out: no notification, the next one still set
		alarms(mContext).fireAlarm(alarmOf(mContext, id));
		idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertNotNull(alarmOf(mContext, id));

		// Deleted: nothing shown, nothing set again
		mTable.remove(id);
		alarms(mContext).fireAlarm(alarmOf(mContext, id));
		idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertNull(alarmOf(mContext, id));
	}
}
