/*
 * The events of one day, opened by CalendarActivity with the day's events ("CALENDAR",
 * ArrayEventSerializable) and the day ("DATE", MyDate, 0-based month). Each row is shifted to the
 * occurrence the day shows (its tmp date), keeping the series' own start in the parents. Tapping a
 * row shows it in AddCalendarActivity (DETAIL_CALENDAR), the add button adds one on this day
 * (ADD_CALENDAR_FROM_LIST), and a long press deletes it: a single event at once, a repeating one as
 * the whole series, this and the following occurrences, or only this one. Whenever something
 * changed the result carries EDIT = true, and the month reloads.
 */
package com.daltezo.hurtlocker.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.BaseActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.adapters.ListCalendarAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.CalendarTableAdapter;
import com.daltezo.hurtlocker.objects.ArrayEventSerializable;

import java.util.ArrayList;
import java.util.Calendar;

public class ListCalendarActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	/**
	 * Delete modes, the positions of R.array.arr_change_calendar.
	 */
	public static final int DELETE_ALL = 0;
	public static final int DELETE_FOLLOWING = 1;
	public static final int DELETE_ONLY_THIS = 2;

	private int RQ_EVENT = 2346;
	private ListView mListView;
	private TextView mTvNoEvent;
	private Button mBtnAddEvent;
	private ListCalendarAdapter mAdapter;
	private ArrayList<Event> mEvents;
	private MyDate mDate;
	private int mWhichDelete;

	@Override
	public int setLayout() {
		return R.layout.activity_list_calendar;
	}

	@Override
	public void initComponents() {
		mDate = (MyDate) getIntent().getSerializableExtra("DATE");
		ArrayEventSerializable array = (ArrayEventSerializable) getIntent().getSerializableExtra("CALENDAR");
		mEvents = new ArrayList<Event>();
		if (array != null) {
			for (Event event : array.getArray()) {
				Event occurrence = new Event();
				event.copyObject(occurrence);
				shiftToOccurrence(occurrence);
				mEvents.add(occurrence);
			}
		}

		mListView = (ListView) findViewById(R.id.lv_calendar);
		mTvNoEvent = (TextView) findViewById(R.id.tv_no_event);
		mBtnAddEvent = (Button) findViewById(R.id.btn_add_event);
		mAdapter = new ListCalendarAdapter(this, mEvents);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mTvNoEvent);
	}

	@Override
	public void addListeners() {
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mBtnAddEvent.setOnClickListener(this);
	}

	/**
	 * Moves start and end onto the occurrence named by the tmp date (set for repeating events by
	 * the month build), keeping the clock times and the span. An event without a tmp date is its
	 * own only occurrence.
	 */
	private void shiftToOccurrence(Event event) {
		if (event.getRepeatType() == 0 || event.getYearTmp() == 0) {
			return;
		}
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(event.getStartDate());
		Calendar occurrence = Calendar.getInstance();
		occurrence.setTimeInMillis(event.getStartDate());
		occurrence.set(event.getYearTmp(), event.getMonthTmp(), event.getDayTmp());
		int days = Math.round((occurrence.getTimeInMillis() - start.getTimeInMillis()) / (24 * 60 * 60 * 1000F));
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(event.getEndDate());
		end.add(Calendar.DATE, days);
		event.setStartDate(occurrence.getTimeInMillis());
		event.setEndDate(end.getTimeInMillis());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, AddCalendarActivity.class);
		i.putExtra("TYPE", AddCalendarActivity.DETAIL_CALENDAR);
		i.putExtra("EVENT", mEvents.get(position));
		i.putExtra("DATE", mDate);
		startActivityForResult(i, RQ_EVENT);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showDialogDelete(mEvents.get(position));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_event:
			Intent i = new Intent(this, AddCalendarActivity.class);
			i.putExtra("TYPE", AddCalendarActivity.ADD_CALENDAR_FROM_LIST);
			i.putExtra("DATE", mDate);
			startActivityForResult(i, RQ_EVENT);
			break;
		default:
			break;
		}
	}

	/**
	 * A single event asks for a confirmation; a repeating one for how much of the series goes.
	 */
	public void showDialogDelete(final Event event) {
		mWhichDelete = DELETE_ALL;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.txt_delete_event));
		if (event.getRepeatType() == 0) {
			builder.setMessage(getString(R.string.txt_delete_event_confirm));
		} else {
			builder.setSingleChoiceItems(getResources().getStringArray(R.array.arr_change_calendar), mWhichDelete,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mWhichDelete = which;
						}
					});
		}
		builder.setPositiveButton(getString(R.string.txt_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new AsynDeleteEvent(event, mWhichDelete).execute();
			}
		});
		builder.setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.show();
	}

	/**
	 * Midnight of the given time's day.
	 */
	private long getMidnight(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Deletes in one of the three modes, then takes the row off the list and marks the result.
	 */
	public class AsynDeleteEvent extends AsyncTask<Void, Void, Void> {
		private Event mEventDelete;
		private int mTypeDelete;

		public AsynDeleteEvent(Event event, int type) {
			mEventDelete = event;
			mTypeDelete = type;
		}

		@Override
		protected Void doInBackground(Void... params) {
			CalendarTableAdapter table = CalendarTableAdapter.getInstance(ListCalendarActivity.this);
			long id = mEventDelete.getId();
			// From the series' first occurrence on is the whole series
			if (mTypeDelete == DELETE_FOLLOWING
					&& getMidnight(mEventDelete.getStartDate()) <= getMidnight(mEventDelete.getStartDateParent())) {
				mTypeDelete = DELETE_ALL;
			}

			if (mEventDelete.getRepeatType() == 0 || mTypeDelete == DELETE_ALL) {
				table.remove(id);
				CalendarTableAdapter.cancelAlert(ListCalendarActivity.this, (int) id);
			} else if (mTypeDelete == DELETE_FOLLOWING) {
				// The series now ends the day before this occurrence; its alarm is set again
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mEventDelete.getStartDate());
				cal.add(Calendar.DATE, -1);
				table.updateEndRepeatEvent(id, cal.getTimeInMillis());
				CalendarTableAdapter.cancelAlert(ListCalendarActivity.this, (int) id);
				Event series = new Event();
				mEventDelete.copyObject(series);
				series.setStartDate(mEventDelete.getStartDateParent());
				series.setEndDate(mEventDelete.getEndDateParent());
				series.setEndDateRepeat(cal.getTimeInMillis());
				CalendarTableAdapter.createAlert(ListCalendarActivity.this, series);
			} else {
				// This occurrence's day joins the series' exceptions (comma-joined midnights)
				StringBuilder except = new StringBuilder();
				for (Long day : mEventDelete.getArrayExcept()) {
					except.append(day).append(",");
				}
				except.append(getMidnight(mEventDelete.getStartDate()));
				table.updateExcept(id, except.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mEvents.remove(mEventDelete);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(ListCalendarActivity.this, getString(R.string.txt_event_deleted), Toast.LENGTH_SHORT).show();
			setChanged();
		}
	}

	/**
	 * Tells CalendarActivity to reload the month.
	 */
	private void setChanged() {
		Intent i = new Intent();
		i.putExtra("EDIT", true);
		setResult(RESULT_OK, i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An added or edited event may change any day of the month: back to the month, which
		// reloads
		if (requestCode == RQ_EVENT && resultCode == RESULT_OK && data != null && data.getBooleanExtra("EDIT", false)) {
			setChanged();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		TextView txt = (TextView) view.findViewById(R.id.tv_title);
		if (mDate != null) {
			txt.setText((mDate.getMonth() + 1) + "/" + mDate.getDate() + "/" + mDate.getYear());
		} else {
			txt.setText(getString(R.string.txt_calendar));
		}
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_calendar_nav));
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
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
