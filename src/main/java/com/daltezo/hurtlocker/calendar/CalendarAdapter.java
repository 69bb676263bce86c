/*
 * Builds a Monday-first month grid for an adapter view. The constructor fills days with trailing
 * days of the previous month, every day of the requested month, and leading days of the next
 * month. It marks each day of the month that has events in the alert map with a background id.
 * getView sizes each cell to a seventh of the screen width, greys out other-month cells, tints
 * today, and draws a red circle behind marked days. checkDaily decides whether a repeating event
 * covers a given day, using getNumDays to measure the event's length in whole days.
 */
package com.daltezo.hurtlocker.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.utils.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	/**
	 * Zero-based like java.util.Calendar months; getView compares it with each cell's month to
	 * tell padding cells from real ones.
	 */
	private int month;
	private int year;

	public Context context;
	/**
	 * Every cell in display order, including padding days from the adjacent months; daysOfMonth
	 * holds only the requested month's days.
	 */
	private ArrayList<MyDate> days;
	private int colorNow;
	private int colorNav;
	private float radius;
	private int screenWidth;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	private ArrayList<MyDate> daysOfMonth;

	public CalendarAdapter(Context context, int month, int year,
			LinkedHashMap<Integer, List<Event>> alert) {

		super();
		this.month = month;
		this.year = year;
		this.days = new ArrayList<MyDate>();
		daysOfMonth = new ArrayList<MyDate>();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm
				.getDefaultDisplay().getWidth();
		this.context = context;
		this.radius = Utilities.convertDpToPixel(15, context);
		String color = "ff0000";
		colorNav = Color.parseColor("#" + color);
		// Today's cell uses the marker red at alpha 51 of 255, about 20 percent opacity.
		colorNow = Color.argb(51, Color.red(colorNav),
				Color.green(colorNav), Color.blue(colorNav));
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		// Days before the 1st needed to reach Monday: DAY_OF_WEEK runs from Sunday=1 to
		// Saturday=7, so a Sunday 1st needs 6 and a Thursday (5) needs 3.
		int dayMinus;
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			dayMinus = 6;
		} else {
			dayMinus = calendar.get(Calendar.DAY_OF_WEEK) - 2;
		}
		// Add day to first row
		for (int i = 0; i < dayMinus; i++) {
			// add day minus by 1
			calendar.add(Calendar.DATE, -1);
			MyDate date = new MyDate();
			date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			date.setMonth(calendar.get(Calendar.MONTH));
			date.setYear(calendar.get(Calendar.YEAR));
			// Inserting at index 0 while stepping backwards keeps the padding days in ascending
			// order.
			days.add(0, date);
		}
		// Steps forward again to the 1st of the month.
		calendar.add(Calendar.DATE, dayMinus);
		while (calendar.get(Calendar.MONTH) == month) {

			MyDate date = new MyDate();
			date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			date.setMonth(calendar.get(Calendar.MONTH));
			date.setYear(calendar.get(Calendar.YEAR));

			// alert is looked up by day of month alone, so its keys refer to the requested month.
			if (alert.containsKey(date.getDate())) {
				ArrayList<Event> arrs = (ArrayList<Event>) alert.get(date
						.getDate());
				// More than one event on this day.
				if (arrs.size() > 1) {
					date.setIdBackground(R.drawable.calendar_item_alert);
				} else {
					// Has only one event.
					if (arrs.get(0).getRepeatType() == 1) {
						// With repeat type 1, the day is marked only if checkDaily finds an
						// occurrence; any other single event, or two or more events, always marks
						// the day.
						if (checkDaily(date.getDate(), month, year,
								arrs.get(0))) {
							date.setIdBackground(R.drawable.calendar_item_alert);
						} else {
							date.setIdBackground(0);
						}
					} else {
						date.setIdBackground(R.drawable.calendar_item_alert);
					}
				}

			} else {
				date.setIdBackground(0);
			}
			daysOfMonth.add(date);
			days.add(date);

			calendar.add(Calendar.DATE, 1);
		}

		// Add day to last row.

		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// If the next day is after Monday, fill the row with days of the next month.
		if (day > Calendar.MONDAY) {
			// The loop above leaves calendar on the 1st of the next month. For Tuesday through
			// Saturday (3 to 7), this adds days up to Saturday, and the following block adds the
			// Sunday that closes the week; for example, a Thursday (5) yields Thu, Fri and Sat,
			// plus Sun.
			for (int i = 0; i <= Calendar.SATURDAY - day; i++) {
				MyDate date = new MyDate();
				date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
				date.setMonth(calendar.get(Calendar.MONTH));
				date.setYear(calendar.get(Calendar.YEAR));
				days.add(date);
				calendar.add(Calendar.DATE, 1);
			}
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				MyDate date = new MyDate();
				date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
				date.setMonth(calendar.get(Calendar.MONTH));
				date.setYear(calendar.get(Calendar.YEAR));
				days.add(date);
			}

		} else if (day == Calendar.SUNDAY) {
			// A Sunday 1st of the next month is the only day needed to close the week; a Monday
			// adds nothing.
			MyDate date = new MyDate();
			date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
			date.setMonth(calendar.get(Calendar.MONTH));
			date.setYear(calendar.get(Calendar.YEAR));
			days.add(date);
		}

	}

	public int getCount() {

		return days.size();
	}

	public MyDate getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= days.size()) {
			return null;
		} else {
			return days.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.layout_day_item, parent, false);
		}
		// Square cells, one seventh of the screen width, give seven columns per row.
		row.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 7,
				screenWidth / 7));

		MyDate d = getItem(position);

		TextView tvDay = (TextView) row.findViewById(R.id.tv_day_item);
		tvDay.setText(d.getDate() + "");
		// A reused cell may still carry the circle of a marked day.
		tvDay.setBackgroundDrawable(null);
		if (d.getMonth() != month) {
			tvDay.setEnabled(false);
			row.setBackgroundColor(Color.parseColor("#dfdfdf"));
			tvDay.setTextColor(Color.parseColor("#b1b1b1"));

		} else {
			tvDay.setEnabled(true);
			Calendar now = Calendar.getInstance();
			if (now.get(Calendar.DATE) == d.getDate()
					&& now.get(Calendar.MONTH) == d.getMonth()
					&& now.get(Calendar.YEAR) == d.getYear()) {
				row.setBackgroundColor(colorNow);

			} else if ((position / 7 % 2 == 0)) {
				row.setBackgroundColor(Color.parseColor("#f9f9f9"));
			} else {
				row.setBackgroundColor(Color.parseColor("#f9f9f9"));
			}

			if (d.getIdBackground() != 0) {
				// Built on each bind with the marker color; intrinsic size and bounds are both 2 *
				// radius, so the circle is 30 dp across.
				ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
				drawable.setIntrinsicHeight((int) (2 * radius));
				drawable.setIntrinsicWidth((int) (2 * radius));
				drawable.setBounds(new Rect(0, 0, (int) (2 * radius),
						(int) (2 * radius)));
				drawable.getPaint().setColor(colorNav);
				tvDay.setBackgroundDrawable(drawable);
				tvDay.setTextColor(Color.WHITE);
			} else {
				tvDay.setTextColor(Color.parseColor("#b1b1b1"));
			}

		}
		return row;
	}

	/**
	 * Uses List.contains, so the result depends on how MyDate defines equals.
	 */
	public boolean isDayOfMonth(MyDate date) {
		return daysOfMonth.contains(date);
	}

	/**
	 * Normalises the day, the event start and end, and the optional repeat end to midnight, then
	 * walks candidate occurrence starts one day at a time. An occurrence starting on day s covers
	 * s through s + numberSub days. The day counts when it falls in that span and s is not
	 * excepted. Example: for a two-day event (numberSub 1) starting on the 3rd, the 10th is
	 * covered by the occurrence starting on the 9th.
	 */
	public boolean checkDaily(int date, int month, int year, Event event) {

		Calendar today = Calendar.getInstance();
		today.clear();
		today.set(Calendar.YEAR, year);
		today.set(Calendar.MONTH, month);
		today.set(Calendar.DAY_OF_MONTH, date);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		// Event start date.
		Calendar startDate = Calendar.getInstance();
		startDate.clear();
		startDate.setTimeInMillis(event.getStartDate());
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);

		// Event end date

		Calendar endDate = Calendar.getInstance();
		endDate.clear();
		endDate.setTimeInMillis(event.getEndDate());
		endDate.set(Calendar.HOUR_OF_DAY, 0);
		endDate.set(Calendar.MINUTE, 0);
		endDate.set(Calendar.SECOND, 0);
		endDate.set(Calendar.MILLISECOND, 0);

		if (event.getEndDateRepeat() > 0) {

			Calendar endDateRepeat = Calendar.getInstance();
			endDateRepeat.clear();
			endDateRepeat.setTimeInMillis(event.getEndDateRepeat());
			endDateRepeat.set(Calendar.HOUR_OF_DAY, 0);
			endDateRepeat.set(Calendar.MINUTE, 0);
			endDateRepeat.set(Calendar.SECOND, 0);
			endDateRepeat.set(Calendar.MILLISECOND, 0);

			Calendar startTmp;
			// startTmp aliases startDate, so advancing it also moves startDate.
			startTmp = startDate;
			int numberSub = getNumDays(startDate.getTimeInMillis(),
					endDate.getTimeInMillis());

			int numberStartToday = getNumDays(startDate.getTimeInMillis(),
					today.getTimeInMillis());
			// When the day lies beyond the first occurrence, the walk begins numberSub days before
			// the start. For example, with a start on the 3rd, numberSub 1 and a day of the 10th,
			// 7 > 1, so the walk begins on the 2nd.
			if (numberStartToday > numberSub) {
				startTmp.add(Calendar.DATE, -numberSub);
			}

			// The repeat end caps occurrence starts, not occurrence ends.
			while ((startTmp.getTimeInMillis() <= today.getTimeInMillis())
					&& (startTmp.getTimeInMillis() <= endDateRepeat
							.getTimeInMillis())) {

				Calendar endChild = Calendar.getInstance();
				endChild.clear();
				endChild.setTimeInMillis(startTmp.getTimeInMillis());
				endChild.add(Calendar.DATE, numberSub);

				if (endChild.getTimeInMillis() >= today.getTimeInMillis()) {
					Calendar calStar = Calendar.getInstance();
					calStar.setTimeInMillis(startTmp.getTimeInMillis());
					calStar.set(Calendar.HOUR_OF_DAY, 0);
					calStar.set(Calendar.MINUTE, 0);
					calStar.set(Calendar.SECOND, 0);
					calStar.set(Calendar.MILLISECOND, 0);

					// Exceptions are matched by exact millisecond value, hence the midnight
					// normalisation of calStar.
					if (!event.getArrayExcept()
							.contains(calStar.getTimeInMillis()))
						return true;
				}
				startTmp.add(Calendar.DATE, 1);
			}
		} else {

			Calendar startTmp;
			startTmp = startDate;
			int numberSub = getNumDays(startDate.getTimeInMillis(),
					endDate.getTimeInMillis());

			// Without a repeat end, the walk is bounded only by the target day.
			while ((startTmp.getTimeInMillis() <= today.getTimeInMillis())) {

				Calendar endChild = Calendar.getInstance();
				endChild.clear();
				endChild.setTimeInMillis(startTmp.getTimeInMillis());
				endChild.add(Calendar.DATE, numberSub);

				if (endChild.getTimeInMillis() >= today.getTimeInMillis()) {
					Calendar calStar = Calendar.getInstance();
					calStar.setTimeInMillis(startTmp.getTimeInMillis());
					calStar.set(Calendar.HOUR_OF_DAY, 0);
					calStar.set(Calendar.MINUTE, 0);
					calStar.set(Calendar.SECOND, 0);
					calStar.set(Calendar.MILLISECOND, 0);

					if (!event.getArrayExcept()
							.contains(calStar.getTimeInMillis()))
						return true;
				}
				startTmp.add(Calendar.DATE, 1);
			}

		}
		return false;
	}

	/**
	 * Zeroes the hour of day, minutes, seconds and milliseconds. It
	 * then divides the difference by 86,400,000 ms and rounds, so a day made 23 or 25 hours long by
	 * a daylight-saving switch still counts as one; for example, two midnights 3 days apart give 3.
	 */
	@SuppressWarnings("deprecation")
	public int getNumDays(long firstDate, long secondDate) {
		Calendar beginDay = Calendar.getInstance();
		beginDay.clear();
		beginDay.setTimeInMillis(firstDate);
		beginDay.set(Calendar.HOUR_OF_DAY, 0);
		beginDay.set(Calendar.MINUTE, 0);
		beginDay.set(Calendar.SECOND, 0);
		beginDay.set(Calendar.MILLISECOND, 0);

		Calendar endDay = Calendar.getInstance();
		endDay.clear();
		endDay.setTimeInMillis(secondDate);
		endDay.set(Calendar.HOUR_OF_DAY, 0);
		endDay.set(Calendar.MINUTE, 0);
		endDay.set(Calendar.SECOND, 0);
		endDay.set(Calendar.MILLISECOND, 0);
		long diff = endDay.getTimeInMillis() - beginDay.getTimeInMillis();
		float dayCount = (float) diff / (24 * 60 * 60 * 1000);
		return Math.round(dayCount);
	}
}
