/*
 * Shows one month of calendar events in a grid: all events are read from the database on a
 * background thread, then each event's repeat rule is expanded into the days of the shown month.
 * Control runs loadData → TaskGetAllData → reloadCalendar → TaskGetData, whose buildMonth walks
 * every event and calls put and addFirstDays to fill mMaps, a map from day-of-month to events.
 * onPostExecute then hands mMaps to a new CalendarAdapter. Previous/next shift mCalendar by one
 * month and rebuild, while tapping a day or the add button opens a child activity whose EDIT
 * result reloads everything. buildMonth, addFirstDays and put also share the two first-occurrence
 * flags.
 */
package com.daltezo.hurtlocker.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltezo.hurtlocker.BaseActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.CalendarTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.objects.ArrayEventSerializable;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Handles its own grid taps and button clicks, so onItemClick and onClick decide what to do from
 * the position or the id of the view that fired.
 */
public class CalendarActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Every event row from CalendarTableAdapter. It is null until TaskGetAllData finishes, and
	 * reloadCalendar treats null or empty as no events and shows a bare month.
	 */
	private List<Event> mEvents;
	/**
	 * Events of the shown month keyed by day-of-month (1 to 31), not by timestamp, so it only
	 * makes sense together with mCalendar's month and year. It is replaced by a fresh map before
	 * every rebuild, passed to CalendarAdapter and read by onItemClick.
	 */
	private LinkedHashMap<Integer, List<Event>> mMaps = null;
	/**
	 * The month on display. Only its MONTH and YEAR fields are compared against event dates, so
	 * the day it carries matters only to how Calendar.add clamps.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private TextView mBtnPrevious, mBtnNext;
	private GridView mGridView;
	/**
	 * Rebuilt for every month shown; its getItem and isDayOfMonth decide whether a tapped cell
	 * belongs to the shown month.
	 */
	private CalendarAdapter mDayAdapter;
	private TextView mTvMonth;
	private ProgressBar mProgressBar;
	/**
	 * The running month build, kept so that a newer reload can cancel it first.
	 */
	private TaskGetData mTask;
	private MyDate mDay;
	private Button mBtnAddCalender;
	/**
	 * Gate for previous/next: it is false from TaskGetData.onPreExecute until its onPostExecute,
	 * so taps during a build do not move mCalendar while the worker thread reads it.
	 */
	private boolean mIsButtonNextPre;
	/**
	 * mIsFirstFlag stays true for an event until its first non-excepted occurrence has been met.
	 * mIsFirstFlagTmp is true only while the days of that occurrence are being stored, and put
	 * copies it onto each Event through setFirstFlag.
	 */
	private boolean mIsFirstFlag, mIsFirstFlagTmp;
	/**
	 * One request code for both ListCalendarActivity and AddCalendarActivity, so onActivityResult
	 * handles a result from either the same way.
	 */
	private int RQ_LIST_CALENDAR = 2345;

	@Override
	public int setLayout() {
		return R.layout.activity_calendar;
	}

	@Override
	public void initComponents() {
		// Month buttons start enabled; TaskGetData turns them off while it runs.
		mIsButtonNextPre = true;
		mCalendar = Calendar.getInstance();
		// Only the time of day is trimmed; that is enough because later code reads just MONTH and
		// YEAR from mCalendar.
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mGridView = (GridView) findViewById(R.id.gr_calendar);
		mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);
		mBtnNext = (TextView) findViewById(R.id.btn_next);
		mBtnPrevious = (TextView) findViewById(R.id.btn_previous);
		mTvMonth = (TextView) findViewById(R.id.tv_month);
		mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);
		mBtnAddCalender = (Button) findViewById(R.id.btn_add_event);
		// setTime runs first so the header shows the month at once. loadData returns immediately,
		// and the grid has no adapter until TaskGetAllData completes and calls reloadCalendar.
		setTime();
		loadData();

		// The CustomDialogUNW dialog appears only when neither the purchase table nor StoreHL3Dot1
		// reports a purchase; either one being true skips it.
		PurchaseTableAdapter tablePch=PurchaseTableAdapter.getInstance(this);
		if (!tablePch.getPurchase() && !StoreHL3Dot1.getInstance(CalendarActivity.this).isPurchasePermanent()) {
			CustomDialogUNW mDialogUNW = new CustomDialogUNW(this, true);
			mDialogUNW.show();
		}

	}

	@Override
	public void addListeners() {
		mGridView.setOnItemClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnPrevious.setOnClickListener(this);
		mBtnAddCalender.setOnClickListener(this);
	}

	/**
	 * load all data from db
	 */
	public void loadData() {
		// A new task is made on each call, since an AsyncTask instance can execute only once. Its
		// result reaches the grid through reloadCalendar in onPostExecute.
		new TaskGetAllData().execute();
	}

	/**
	 * set time for textview
	 */
	private void setTime() {
		// Works on a copy so reading fields leaves mCalendar untouched. Calendar.MONTH is
		// zero-based, hence the +1, e.g. MONTH 0 calls getMonth(1) and the header reads month 1's
		// string followed by the year.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTimeInMillis(mCalendar.getTimeInMillis());
		mTvMonth.setText(new StringBuilder(getMonth(cal.get(Calendar.MONTH) + 1)).append(" ")
				.append(cal.get(Calendar.YEAR)).toString());
	}

	/**
	 * Maps a 1-based month number to its string resource. Any value outside 1 to 12 falls back to
	 * month 12's string rather than failing.
	 */
	public String getMonth(int month) {
		String curMonth ;
		switch (month) {
		case   1: curMonth=getString(R.string.txt_month_1);break;
		case   2: curMonth=getString(R.string.txt_month_2);break;
		case   3: curMonth=getString(R.string.txt_month_3);break;
		case   4: curMonth=getString(R.string.txt_month_4);break;
		case   5: curMonth=getString(R.string.txt_month_5);break;
		case   6: curMonth=getString(R.string.txt_month_6);break;
		case   7: curMonth=getString(R.string.txt_month_7);break;
		case   8: curMonth=getString(R.string.txt_month_8);break;
		case   9: curMonth=getString(R.string.txt_month_9);break;
		case   10: curMonth=getString(R.string.txt_month_10);break;
		case   11: curMonth=getString(R.string.txt_month_11);break;
		case   12: curMonth=getString(R.string.txt_month_12);break;
		default: curMonth=getString(R.string.txt_month_12);break;
		}
		return curMonth;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped cell's date, kept in mDay and sent as the DATE extra in either branch below.
		mDay = mDayAdapter.getItem(position);
		if (mDayAdapter.isDayOfMonth(mDay)) {
			// The lookup uses the cell's day number as key, matching how put keyed mMaps. A day
			// with no events has no key and takes the empty-list branch.
			if (mMaps.containsKey(mDay.getDate())) {
				List<Event> alerts = mMaps.get(mDay.getDate());
				Intent i = new Intent(this, ListCalendarActivity.class);
				i.putExtra(
						"CALENDAR", new ArrayEventSerializable(alerts)); // list of alert
				i.putExtra("DATE", mDay);
				startActivityForResult(i, RQ_LIST_CALENDAR);
			} else {
				// Days without events still open ListCalendarActivity, with an empty list, so
				// every in-month day leads to the same screen.
				List<Event> alerts = new ArrayList<Event>();
				Intent i = new Intent(this, ListCalendarActivity.class);
				i.putExtra(
						"CALENDAR", new ArrayEventSerializable(alerts));// list of alert
				i.putExtra("DATE", mDay);
				startActivityForResult(i, RQ_LIST_CALENDAR);
			}
		} else {
			// Cells outside the shown month are leading or trailing days. Taps in the first half
			// of the grid go to the previous month and the rest to the next, e.g. with 42 cells
			// positions 0 to 20 go back and 21 to 41 go forward. performClick goes through
			// onClick, so the mIsButtonNextPre gate still applies.
			if (position < mDayAdapter.getCount() / 2) {
				mBtnPrevious.performClick();
			} else {
				mBtnNext.performClick();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_previous:
			// Ignored while a build runs. Calendar.add keeps the year in step, e.g. January minus
			// one month gives December of the previous year.
			if (mIsButtonNextPre) {
				mCalendar.add(Calendar.MONTH, -1);
				setTime();
				reloadCalendar();
			}
			break;
		case R.id.btn_next:
			if (mIsButtonNextPre) {
				// A day missing from the next month is clamped by Calendar.add, e.g. January 31
				// plus one month gives the last day of February; this is harmless since only month
				// and year are used.
				mCalendar.add(Calendar.MONTH, 1);
				setTime();
				reloadCalendar();
			}
			break;
		case R.id.btn_add_event:
			// The TYPE extra tells AddCalendarActivity it is creating an event. Sharing
			// RQ_LIST_CALENDAR means the same EDIT check in onActivityResult reloads after an add.
			Intent i = new Intent(this, AddCalendarActivity.class);
			i.putExtra("TYPE", AddCalendarActivity.ADD_CALENDAR);
			startActivityForResult(i, RQ_LIST_CALENDAR);
			break;
		default:
			break;
		}
	}

	private void reloadCalendar() {
		// A background build is needed only when events exist. Otherwise the grid gets an empty
		// map at once, without the progress bar.
		if (mEvents != null && mEvents.size() > 0) {
			// Flags the old task and asks it to cancel before replacing it. A cancelled AsyncTask
			// skips onPostExecute, so an older build cannot set the adapter for the month now
			// shown.
			if (mTask != null) {
				mTask.stopHere(true);
				mTask.cancel(true);
				mTask = null;
			}
			mTask = new TaskGetData();
			// The list arrives in doInBackground as params[0].
			mTask.execute(mEvents);
		} else {
			// Empty case: with a new empty map, onItemClick finds no keys and opens every day with
			// an empty list.
			mMaps = new LinkedHashMap<Integer, List<Event>>();
			mDayAdapter = new CalendarAdapter(this,
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.YEAR), mMaps);
			mGridView.setAdapter(mDayAdapter);
		}
	}

	/**
	 * Marks the date as showing an event unless the event's day is excepted
	 * 
	 * @param days
	 * @param date
	 * @param event
	 */
	public void addDaysShowed(LinkedHashMap<Integer, Boolean> days, int date,
			Event event) {
		// Rebuilds the occurrence's midnight from the event's tmp day, month and year. Every time
		// field down to MILLISECOND is zeroed because getArrayExcept is matched by exact
		// millisecond value.
		Calendar calStar = Calendar.getInstance();
		calStar.set(Calendar.YEAR, event.getYearTmp());
		calStar.set(Calendar.MONTH, event.getMonthTmp());
		calStar.set(Calendar.DATE, event.getDayTmp());
		calStar.set(Calendar.HOUR_OF_DAY, 0);
		calStar.set(Calendar.MINUTE, 0);
		calStar.set(Calendar.SECOND, 0);
		calStar.set(Calendar.MILLISECOND, 0);
		if (!event.getArrayExcept().contains(calStar.getTimeInMillis())) {
			// Only ever stores true, so a day with no event simply has no key, and a repeated date
			// just overwrites the same entry.
			days.put(date, true);
		}
	}

	/**
	 * Fills mMaps with the events of the shown month and returns the days
	 * that show an event
	 */
	private LinkedHashMap<Integer, Boolean> buildMonth(List<Event> events,
			boolean stopHere) {

		// Result of this pass. onPostExecute only checks it for null, so what the grid shows comes
		// from mMaps, which put fills as a side effect.
		LinkedHashMap<Integer, Boolean> days = new LinkedHashMap<Integer, Boolean>();
		for (Event loadedEvent : events) {
			// Reset per event, so each event gets its own first-occurrence search.
			mIsFirstFlag = true;
			mIsFirstFlagTmp = false;

			Calendar calCur = Calendar.getInstance();
			calCur.set(Calendar.HOUR_OF_DAY, 0);
			calCur.set(Calendar.MINUTE, 0);
			calCur.set(Calendar.SECOND, 0);
			calCur.set(Calendar.MILLISECOND, 0);
			// date is the cursor that walks occurrences forward, startCal keeps the first
			// occurrence fixed, endDate ends the first occurrence, and endRepeatDate bounds the
			// repetition. getNumDays(startCal, endDate) gives how many extra days each occurrence
			// spans. All are cut to midnight so comparisons are by whole day.
			Calendar date = Calendar.getInstance();
			date.clear();
			date.setTimeInMillis(loadedEvent.getStartDate());

			date.set(Calendar.HOUR_OF_DAY, 0);
			date.set(Calendar.MINUTE, 0);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);

			Calendar startCal = Calendar.getInstance();
			startCal.clear();
			startCal.setTimeInMillis(loadedEvent.getStartDate());

			startCal.set(Calendar.HOUR_OF_DAY, 0);
			startCal.set(Calendar.MINUTE, 0);
			startCal.set(Calendar.SECOND, 0);
			startCal.set(Calendar.MILLISECOND, 0);

			Calendar endDate = Calendar.getInstance();
			endDate.clear();
			endDate.setTimeInMillis(loadedEvent.getEndDate());

			endDate.set(Calendar.HOUR_OF_DAY, 0);
			endDate.set(Calendar.MINUTE, 0);
			endDate.set(Calendar.SECOND, 0);
			endDate.set(Calendar.MILLISECOND, 0);

			Calendar endRepeatDate = Calendar.getInstance();
			endRepeatDate.clear();
			endRepeatDate.setTimeInMillis(loadedEvent.getEndDateRepeat());

			endRepeatDate.set(Calendar.HOUR_OF_DAY, 0);
			endRepeatDate.set(Calendar.MINUTE, 0);
			endRepeatDate.set(Calendar.SECOND, 0);
			endRepeatDate.set(Calendar.MILLISECOND, 0);
			// repeat types: 0 never, 1 daily, 2 weekly, 3 monthly, other annually
			if (loadedEvent.getRepeatType() == 0) {
				// Non-repeating event: shown only when its start lies in the shown month and year.
				if (startCal.get(Calendar.YEAR) == mCalendar
						.get(Calendar.YEAR)
						&& startCal.get(Calendar.MONTH) == mCalendar
								.get(Calendar.MONTH)) {
					// The loaded event itself, not a copy, is stored here and on each following
					// day.
					put(startCal.get(Calendar.DATE), loadedEvent, stopHere);
					addDaysShowed(days, startCal.get(Calendar.DATE), loadedEvent);
					// numberDays counts days after the start: an event from the 5th to the 7th
					// gives 2, so the loop adds the 6th and 7th after the 5th stored above. Each
					// key is startCal's day-of-month after the add; days past the shown month
					// are left out.
					int numberDays = getNumDays(loadedEvent.getStartDate(),
							loadedEvent.getEndDate());
					for (int i = 1; i <= numberDays; i++) {
						startCal.add(Calendar.DATE, 1);
						if (startCal.get(Calendar.MONTH) != mCalendar.get(Calendar.MONTH))
							break;
						put(startCal.get(Calendar.DATE), loadedEvent, stopHere);
						addDaysShowed(days, startCal.get(Calendar.DATE),
								loadedEvent);
					}
				}
			} else {
				if (loadedEvent.getRepeatType() == 1) {
					// Daily: skip forward a day at a time until the cursor reaches the shown year.
					// The walk below then starts at January 1 of that year, or at the start date
					// if that is later.
					while (date.get(Calendar.YEAR) < mCalendar
							.get(Calendar.YEAR)) {
						date.add(Calendar.DATE, 1);
					}
					// A getEndDateRepeat of 0 or less means the repetition has no end.
					if (loadedEvent.getEndDateRepeat() > 0) {
						int numberDays = getNumDays(loadedEvent.getStartDate(),
								loadedEvent.getEndDate());
						// The end is pushed out by the span so the last repetition's trailing days
						// still count, e.g. a 2-day span with repetition ending on the 10th lets
						// the cursor run to the 12th.
						endRepeatDate.add(Calendar.DAY_OF_MONTH, numberDays);
						// Walks day by day through the months up to the shown one and stores only
						// days inside it. The loop ends at the first day past the shown month,
						// past the end, or in another year. Daily occurrences store a copy dated
						// to their day (for put's exception test) and never call addDaysShowed.
						while (date.get(Calendar.MONTH) <= mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)
								&& date.getTimeInMillis() <= endRepeatDate
										.getTimeInMillis()) {
							if (date.get(Calendar.MONTH) == mCalendar
									.get(Calendar.MONTH)) {
								Event event = new Event();
								loadedEvent.copyObject(event);
								event.setDayTmp(date.get(Calendar.DAY_OF_MONTH));
								event.setMonthTmp(date.get(Calendar.MONTH));
								event.setYearTmp(date.get(Calendar.YEAR));
								put(date.get(Calendar.DATE), event, stopHere);
							}
							date.add(Calendar.DATE, 1);
						}
					} else {
						// The same walk with no end bound.
						while (date.get(Calendar.MONTH) <= mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)) {
							if (date.get(Calendar.MONTH) == mCalendar
									.get(Calendar.MONTH)) {
								Event event = new Event();
								loadedEvent.copyObject(event);
								event.setDayTmp(date.get(Calendar.DAY_OF_MONTH));
								event.setMonthTmp(date.get(Calendar.MONTH));
								event.setYearTmp(date.get(Calendar.YEAR));
								put(date.get(Calendar.DATE), event, stopHere);
							}
							date.add(Calendar.DATE, 1);
						}
					}

				} else if (loadedEvent.getRepeatType() == 2) {
					// Weekly: step a whole week at a time, so the cursor keeps the start's weekday
					// while reaching the shown year.
					while (date.get(Calendar.YEAR) < mCalendar
							.get(Calendar.YEAR)) {
						date.add(Calendar.DATE, 7);
					}
					// Becomes true after the first occurrence inside the shown month, so the
					// look-back work below runs once per event.
					boolean first = false;
					if (loadedEvent.getEndDateRepeat() > 0) {
						// Records whether any occurrence fell inside the shown month. If none did,
						// the block after the loop checks the last occurrence before the month.
						boolean occurrenceInMonth = false;
						while (date.get(Calendar.MONTH) <= mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)
								&& date.getTimeInMillis() <= endRepeatDate
										.getTimeInMillis()) {
							// calStar is this occurrence at midnight, the form the exception list
							// uses.
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							if (date.get(Calendar.MONTH) == mCalendar
									.get(Calendar.MONTH)) {
								occurrenceInMonth = true;
								if (!first) {
									// Look-back scan: each weekly occurrence from the start up to
									// a week before this one is tested. If any is not excepted,
									// the event's first occurrence lies before this month, so both
									// flags go false and nothing here is marked first.
									Calendar cal = Calendar.getInstance();
									cal.setTimeInMillis(loadedEvent
											.getStartDate());
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									cal.set(Calendar.MILLISECOND, 0);

									Calendar weekBefore = Calendar
											.getInstance();
									weekBefore.setTimeInMillis(date
											.getTimeInMillis());
									weekBefore
											.set(Calendar.HOUR_OF_DAY, 0);
									weekBefore.set(Calendar.MINUTE, 0);
									weekBefore.set(Calendar.SECOND, 0);
									weekBefore.set(Calendar.MILLISECOND, 0);
									weekBefore.add(Calendar.DATE, -7);
									mIsFirstFlagTmp = false;
									while (cal.getTimeInMillis() < weekBefore
											.getTimeInMillis()) {
										if (!loadedEvent.getArrayExcept()
												.contains(
														cal.getTimeInMillis())
												&& mIsFirstFlag) {
											mIsFirstFlag = false;
											mIsFirstFlagTmp = false;
											break;
										}
										cal.get(Calendar.DATE);
										weekBefore.get(Calendar.DATE);
										cal.add(Calendar.DATE, 7);
									}
									first = true;
									// Counts earlier occurrences whose span may reach into this
									// month. numberDaysStartToEnd is the span plus one; if this
									// occurrence is nearer the start than that, only the weeks
									// since the start count, otherwise one extra week is added.
									// E.g. span 10 (value 11) with this occurrence 35 days after
									// start gives 11/7+1 = 2, covering 14 and 7 days back; 7 days
									// after start gives 7/7 = 1.
									int add = 0;
									int numberStartToCur = getNumDays(
											startCal.getTimeInMillis(),
											date.getTimeInMillis());
									int numberDaysStartToEnd = getNumDays(
											startCal.getTimeInMillis(),
											endDate.getTimeInMillis()) + 1;
									if (numberStartToCur < numberDaysStartToEnd) {
										numberDaysStartToEnd = numberStartToCur;
									} else {
										add = 1;
									}
									// Oldest first, so addFirstDays can give the first-occurrence
									// flag to the earliest qualifying one before later ones are
									// stored.
									for (int i = numberDaysStartToEnd / 7 + add; i > 0; i--) {
										addFirstDays(date, loadedEvent, days,
												Calendar.DATE, -i * 7,
												stopHere);
									}
								}
								// This occurrence is the first shown one only if it is not
								// excepted and no earlier occurrence took the flag.
								mIsFirstFlagTmp = false;
								if (!loadedEvent.getArrayExcept().contains(
										calStar.getTimeInMillis())
										&& mIsFirstFlag) {
									mIsFirstFlag = false;
									mIsFirstFlagTmp = true;
								}
								// Writes the occurrence date into the loaded event's tmp fields so
								// the copies made next carry it; put and addDaysShowed test
								// exceptions against that date. After the loop the loaded event
								// keeps the last date written.
								loadedEvent.setDayTmp(date
										.get(Calendar.DAY_OF_MONTH));
								loadedEvent.setMonthTmp(date
										.get(Calendar.MONTH));
								loadedEvent.setYearTmp(date.get(Calendar.YEAR));
								// A new Event per stored day, so entries in mMaps are separate
								// objects rather than the one loaded event.
								Event event = new Event();
								loadedEvent.copyObject(event);
								put(date.get(Calendar.DATE), event, stopHere);
								addDaysShowed(days, date.get(Calendar.DATE),
										event);
								// Stores this occurrence's trailing days that fall in the shown
								// month. Each copy keeps the occurrence's start date in its tmp
								// fields, so excepting that start date also hides these days.
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(date.getTimeInMillis());
								int numberDays = getNumDays(
										startCal.getTimeInMillis(),
										endDate.getTimeInMillis());
								for (int i = 1; i <= numberDays; i++) {
									cal.add(Calendar.DATE, 1);
									if (cal.get(Calendar.MONTH) == mCalendar
											.get(Calendar.MONTH)
											&& cal.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)) {
										Event eventTmp = new Event();
										loadedEvent.copyObject(eventTmp);
										put(cal.get(Calendar.DATE), eventTmp,
												stopHere);
										addDaysShowed(days,
												cal.get(Calendar.DATE),
												eventTmp);
									}
								}
							}
							date.add(Calendar.DATE, 7);
						}
						// No weekly occurrence began inside the shown month, and date sits one
						// week past the last one tried.
						if (!occurrenceInMonth) {
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							// The same first-flag test as inside the loop, applied at the cursor
							// before it steps back.
							mIsFirstFlagTmp = false;
							if (!loadedEvent.getArrayExcept()
									.contains(calStar.getTimeInMillis())
									&& mIsFirstFlag) {
								mIsFirstFlag = false;
								mIsFirstFlagTmp = true;
							}
							int numberDays = getNumDays(
									startCal.getTimeInMillis(),
									endDate.getTimeInMillis());
							// Back to the last occurrence tried. If it is within the end, its
							// trailing days that reach the shown month and lie after the event
							// start are stored. E.g. with repetition ending January 30, a January
							// 29 occurrence spanning 3 days and February shown, the loop stops at
							// February 5, steps back to January 29, and stores February 1 only.
							date.add(Calendar.DATE, -7);
							date.get(Calendar.DATE);
							date.get(Calendar.MONTH);
							if (date.getTimeInMillis() <= endRepeatDate
									.getTimeInMillis()) {
								Event event = new Event();
								loadedEvent.copyObject(event);
								event.setDayTmp(date
										.get(Calendar.DAY_OF_MONTH));
								event.setMonthTmp(date.get(Calendar.MONTH));
								event.setYearTmp(date.get(Calendar.YEAR));
								Calendar calBefore = Calendar.getInstance();
								calBefore.setTimeInMillis(date
										.getTimeInMillis());
								for (int i = 1; i <= numberDays; i++) {
									calBefore.add(Calendar.DATE, 1);
									if (calBefore.get(Calendar.MONTH) == mCalendar
											.get(Calendar.MONTH)
											&& calBefore.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)) {
										if (calBefore.getTimeInMillis() > loadedEvent
												.getStartDate()) {
											put(calBefore.get(Calendar.DATE),
													event, stopHere);
											addDaysShowed(days,
													calBefore.get(Calendar.DATE),
													event);
										}
									}
								}
							}
						}
					} else {
						// Weekly with no end: the same walk, look-back and storage without the end
						// bound, and without the tail for a month that had no occurrence.
						while (date.get(Calendar.MONTH) <= mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)) {
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							if (date.get(Calendar.MONTH) == mCalendar
									.get(Calendar.MONTH)) {
								// Same look-back and earlier-occurrence count as the bounded
								// weekly case.
								if (!first) {
									Calendar cal = Calendar.getInstance();
									cal.setTimeInMillis(loadedEvent
											.getStartDate());
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									cal.set(Calendar.MILLISECOND, 0);

									Calendar weekBefore = Calendar
											.getInstance();
									weekBefore.setTimeInMillis(date
											.getTimeInMillis());
									weekBefore
											.set(Calendar.HOUR_OF_DAY, 0);
									weekBefore.set(Calendar.MINUTE, 0);
									weekBefore.set(Calendar.SECOND, 0);
									weekBefore.set(Calendar.MILLISECOND, 0);
									weekBefore.add(Calendar.DATE, -7);
									mIsFirstFlagTmp = false;
									while (cal.getTimeInMillis() < weekBefore
											.getTimeInMillis()) {
										if (!loadedEvent.getArrayExcept()
												.contains(
														cal.getTimeInMillis())
												&& mIsFirstFlag) {
											mIsFirstFlag = false;
											mIsFirstFlagTmp = false;
											break;
										}
										cal.get(Calendar.DATE);
										weekBefore.get(Calendar.DATE);
										cal.add(Calendar.DATE, 7);
									}
									first = true;
									int add = 0;
									int numberStartToCur = getNumDays(
											startCal.getTimeInMillis(),
											date.getTimeInMillis());
									int numberDaysStartToEnd = getNumDays(
											startCal.getTimeInMillis(),
											endDate.getTimeInMillis()) + 1;
									if (numberStartToCur < numberDaysStartToEnd) {
										numberDaysStartToEnd = numberStartToCur;
									} else {
										add = 1;
									}
									for (int i = numberDaysStartToEnd / 7 + add; i > 0; i--) {
										addFirstDays(date, loadedEvent, days,
												Calendar.DATE, -i * 7,
												stopHere);
									}
								}
								mIsFirstFlagTmp = false;
								if (!loadedEvent.getArrayExcept().contains(
										calStar.getTimeInMillis())
										&& mIsFirstFlag) {
									mIsFirstFlag = false;
									mIsFirstFlagTmp = true;
								}
								loadedEvent.setDayTmp(date
										.get(Calendar.DAY_OF_MONTH));
								loadedEvent.setMonthTmp(date
										.get(Calendar.MONTH));
								loadedEvent.setYearTmp(date.get(Calendar.YEAR));
								Event event = new Event();
								loadedEvent.copyObject(event);
								put(date.get(Calendar.DATE), event, stopHere);
								addDaysShowed(days, date.get(Calendar.DATE),
										event);
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(date.getTimeInMillis());
								int numberDays = getNumDays(
										loadedEvent.getStartDate(),
										loadedEvent.getEndDate());
								for (int i = 1; i <= numberDays; i++) {
									cal.add(Calendar.DATE, 1);
									if (cal.get(Calendar.MONTH) == mCalendar
											.get(Calendar.MONTH)
											&& cal.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)) {
										Event eventTmp = new Event();
										loadedEvent.copyObject(eventTmp);
										put(cal.get(Calendar.DATE), eventTmp,
												stopHere);
										addDaysShowed(days,
												cal.get(Calendar.DATE),
												eventTmp);
									}
								}
							}
							date.add(Calendar.DATE, 7);
						}
					}
				} else if (loadedEvent.getRepeatType() == 3) {
					// Monthly: the cursor moves one day at a time, both to reach the shown year
					// and in the walk below.
					while (date.get(Calendar.YEAR) < mCalendar
							.get(Calendar.YEAR)) {
						date.add(Calendar.DATE, 1);
					}
					boolean first = false;
					if (loadedEvent.getEndDateRepeat() > 0) {
						boolean occurrenceInMonth = false;
						// Days are matched by day number only: an occurrence is a day in the shown
						// month whose day-of-month equals the start's, e.g. a start on the 15th
						// matches the 15th.
						while (date.get(Calendar.MONTH) <= mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)
								&& date.getTimeInMillis() <= endRepeatDate
										.getTimeInMillis()) {
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							if (date.get(Calendar.MONTH) == mCalendar
									.get(Calendar.MONTH)
									&& startCal.get(Calendar.DATE) == date
											.get(Calendar.DATE)) {
								occurrenceInMonth = true;
								if (!first) {
									// Look-back: walks monthly from the start to a month before
									// this occurrence. Any non-excepted earlier occurrence means
									// the first occurrence is not in this month.
									Calendar cal = Calendar.getInstance();
									cal.setTimeInMillis(loadedEvent
											.getStartDate());
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									cal.set(Calendar.MILLISECOND, 0);
									Calendar monthBefore = Calendar
											.getInstance();
									monthBefore.setTimeInMillis(date
											.getTimeInMillis());
									monthBefore.set(Calendar.HOUR_OF_DAY, 0);
									monthBefore.set(Calendar.MINUTE, 0);
									monthBefore.set(Calendar.SECOND, 0);
									monthBefore.set(Calendar.MILLISECOND, 0);
									monthBefore.add(Calendar.MONTH, -1);
									mIsFirstFlagTmp = false;
									while (cal.getTimeInMillis() < monthBefore
											.getTimeInMillis()) {
										if (!loadedEvent.getArrayExcept()
												.contains(
														cal.getTimeInMillis())
												&& mIsFirstFlag) {
											mIsFirstFlag = false;
											mIsFirstFlagTmp = false;
											break;
										}
										cal.add(Calendar.MONTH, 1);
									}
									first = true;
									// Counts earlier monthly occurrences whose span can reach this
									// one, stepping back a month while the gap is under the span
									// and not before the start. E.g. span 40, occurrence May 15,
									// start January 15: April 15 is 30 days back, so i is 1; March
									// 15 at 61 stops. If nothing counted but the step still lies
									// on or after the start, one is checked anyway: a 10-day span
									// gives i 1 for April 15.
									Calendar dateCur = Calendar.getInstance();
									dateCur.clear();
									dateCur.setTimeInMillis(date
											.getTimeInMillis());
									Calendar earlierDate = Calendar
											.getInstance();
									earlierDate.clear();
									earlierDate.setTimeInMillis(date
											.getTimeInMillis());
									int numberDaysStartToEnd = getNumDays(
											startCal.getTimeInMillis(),
											endDate.getTimeInMillis());
									boolean withinSpan = false;
									int i = 0;
									do {
										earlierDate.add(Calendar.MONTH, -1);
										int daysBack = getNumDays(earlierDate.getTimeInMillis(), dateCur.getTimeInMillis());
										if (daysBack < numberDaysStartToEnd
												&& earlierDate.getTimeInMillis() >= startCal.getTimeInMillis()) {
											i++;
											withinSpan = true;
										} else {
											withinSpan = false;
										}
									} while (withinSpan);
									if (i == 0
											&& earlierDate.getTimeInMillis() >= startCal
													.getTimeInMillis()) {
										i++;
									}
									// Each earlier occurrence, oldest first, adds its trailing
									// days in this month and may take the first flag.
									for (; i > 0; i--) {
										addFirstDays(date, loadedEvent, days,
												Calendar.MONTH, -i, stopHere);
									}
								}
								mIsFirstFlagTmp = false;
								if (!loadedEvent.getArrayExcept().contains(
										calStar.getTimeInMillis())
										&& mIsFirstFlag) {
									mIsFirstFlag = false;
									mIsFirstFlagTmp = true;
								}
								loadedEvent.setDayTmp(date
										.get(Calendar.DAY_OF_MONTH));
								loadedEvent.setMonthTmp(date
										.get(Calendar.MONTH));
								loadedEvent.setYearTmp(date.get(Calendar.YEAR));
								Event event = new Event();
								loadedEvent.copyObject(event);
								put(date.get(Calendar.DATE), event, stopHere);
								addDaysShowed(days, date.get(Calendar.DATE),
										event);
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(date.getTimeInMillis());
								int numberDays = getNumDays(
										startCal.getTimeInMillis(),
										endDate.getTimeInMillis());
								for (int i = 1; i <= numberDays; i++) {
									cal.add(Calendar.DATE, 1);
									if (cal.get(Calendar.MONTH) == mCalendar
											.get(Calendar.MONTH)
											&& cal.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)) {
										Event eventTmp = new Event();
										loadedEvent.copyObject(eventTmp);
										put(cal.get(Calendar.DATE), eventTmp,
												stopHere);
										addDaysShowed(days,
												cal.get(Calendar.DATE),
												eventTmp);
									}
								}
							}
							// Next day rather than next month, because occurrences are found by
							// day-number match.
							date.add(Calendar.DATE, 1);
						}
						// Tail for a month with no matching day: step back a month from where the
						// walk stopped and store that occurrence's trailing days in the shown
						// month, as in the weekly tail.
						if (!occurrenceInMonth) {
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							mIsFirstFlagTmp = false;
							if (!loadedEvent.getArrayExcept()
									.contains(calStar.getTimeInMillis())
									&& mIsFirstFlag) {
								mIsFirstFlag = false;
								mIsFirstFlagTmp = true;
							}
							int numberDays = getNumDays(
									startCal.getTimeInMillis(),
									endDate.getTimeInMillis());
							date.add(Calendar.MONTH, -1);
							if (date.getTimeInMillis() <= endRepeatDate
									.getTimeInMillis()) {
								Event event = new Event();
								loadedEvent.copyObject(event);
								event.setDayTmp(date
										.get(Calendar.DAY_OF_MONTH));
								event.setMonthTmp(date.get(Calendar.MONTH));
								event.setYearTmp(date.get(Calendar.YEAR));
								Calendar calBefore = Calendar.getInstance();
								calBefore.setTimeInMillis(date
										.getTimeInMillis());
								for (int i = 1; i <= numberDays; i++) {
									calBefore.add(Calendar.DATE, 1);
									if (calBefore.get(Calendar.MONTH) == mCalendar
											.get(Calendar.MONTH)
											&& calBefore.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)) {
										if (calBefore.getTimeInMillis() > loadedEvent
												.getStartDate()) {
											put(calBefore.get(Calendar.DATE),
													event, stopHere);
											addDaysShowed(days,
													calBefore.get(Calendar.DATE),
													event);
										}
									}
								}
							}
						}
					} else {
						// Monthly with no end: the same day-by-day walk, look-back and storage,
						// without the end bound or the tail.
						while (date.get(Calendar.MONTH) <= mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)) {
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							if (date.get(Calendar.MONTH) == mCalendar
									.get(Calendar.MONTH)
									&& startCal.get(Calendar.DATE) == date
											.get(Calendar.DATE)) {
								if (!first) {
									Calendar cal = Calendar.getInstance();
									cal.setTimeInMillis(loadedEvent
											.getStartDate());
									cal.set(Calendar.HOUR_OF_DAY, 0);
									cal.set(Calendar.MINUTE, 0);
									cal.set(Calendar.SECOND, 0);
									cal.set(Calendar.MILLISECOND, 0);
									Calendar monthBefore = Calendar
											.getInstance();
									monthBefore.setTimeInMillis(date
											.getTimeInMillis());
									monthBefore.set(Calendar.HOUR_OF_DAY, 0);
									monthBefore.set(Calendar.MINUTE, 0);
									monthBefore.set(Calendar.SECOND, 0);
									monthBefore.set(Calendar.MILLISECOND, 0);
									monthBefore.add(Calendar.MONTH, -1);
									mIsFirstFlagTmp = false;
									while (cal.getTimeInMillis() < monthBefore
											.getTimeInMillis()) {
										if (!loadedEvent.getArrayExcept()
												.contains(
														cal.getTimeInMillis())
												&& mIsFirstFlag) {
											mIsFirstFlag = false;
											mIsFirstFlagTmp = false;
											break;
										}
										cal.add(Calendar.MONTH, 1);
									}
									first = true;
									Calendar dateCur = Calendar.getInstance();
									dateCur.clear();
									dateCur.setTimeInMillis(date
											.getTimeInMillis());
									Calendar earlierDate = Calendar
											.getInstance();
									earlierDate.clear();
									earlierDate.setTimeInMillis(date
											.getTimeInMillis());
									int numberDaysStartToEnd = getNumDays(
											startCal.getTimeInMillis(),
											endDate.getTimeInMillis());
									boolean withinSpan = false;
									int i = 0;
									do {
										earlierDate.add(Calendar.MONTH, -1);
										int daysBack = getNumDays(earlierDate.getTimeInMillis(), dateCur.getTimeInMillis());
										if (daysBack < numberDaysStartToEnd
												&& earlierDate.getTimeInMillis() >= startCal.getTimeInMillis()) {
											i++;
											withinSpan = true;
										} else {
											withinSpan = false;
										}
									} while (withinSpan);
									if (i == 0
											&& earlierDate.getTimeInMillis() >= startCal
													.getTimeInMillis()) {
										i++;
									}
									for (; i > 0; i--) {
										addFirstDays(date, loadedEvent, days,
												Calendar.MONTH, -i, stopHere);
									}

								}
								mIsFirstFlagTmp = false;
								if (!loadedEvent.getArrayExcept().contains(
										calStar.getTimeInMillis())
										&& mIsFirstFlag) {
									mIsFirstFlag = false;
									mIsFirstFlagTmp = true;
								}
								loadedEvent.setDayTmp(date
										.get(Calendar.DAY_OF_MONTH));
								loadedEvent.setMonthTmp(date
										.get(Calendar.MONTH));
								loadedEvent.setYearTmp(date.get(Calendar.YEAR));
								Event event = new Event();
								loadedEvent.copyObject(event);
								put(date.get(Calendar.DATE), event, stopHere);
								addDaysShowed(days, date.get(Calendar.DATE),
										event);
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(date.getTimeInMillis());
								int numberDays = getNumDays(
										startCal.getTimeInMillis(),
										endDate.getTimeInMillis());
								for (int i = 1; i <= numberDays; i++) {
									cal.add(Calendar.DATE, 1);
									if (cal.get(Calendar.MONTH) == mCalendar
											.get(Calendar.MONTH)
											&& cal.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)) {
										Event eventTmp = new Event();
										loadedEvent.copyObject(eventTmp);
										put(cal.get(Calendar.DATE), eventTmp,
												stopHere);
										addDaysShowed(days,
												cal.get(Calendar.DATE),
												eventTmp);
									}
								}
							}
							date.add(Calendar.DATE, 1);
						}

					}
				} else {// Annually
					// Yearly: step whole years so the cursor lands on the start's month and day in
					// the shown year, or stays on the start if that is later.
					while (date.get(Calendar.YEAR) < mCalendar
							.get(Calendar.YEAR)) {
						date.add(Calendar.YEAR, 1);
					}
					boolean first = false;
					// With an end date, three cases follow: the occurrence falls in the shown
					// month, earlier in the shown year, or neither.
					if (loadedEvent.getEndDateRepeat() > 0) {
						// Case one: the shown month is the start's month in the shown year.
						if (startCal.get(Calendar.MONTH) == mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)) {
							if (!first) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(loadedEvent.getStartDate());
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								Calendar yearBefore = Calendar.getInstance();
								yearBefore.setTimeInMillis(date
										.getTimeInMillis());
								yearBefore.set(Calendar.HOUR_OF_DAY, 0);
								yearBefore.set(Calendar.MINUTE, 0);
								yearBefore.set(Calendar.SECOND, 0);
								yearBefore.set(Calendar.MILLISECOND, 0);
								yearBefore.add(Calendar.YEAR, -1);
								mIsFirstFlagTmp = false;
								while (cal.getTimeInMillis() < yearBefore
										.getTimeInMillis()) {
									if (!loadedEvent.getArrayExcept()
											.contains(cal.getTimeInMillis())
											&& mIsFirstFlag) {
										mIsFirstFlag = false;
										mIsFirstFlagTmp = false;
										break;
									}
									cal.get(Calendar.DATE);
									cal.add(Calendar.YEAR, 1);
								}
								// repeatYears estimates how many years the repetition lasts, e.g.
								// 800 days from start to end gives 800/365 + 1 = 3. The
								// earlier-year count below runs only while the cursor year is
								// within that many years of the start year.
								int repeatYears = getNumDays(
										startCal.getTimeInMillis(),
										endRepeatDate.getTimeInMillis()) / 365 + 1;
								Calendar startEndCal = Calendar.getInstance();
								startEndCal.setTimeInMillis(startCal
										.getTimeInMillis());
								startEndCal.add(Calendar.YEAR, repeatYears);
								if (date.get(Calendar.YEAR) <= startEndCal
										.get(Calendar.YEAR)) {

									Calendar dateCur = Calendar.getInstance();
									dateCur.clear();
									dateCur.setTimeInMillis(date
											.getTimeInMillis());
									Calendar earlierDate = Calendar
											.getInstance();
									earlierDate.clear();
									earlierDate.setTimeInMillis(date
											.getTimeInMillis());
									// Same count as in the monthly case, stepping a year at a
									// time. Earlier yearly occurrences less than one span back and
									// not before the start go to addFirstDays.
									int numberDaysStartToEnd = getNumDays(
											startCal.getTimeInMillis(),
											endDate.getTimeInMillis());
									boolean withinSpan = false;
									int i = 0;
									do {
										earlierDate.add(Calendar.YEAR, -1);
										int daysBack = getNumDays(earlierDate.getTimeInMillis(), dateCur.getTimeInMillis());
										if (daysBack < numberDaysStartToEnd
												&& earlierDate.getTimeInMillis() >= startCal.getTimeInMillis()) {
											i++;
											withinSpan = true;
										} else {
											withinSpan = false;
										}
									} while (withinSpan);
									if (i == 0
											&& earlierDate.getTimeInMillis() >= startCal
													.getTimeInMillis()) {
										i++;
									}
									for (; i > 0; i--) {
										addFirstDays(date, loadedEvent, days,
												Calendar.YEAR, -i, stopHere);
									}
								}
							}
							// First-flag test for this year's occurrence.
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							mIsFirstFlagTmp = false;
							if (!loadedEvent.getArrayExcept().contains(
									calStar.getTimeInMillis())
									&& mIsFirstFlag) {
								mIsFirstFlag = false;
								mIsFirstFlagTmp = true;
							}
							// The occurrence and its trailing days are stored only if the
							// repetition has not ended by this year.
							if (date.getTimeInMillis() <= endRepeatDate
									.getTimeInMillis()) {
								loadedEvent.setDayTmp(date
										.get(Calendar.DAY_OF_MONTH));
								loadedEvent.setMonthTmp(date
										.get(Calendar.MONTH));
								loadedEvent.setYearTmp(date.get(Calendar.YEAR));
								Event event = new Event();
								loadedEvent.copyObject(event);
								put(date.get(Calendar.DATE), event, stopHere);
								addDaysShowed(days, date.get(Calendar.DATE),
										event);
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(date.getTimeInMillis());
								int numberDays = getNumDays(
										startCal.getTimeInMillis(),
										endDate.getTimeInMillis());
								// Trailing days of this year's occurrence that fall in the shown
								// month each get their own copy.
								for (int i = 1; i <= numberDays; i++) {
									cal.add(Calendar.DATE, 1);
									if (cal.get(Calendar.MONTH) == mCalendar
											.get(Calendar.MONTH)
											&& cal.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)
											&& cal.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)) {
										Event eventTmp = new Event();
										loadedEvent.copyObject(eventTmp);
										put(cal.get(Calendar.DATE), eventTmp,
												stopHere);
										addDaysShowed(days,
												cal.get(Calendar.DATE),
												eventTmp);
									}
								}
							}
						} else if (date.get(Calendar.MONTH) <= mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)) {
							// Case two: this year's occurrence is in an earlier month of the shown
							// year. After the same look-back as case one, only its trailing days
							// that spill into the shown month are stored.
							if (!first) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(loadedEvent.getStartDate());
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								Calendar yearBefore = Calendar.getInstance();
								yearBefore.setTimeInMillis(date
										.getTimeInMillis());
								yearBefore.set(Calendar.HOUR_OF_DAY, 0);
								yearBefore.set(Calendar.MINUTE, 0);
								yearBefore.set(Calendar.SECOND, 0);
								yearBefore.set(Calendar.MILLISECOND, 0);
								yearBefore.add(Calendar.YEAR, -1);
								mIsFirstFlagTmp = false;
								while (cal.getTimeInMillis() < yearBefore
										.getTimeInMillis()) {
									if (!loadedEvent.getArrayExcept()
											.contains(cal.getTimeInMillis())
											&& mIsFirstFlag) {
										mIsFirstFlag = false;
										mIsFirstFlagTmp = false;
										break;
									}
									cal.get(Calendar.DATE);
									cal.add(Calendar.YEAR, 1);
								}
								int repeatYears = getNumDays(
										startCal.getTimeInMillis(),
										endRepeatDate.getTimeInMillis()) / 365 + 1;
								Calendar startEndCal = Calendar.getInstance();
								startEndCal.setTimeInMillis(startCal
										.getTimeInMillis());
								startEndCal.add(Calendar.YEAR, repeatYears);
								if (date.get(Calendar.YEAR) <= startEndCal
										.get(Calendar.YEAR)) {

									Calendar dateCur = Calendar.getInstance();
									dateCur.clear();
									dateCur.setTimeInMillis(date
											.getTimeInMillis());
									Calendar earlierDate = Calendar
											.getInstance();
									earlierDate.clear();
									earlierDate.setTimeInMillis(date
											.getTimeInMillis());
									int numberDaysStartToEnd = getNumDays(
											startCal.getTimeInMillis(),
											endDate.getTimeInMillis());
									boolean withinSpan = false;
									int i = 0;
									do {
										earlierDate.add(Calendar.YEAR, -1);
										int daysBack = getNumDays(earlierDate.getTimeInMillis(), dateCur.getTimeInMillis());
										if (daysBack < numberDaysStartToEnd
												&& earlierDate.getTimeInMillis() >= startCal.getTimeInMillis()) {
											i++;
											withinSpan = true;
										} else {
											withinSpan = false;
										}
									} while (withinSpan);
									if (i == 0
											&& earlierDate.getTimeInMillis() >= startCal
													.getTimeInMillis()) {
										i++;
									}
									for (; i > 0; i--) {
										addFirstDays(date, loadedEvent, days,
												Calendar.YEAR, -i, stopHere);
									}
								}
							}
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							mIsFirstFlagTmp = false;
							if (!loadedEvent.getArrayExcept().contains(
									calStar.getTimeInMillis())
									&& mIsFirstFlag) {
								mIsFirstFlag = false;
								mIsFirstFlagTmp = true;
							}
							// Within the end, the trailing days are stored; the occurrence day
							// itself lies outside the shown month and is not stored.
							if (date.getTimeInMillis() <= endRepeatDate
									.getTimeInMillis()) {
								loadedEvent.setDayTmp(date
										.get(Calendar.DAY_OF_MONTH));
								loadedEvent.setMonthTmp(date
										.get(Calendar.MONTH));
								loadedEvent.setYearTmp(date.get(Calendar.YEAR));
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(date.getTimeInMillis());
								int numberDays = getNumDays(
										startCal.getTimeInMillis(),
										endDate.getTimeInMillis());
								for (int i = 1; i <= numberDays; i++) {
									cal.add(Calendar.DATE, 1);
									if (cal.get(Calendar.MONTH) == mCalendar
											.get(Calendar.MONTH)
											&& cal.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)
											&& cal.get(Calendar.YEAR) == mCalendar
													.get(Calendar.YEAR)) {

										Event eventTmp = new Event();
										loadedEvent.copyObject(eventTmp);
										put(cal.get(Calendar.DATE), eventTmp,
												stopHere);
										addDaysShowed(days,
												cal.get(Calendar.DATE),
												eventTmp);
									}
								}
							}
						} else {
							// Case three: the occurrence is later in the year or in another year,
							// so only earlier years can reach the shown month, e.g. a December 30
							// occurrence with a 5-day span shows January 1 to 4 through
							// addFirstDays.
							if (!first) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(loadedEvent.getStartDate());
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								Calendar yearBefore = Calendar.getInstance();
								yearBefore.setTimeInMillis(date
										.getTimeInMillis());
								yearBefore.set(Calendar.HOUR_OF_DAY, 0);
								yearBefore.set(Calendar.MINUTE, 0);
								yearBefore.set(Calendar.SECOND, 0);
								yearBefore.set(Calendar.MILLISECOND, 0);
								yearBefore.add(Calendar.YEAR, -1);
								mIsFirstFlagTmp = false;
								while (cal.getTimeInMillis() < yearBefore
										.getTimeInMillis()) {
									if (!loadedEvent.getArrayExcept()
											.contains(cal.getTimeInMillis())
											&& mIsFirstFlag) {
										mIsFirstFlag = false;
										mIsFirstFlagTmp = false;
										break;
									}
									cal.get(Calendar.DATE);
									cal.add(Calendar.YEAR, 1);
								}
								int repeatYears = getNumDays(
										startCal.getTimeInMillis(),
										endRepeatDate.getTimeInMillis()) / 365 + 1;
								Calendar startEndCal = Calendar.getInstance();
								startEndCal.setTimeInMillis(startCal
										.getTimeInMillis());
								startEndCal.add(Calendar.YEAR, repeatYears);
								if (date.get(Calendar.YEAR) <= startEndCal
										.get(Calendar.YEAR)) {

									Calendar dateCur = Calendar.getInstance();
									dateCur.clear();
									dateCur.setTimeInMillis(date
											.getTimeInMillis());
									Calendar earlierDate = Calendar
											.getInstance();
									earlierDate.clear();
									earlierDate.setTimeInMillis(date
											.getTimeInMillis());
									int numberDaysStartToEnd = getNumDays(
											startCal.getTimeInMillis(),
											endDate.getTimeInMillis());
									boolean withinSpan = false;
									int i = 0;
									do {
										earlierDate.add(Calendar.YEAR, -1);
										int daysBack = getNumDays(earlierDate.getTimeInMillis(), dateCur.getTimeInMillis());
										if (daysBack < numberDaysStartToEnd
												&& earlierDate.getTimeInMillis() >= startCal.getTimeInMillis()) {
											i++;
											withinSpan = true;
										} else {
											withinSpan = false;
										}
									} while (withinSpan);
									if (i == 0
											&& earlierDate.getTimeInMillis() >= startCal
													.getTimeInMillis()) {
										i++;
									}
									for (; i > 0; i--) {
										addFirstDays(date, loadedEvent, days,
												Calendar.YEAR, -i, stopHere);
									}
								}
							}
						}
					} else {
						// No end date: the same three cases, with no end or year-count bound.
						if (date.get(Calendar.MONTH) == mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)) {
							if (!first) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(loadedEvent.getStartDate());
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								Calendar yearBefore = Calendar.getInstance();
								yearBefore.setTimeInMillis(date
										.getTimeInMillis());
								yearBefore.set(Calendar.HOUR_OF_DAY, 0);
								yearBefore.set(Calendar.MINUTE, 0);
								yearBefore.set(Calendar.SECOND, 0);
								yearBefore.set(Calendar.MILLISECOND, 0);
								yearBefore.add(Calendar.YEAR, -1);
								mIsFirstFlagTmp = false;
								while (cal.getTimeInMillis() < yearBefore
										.getTimeInMillis()) {
									if (!loadedEvent.getArrayExcept()
											.contains(cal.getTimeInMillis())
											&& mIsFirstFlag) {
										mIsFirstFlag = false;
										mIsFirstFlagTmp = false;
										break;
									}
									cal.get(Calendar.DATE);
									cal.add(Calendar.YEAR, 1);
								}
								Calendar dateCur = Calendar.getInstance();
								dateCur.clear();
								dateCur.setTimeInMillis(date
										.getTimeInMillis());
								Calendar earlierDate = Calendar.getInstance();
								earlierDate.clear();
								earlierDate.setTimeInMillis(date
										.getTimeInMillis());
								int numberDaysStartToEnd = getNumDays(
										startCal.getTimeInMillis(),
										endDate.getTimeInMillis());
								boolean withinSpan = false;
								int i = 0;
								do {
									earlierDate.add(Calendar.YEAR, -1);
									int daysBack = getNumDays(earlierDate.getTimeInMillis(), dateCur.getTimeInMillis());
									if (daysBack < numberDaysStartToEnd
											&& earlierDate.getTimeInMillis() >= startCal.getTimeInMillis()) {
										i++;
										withinSpan = true;
									} else {
										withinSpan = false;
									}
								} while (withinSpan);
								// If no earlier occurrence is within one span but the event
								// started in an earlier year, last year's occurrence is still
								// passed to addFirstDays.
								if (i == 0
										&& startCal.get(Calendar.YEAR) < date
												.get(Calendar.YEAR)) {
									i++;
								}
								for (; i > 0; i--) {
									addFirstDays(date, loadedEvent, days,
											Calendar.YEAR, -i, stopHere);
								}
							}
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							mIsFirstFlagTmp = false;
							if (!loadedEvent.getArrayExcept().contains(
									calStar.getTimeInMillis())
									&& mIsFirstFlag) {
								mIsFirstFlag = false;
								mIsFirstFlagTmp = true;
							}
							// Stored without an end check, since the repetition has no end.
							loadedEvent.setDayTmp(date
									.get(Calendar.DAY_OF_MONTH));
							loadedEvent.setMonthTmp(date.get(Calendar.MONTH));
							loadedEvent.setYearTmp(date.get(Calendar.YEAR));
							Event event = new Event();
							loadedEvent.copyObject(event);
							put(date.get(Calendar.DATE), event, stopHere);
							addDaysShowed(days, date.get(Calendar.DATE), event);
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(date.getTimeInMillis());
							int numberDays = getNumDays(
									startCal.getTimeInMillis(),
									endDate.getTimeInMillis());
							for (int i = 1; i <= numberDays; i++) {
								cal.add(Calendar.DATE, 1);
								if (cal.get(Calendar.MONTH) == mCalendar
										.get(Calendar.MONTH)
										&& cal.get(Calendar.YEAR) == mCalendar
												.get(Calendar.YEAR)
										&& cal.get(Calendar.YEAR) == mCalendar
												.get(Calendar.YEAR)) {
									Event eventTmp = new Event();
									loadedEvent.copyObject(eventTmp);
									put(cal.get(Calendar.DATE), eventTmp,
											stopHere);
									addDaysShowed(days,
											cal.get(Calendar.DATE), eventTmp);
								}
							}
						} else if (date.get(Calendar.MONTH) <= mCalendar
								.get(Calendar.MONTH)
								&& date.get(Calendar.YEAR) == mCalendar
										.get(Calendar.YEAR)) {
							// Case two without an end: look-back, then only trailing days in the
							// shown month.
							if (!first) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(loadedEvent.getStartDate());
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								Calendar yearBefore = Calendar.getInstance();
								yearBefore.setTimeInMillis(date
										.getTimeInMillis());
								yearBefore.set(Calendar.HOUR_OF_DAY, 0);
								yearBefore.set(Calendar.MINUTE, 0);
								yearBefore.set(Calendar.SECOND, 0);
								yearBefore.set(Calendar.MILLISECOND, 0);
								yearBefore.add(Calendar.YEAR, -1);
								mIsFirstFlagTmp = false;
								while (cal.getTimeInMillis() < yearBefore
										.getTimeInMillis()) {
									if (!loadedEvent.getArrayExcept()
											.contains(cal.getTimeInMillis())
											&& mIsFirstFlag) {
										mIsFirstFlag = false;
										mIsFirstFlagTmp = false;
										break;
									}
									cal.get(Calendar.DATE);
									cal.add(Calendar.YEAR, 1);
								}
								Calendar dateCur = Calendar.getInstance();
								dateCur.clear();
								dateCur.setTimeInMillis(date
										.getTimeInMillis());
								dateCur.get(Calendar.YEAR);
								dateCur.get(Calendar.MONTH);
								dateCur.get(Calendar.DATE);
								Calendar earlierDate = Calendar.getInstance();
								earlierDate.clear();
								earlierDate.setTimeInMillis(date
										.getTimeInMillis());
								int numberDaysStartToEnd = getNumDays(
										startCal.getTimeInMillis(),
										endDate.getTimeInMillis());
								boolean withinSpan = false;
								int i = 0;
								do {
									earlierDate.add(Calendar.YEAR, -1);
									int daysBack = getNumDays(earlierDate.getTimeInMillis(), dateCur.getTimeInMillis());
									if (daysBack < numberDaysStartToEnd
											&& earlierDate.getTimeInMillis() >= startCal.getTimeInMillis()) {
										i++;
										withinSpan = true;
									} else {
										withinSpan = false;
									}
								} while (withinSpan);
								if (i == 0
										&& earlierDate.getTimeInMillis() >= startCal
												.getTimeInMillis()) {
									i++;
								}
								for (; i > 0; i--) {
									addFirstDays(date, loadedEvent, days,
											Calendar.YEAR, -i, stopHere);
								}
							}
							Calendar calStar = Calendar.getInstance();
							calStar.setTimeInMillis(date.getTimeInMillis());
							calStar.set(Calendar.HOUR_OF_DAY, 0);
							calStar.set(Calendar.MINUTE, 0);
							calStar.set(Calendar.SECOND, 0);
							calStar.set(Calendar.MILLISECOND, 0);
							mIsFirstFlagTmp = false;
							if (!loadedEvent.getArrayExcept().contains(
									calStar.getTimeInMillis())
									&& mIsFirstFlag) {
								mIsFirstFlag = false;
								mIsFirstFlagTmp = true;
							}
							loadedEvent.setDayTmp(date
									.get(Calendar.DAY_OF_MONTH));
							loadedEvent.setMonthTmp(date.get(Calendar.MONTH));
							loadedEvent.setYearTmp(date.get(Calendar.YEAR));
							// The occurrence lies in an earlier month, so only its trailing days
							// that land in the shown month are stored.
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(date.getTimeInMillis());
							int numberDays = getNumDays(
									startCal.getTimeInMillis(),
									endDate.getTimeInMillis());
							for (int i = 1; i <= numberDays; i++) {
								cal.add(Calendar.DATE, 1);
								if (cal.get(Calendar.MONTH) == mCalendar
										.get(Calendar.MONTH)
										&& cal.get(Calendar.YEAR) == mCalendar
												.get(Calendar.YEAR)
										&& cal.get(Calendar.YEAR) == mCalendar
												.get(Calendar.YEAR)) {
									Event eventTmp = new Event();
									loadedEvent.copyObject(eventTmp);
									put(cal.get(Calendar.DATE), eventTmp,
											stopHere);
									addDaysShowed(days,
											cal.get(Calendar.DATE), eventTmp);
								}
							}
						} else {
							// Case three without an end: only earlier years' occurrences can reach
							// the shown month.
							if (!first) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(loadedEvent.getStartDate());
								cal.set(Calendar.HOUR_OF_DAY, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								Calendar yearBefore = Calendar.getInstance();
								yearBefore.setTimeInMillis(date
										.getTimeInMillis());
								yearBefore.set(Calendar.HOUR_OF_DAY, 0);
								yearBefore.set(Calendar.MINUTE, 0);
								yearBefore.set(Calendar.SECOND, 0);
								yearBefore.set(Calendar.MILLISECOND, 0);
								yearBefore.add(Calendar.YEAR, -1);
								mIsFirstFlagTmp = false;
								while (cal.getTimeInMillis() < yearBefore
										.getTimeInMillis()) {
									if (!loadedEvent.getArrayExcept()
											.contains(cal.getTimeInMillis())
											&& mIsFirstFlag) {
										mIsFirstFlag = false;
										mIsFirstFlagTmp = false;
										break;
									}
									cal.get(Calendar.DATE);
									cal.add(Calendar.YEAR, 1);
								}
								Calendar dateCur = Calendar.getInstance();
								dateCur.clear();
								dateCur.setTimeInMillis(date
										.getTimeInMillis());
								dateCur.get(Calendar.YEAR);
								dateCur.get(Calendar.MONTH);
								dateCur.get(Calendar.DATE);
								Calendar earlierDate = Calendar.getInstance();
								earlierDate.clear();
								earlierDate.setTimeInMillis(date
										.getTimeInMillis());
								int numberDaysStartToEnd = getNumDays(
										startCal.getTimeInMillis(),
										endDate.getTimeInMillis());
								boolean withinSpan = false;
								int i = 0;
								do {
									earlierDate.add(Calendar.YEAR, -1);
									int daysBack = getNumDays(earlierDate.getTimeInMillis(), dateCur.getTimeInMillis());
									if (daysBack < numberDaysStartToEnd
											&& earlierDate.getTimeInMillis() >= startCal.getTimeInMillis()) {
										i++;
										withinSpan = true;
									} else {
										withinSpan = false;
									}
								} while (withinSpan);
								if (i == 0
										&& earlierDate.getTimeInMillis() >= startCal
												.getTimeInMillis()) {
									i++;
								}
								for (; i > 0; i--) {
									addFirstDays(date, loadedEvent, days,
											Calendar.YEAR, -i, stopHere);
								}
							}
						}
					}
				}
			}
		}
		return days;
	}

	/**
	 * Takes the occurrence at date, shifted by subDate units of typeSub (e.g. Calendar.DATE with
	 * -14 for two weeks back), and stores the following days up to the event's span that lie in
	 * the shown month and after the event start. The earlier occurrence itself is never stored, as
	 * the loop starts a day after it. E.g. shown March, occurrence March 3, subDate -7, 8-day
	 * span: February 25 to March 4 are tried and March 1 to 4 stored.
	 */
	public void addFirstDays(Calendar date, Event loadedEvent,
			LinkedHashMap<Integer, Boolean> days, int typeSub, int subDate,
			boolean stopHere) {
		Calendar checkDay = Calendar.getInstance();
		checkDay.clear();
		checkDay.setTimeInMillis(date.getTimeInMillis());
		checkDay.add(typeSub, subDate);
		Calendar calStar = Calendar.getInstance();
		calStar.setTimeInMillis(checkDay.getTimeInMillis());
		calStar.set(Calendar.HOUR_OF_DAY, 0);
		calStar.set(Calendar.MINUTE, 0);
		calStar.set(Calendar.SECOND, 0);
		calStar.set(Calendar.MILLISECOND, 0);
		Calendar calEvent = Calendar.getInstance();
		calEvent.setTimeInMillis(loadedEvent.getStartDate());
		calEvent.set(Calendar.HOUR_OF_DAY, 0);
		calEvent.set(Calendar.MINUTE, 0);
		calEvent.set(Calendar.SECOND, 0);
		calEvent.set(Calendar.MILLISECOND, 0);
		// The earlier occurrence takes the first flag only if it is not excepted, not before the
		// event's start day, and no earlier one took it; mIsFirstFlagTmp then stays set for the
		// put calls below.
		mIsFirstFlagTmp = false;
		if (!loadedEvent.getArrayExcept().contains(calStar.getTimeInMillis())) {
			if (calEvent.getTimeInMillis() <= calStar.getTimeInMillis()) {
				if (mIsFirstFlag) {
					mIsFirstFlag = false;
					mIsFirstFlagTmp = true;
				}
			}
		}
		int numberDays = getNumDays(loadedEvent.getStartDate(), loadedEvent.getEndDate());
		checkDay.add(Calendar.DATE, numberDays);
		Calendar calDay = Calendar.getInstance();
		calDay.clear();
		calDay.setTimeInMillis(date.getTimeInMillis());
		calDay.add(typeSub, subDate);
		Calendar calBefore = Calendar.getInstance();
		calBefore.setTimeInMillis(date.getTimeInMillis());
		calBefore.add(typeSub, subDate);
		int numberDaysFirst = getNumDays(loadedEvent.getStartDate(),
				loadedEvent.getEndDate());
		// One copy dated to the earlier occurrence is shared by every day stored here; its tmp
		// date drives the exception check in put and addDaysShowed.
		Event event = new Event();
		loadedEvent.copyObject(event);
		event.setDayTmp(calDay.get(Calendar.DATE));
		event.setMonthTmp(calDay.get(Calendar.MONTH));
		event.setYearTmp(calDay.get(Calendar.YEAR));
		for (int i = 1; i <= numberDaysFirst; i++) {
			calBefore.add(Calendar.DATE, 1);
			if (calBefore.get(Calendar.MONTH) == mCalendar
					.get(Calendar.MONTH)
					&& calBefore.get(Calendar.YEAR) == mCalendar
							.get(Calendar.YEAR)) {
				// Compared with the raw start timestamp, so the start day and anything before it
				// are skipped when the shifted occurrence reaches back before the event began.
				if (calBefore.getTimeInMillis() > loadedEvent.getStartDate()) {
					put(calBefore.get(Calendar.DATE), event, stopHere);
					addDaysShowed(days, calBefore.get(Calendar.DATE), event);
				}
			}
		}
	}

	/**
	 * Get num days period
	 * 
	 * @param firstDate
	 *            long
	 * @param secondDate
	 *            long
	 * @return num days period of first Date and second Date
	 */
	public int getNumDays(long firstDate, long secondDate) {
		// Counts whole days between two timestamps. Both are trimmed the same way, their
		// difference is divided by the millis in a day and rounded, so a day made 23 or 25 hours
		// long by a daylight-saving switch counts as one. E.g. two midnights 3 days apart give 3,
		// and a second date before the first gives a negative count.
		final float MILLIS_PER_DAY = 24 * 60 * 60 * 1000F;
		Calendar first = Calendar.getInstance();
		first.clear();
		first.setTimeInMillis(firstDate);

		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);

		Calendar second = Calendar.getInstance();
		second.clear();
		second.setTimeInMillis(secondDate);

		second.set(Calendar.HOUR_OF_DAY, 0);
		second.set(Calendar.MINUTE, 0);
		second.set(Calendar.SECOND, 0);
		second.set(Calendar.MILLISECOND, 0);

		long diff = second.getTimeInMillis() - first.getTimeInMillis();
		float dayCount = diff / (MILLIS_PER_DAY);
		return Math.round(dayCount);
	}

	/**
	 * Put data to maps
	 * 
	 * @param date
	 * @param event
	 * @param stopHere
	 */
	public void put(int date, Event event, boolean stopHere) {
		// When stopHere is true, nothing is stored.
		if (!stopHere) {
			// The occurrence date from the event's tmp fields, at midnight, is used for the
			// exception test. The map key is the date argument, which for trailing days differs
			// from this occurrence date.
			Calendar calStar = Calendar.getInstance();
			calStar.set(Calendar.YEAR, event.getYearTmp());
			calStar.set(Calendar.MONTH, event.getMonthTmp());
			calStar.set(Calendar.DATE, event.getDayTmp());
			calStar.set(Calendar.HOUR_OF_DAY, 0);
			calStar.set(Calendar.MINUTE, 0);
			calStar.set(Calendar.SECOND, 0);
			calStar.set(Calendar.MILLISECOND, 0);

			// The flag is stamped even when the day is then skipped as excepted.
			event.setFirstFlag(mIsFirstFlagTmp);
			if (!event.getArrayExcept().contains(calStar.getTimeInMillis())) {
				// Lists are created on first use, so a key exists only for days with at least one
				// stored event, which onItemClick relies on.
				if (!mMaps.containsKey(date)) {
					mMaps.put(date, new ArrayList<Event>());
					Log.d("MEN", date + "");
				}
				List<Event> events = mMaps.get(date);
				events.add(event);
			}
		}
	}

	/**
	 * Builds mMaps for the shown month off the UI thread from the list given to execute, returning
	 * buildMonth's day flags.
	 */
	private class TaskGetData extends
			AsyncTask<List<Event>, Void, LinkedHashMap<Integer, Boolean>> {

		/**
		 * Read once when doInBackground starts and passed to buildMonth by value.
		 */
		boolean stopHere;

		public void stopHere(boolean stop) {
			this.stopHere = stop;
		}

		@Override
		protected LinkedHashMap<Integer, Boolean> doInBackground(
				List<Event>... params) {
			// Runs on a worker thread, writing mMaps and reading mCalendar, while mIsButtonNextPre
			// keeps the month buttons from changing mCalendar.
			return buildMonth(params[0], stopHere);
		}

		@Override
		protected void onPostExecute(LinkedHashMap<Integer, Boolean> result) {
			// A new adapter for the month now in mCalendar. The spinner is hidden and the buttons
			// re-enabled either way.
			if (result != null) {
				mDayAdapter = new CalendarAdapter(CalendarActivity.this,
						mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.YEAR), mMaps);
				mGridView.setAdapter(mDayAdapter);
			}
			mProgressBar.setVisibility(View.GONE);
			mIsButtonNextPre = true;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the worker starts: it disables the month buttons, shows
			// the spinner and gives put a fresh empty map so no entries from the previous month
			// remain.
			mIsButtonNextPre = false;
			mProgressBar.setVisibility(View.VISIBLE);
			mMaps = new LinkedHashMap<Integer, List<Event>>();
			super.onPreExecute();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Replaces the action bar's title and icon with a custom view whose icon closes the
		// activity; returning true lets the menu show.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f25d62")));
		TextView txt = (TextView) view.findViewById(R.id.tv_title);
		txt.setText(getString(R.string.txt_calendar));
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_calendar_nav));
		ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The home item also closes the activity.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * load data from db
	 */
	private class TaskGetAllData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Database read on a worker thread; the result replaces mEvents wholesale.
			CalendarTableAdapter table = CalendarTableAdapter
					.getInstance(CalendarActivity.this);
			mEvents = table.getAll();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Back on the UI thread, the shown month is rebuilt from the new list, and any build
			// already running is cancelled there.
			reloadCalendar();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with EDIT set to true reloads from the database. Cancelled results and
		// results without extras leave the grid as it is.
		if (requestCode == RQ_LIST_CALENDAR && resultCode == RESULT_OK && data != null) {
			if (data.getBooleanExtra("EDIT", false)) {
				loadData();
			}

		}
	}

}
