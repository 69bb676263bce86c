package com.daltezo.hurtlocker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

import com.daltezo.hurtlocker.calendar.Event;

public class UtilitiesTest {

	private static Calendar alarmOf(int repeatType, Calendar start) {
		Event event = new Event();
		event.setRepeatType(repeatType);
		event.setStartDate(start.getTimeInMillis());
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(Utilities.getTimeForSetAlarmNoEndRepeat(event));
		return when;
	}

	private static Calendar today() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	@Test
	public void repeatingEventAlarmIsItsFirstOccurrenceFromTodayAtItsClockTime() {
		Calendar start = today();
		start.add(Calendar.DATE, -10);
		start.set(Calendar.HOUR_OF_DAY, 9);
		start.set(Calendar.MINUTE, 30);

		Calendar daily = alarmOf(1, start);
		Calendar expected = today();
		expected.set(Calendar.HOUR_OF_DAY, 9);
		expected.set(Calendar.MINUTE, 30);
		assertEquals(expected.getTimeInMillis(), daily.getTimeInMillis());

		// 10 days ago + 2 weeks = 4 days ahead
		Calendar weekly = alarmOf(2, start);
		expected.add(Calendar.DATE, 4);
		assertEquals(expected.getTimeInMillis(), weekly.getTimeInMillis());

		// not repeating: its own start, even in the past
		assertEquals(start.getTimeInMillis(), alarmOf(0, start).getTimeInMillis());
	}

	@Test
	public void monthsAndYearsWithoutTheStartDayHaveNoAlarm() {
		// As the calendar shows them: no occurrence on the 30th for the 31st, nor on 28 February
		// for 29 February
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2020, Calendar.JANUARY, 31, 8, 0);
		Calendar monthly = alarmOf(3, start);
		assertEquals(31, monthly.get(Calendar.DATE));
		assertEquals(8, monthly.get(Calendar.HOUR_OF_DAY));
		assertTrue(!monthly.before(today()));

		start.set(2020, Calendar.FEBRUARY, 29, 8, 0);
		Calendar yearly = alarmOf(4, start);
		assertEquals(Calendar.FEBRUARY, yearly.get(Calendar.MONTH));
		assertEquals(29, yearly.get(Calendar.DATE));
		assertTrue(!yearly.before(today()));
	}
}
