/*
 * Creates, shows or edits one calendar event stored through CalendarTableAdapter, and the TYPE
 * intent extra picks which. initComponents reads the intent and binds the views, then
 * initProprties fills the date, time and repeat fields from the clock, from a passed MyDate or
 * from the passed Event. The date and time pickers keep the start, end and repeat-end year, month,
 * day, hour and minute fields in step with their text boxes and with one another. On save,
 * checkEvent builds a new Event from those fields and hands it to AsynAddEvent, or for edits to a
 * choice dialog that selects one of three AsynEditEvent write modes. Both tasks schedule an alert,
 * return the event as the activity result and finish.
 */
package com.daltezo.hurtlocker.calendar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daltezo.hurtlocker.BaseActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.CalendarTableAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * getTime builds a SimpleDateFormat without an explicit locale, and that is the lint warning this
 * annotation silences.
 */
@SuppressLint("SimpleDateFormat")
public class AddCalendarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Screen mode, one of the four constants below. Setup, menu and save all branch on it, and the
     * edit action changes it from DETAIL_CALENDAR to EDIT_CALENDAR in place, so later reads must
     * not assume it is fixed after creation.
     */
    private int mType;
    /**
     * TYPE extra values. ADD_CALENDAR starts from the current clock, ADD_CALENDAR_FROM_LIST from
     * the MyDate in the DATE extra, and EDIT_CALENDAR and DETAIL_CALENDAR from the Event in the
     * EVENT extra.
     */
    public static int ADD_CALENDAR = 1;
    public static int EDIT_CALENDAR = 2;
    public static int DETAIL_CALENDAR = 3;
    public static int ADD_CALENDAR_FROM_LIST = 4;

    /**
     * Read only by the ADD_CALENDAR_FROM_LIST branch of initProprties, where its year, month and
     * day seed all three dates.
     */
    private MyDate mDate;
    private TextView mTvTitle;
    private EditText mEdtTitle, mEdtNotes, mEdtStartDate, mEdtEndDate, mEdtStartTime, mEdtEndTime,
            mEdtEndDateRepeat;

    /**
     * Kept from onCreateOptionsMenu so the edit action can swap which item shows without inflating
     * the menu again.
     */
    private MenuItem mMenuAdd, mMenuEdit;
    private Spinner mSpinnerRepeat, mSpinnerRepeatEnd;
    /**
     * Position of the repeat spinner. 0 means no repetition, and any other position is saved
     * unchanged as the event's repeat type.
     */
    private int mRepeatType;
    /**
     * Position of the repeat-end spinner. The code only tells 0 from above zero, and above zero
     * means a repeat end date is saved.
     */
    private int mRepeatEndType;
    private View mViewRepeatEnd, mViewTimeRepeat;
    /**
     * Event from the EVENT extra in edit and detail modes. Its exception list is read again when a
     * single occurrence is split off.
     */
    private Event mEvent;
    /**
     * Row id of the opened event, the key for every update of the existing series.
     */
    private long mEventGroupID;

    // START GIA TRI MAC DINH CHO CAC SPIENER
    private int mYearStart = 0, mMonthStart = 0, mDayStart = 0;
    /**
     * Date parts follow Calendar fields, so months run 0 to 11 and the text fields show month plus
     * one. initProprties overwrites the zero defaults before any picker can open.
     */
    private int mYearEnd = 0, mMonthEnd = 0, mDayEnd = 0;
    /**
     * Hours run 0 to 23, as in HOUR_OF_DAY. The repeat end date has no time of its own and borrows
     * mHourEnd and mMinuteEnd whenever it is compared.
     */
    private int mHourStart = 10, mHourEnd = 10, mMinuteStart = 0, mMinuteEnd = 0;
    private int mYearEndRepeat = 0, mMonthEndRepeat = 0, mDayEndRepeat = 0;
    // END GIA TRI MAC DINH CHO CAC SPIENER

    private boolean mFirstSpinner = false;
    /**
     * Start and end of the series' first occurrence, copied from the event. Edit mode 0 moves the
     * edited times onto these days when the occurrence days weren't changed.
     */
    private long mStartDateParent, mEndDateParent;
    /**
     * True when the opened occurrence counts as the series' first one. The edit dialog then drops
     * its second choice.
     */
    private boolean mChooseSingle;
    /**
     * Repeat type as opened. Zero sends an edit straight to a whole-event update without asking.
     */
    private int mRepeatTypeEdit;
    /**
     * Opened start and end days at midnight, compared in AsynEditEvent to tell whether the user
     * moved the occurrence to other days.
     */
    private Calendar mCalStartDate, mCalEndDate;
    /**
     * Midnight of the opened occurrence's start day. It is appended to the series' exception list
     * when only this occurrence is edited.
     */
    private long mStartDateForEditOnly;
    /**
     * Repeat settings as opened. If either differs at save time, the three-way edit dialog gives
     * way to the two-way one.
     */
    private int mRepeatTypeOrg;
    private int mEndRepeatTypeOrg;
    /**
     * Set from the IS_NOTIFICATION extra. It hides the edit action and moves a repeating event
     * onto today.
     */
    private boolean mIsDetailNotification;

    @Override
    public int setLayout() {
        return R.layout.activity_add_event;
    }

    @Override
    public void initComponents() {
        // A missing TYPE extra means ADD_CALENDAR. The mode must be known before the views are
        // filled, so the intent is read first.
        mType = getIntent().getIntExtra("TYPE", ADD_CALENDAR);
        if (mType == DETAIL_CALENDAR || mType == EDIT_CALENDAR) {
            // EDIT and DETAIL expect an EVENT extra, since every line below dereferences the
            // result.
            mEvent = (Event) getIntent().getSerializableExtra("EVENT");
            mRepeatTypeEdit = mEvent.getRepeatType();
            mStartDateParent = mEvent.getStartDateParent();
            mEndDateParent = mEvent.getEndDateParent();

            // Start and end are cut to midnight so that later comparisons ignore the time of day.
            mCalStartDate = Calendar.getInstance();
            mCalStartDate.setTimeInMillis(mEvent.getStartDate());
            mCalStartDate.set(Calendar.HOUR_OF_DAY, 0);
            mCalStartDate.set(Calendar.MINUTE, 0);
            mCalStartDate.set(Calendar.SECOND, 0);
            mCalStartDate.set(Calendar.MILLISECOND, 0);

            mCalEndDate = Calendar.getInstance();
            mCalEndDate.setTimeInMillis(mEvent.getEndDate());
            mCalEndDate.set(Calendar.HOUR_OF_DAY, 0);
            mCalEndDate.set(Calendar.MINUTE, 0);
            mCalEndDate.set(Calendar.SECOND, 0);
            mCalEndDate.set(Calendar.MILLISECOND, 0);

            mRepeatTypeOrg = mEvent.getRepeatType();

            // The end-repeat spinner position is inferred: a positive end-repeat date maps to
            // position 1, anything else to 0.
            if (mEvent.getEndDateRepeat() > 0) {
                mEndRepeatTypeOrg = 1;
            } else {
                mEndRepeatTypeOrg = 0;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mEvent.getStartDate());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            mStartDateForEditOnly = cal.getTimeInMillis();

            mEventGroupID = mEvent.getId();
            // DATE is read here as well, but only the from-list branch of initProprties uses
            // mDate.
            mDate = (MyDate) getIntent().getSerializableExtra("DATE");

            mIsDetailNotification = getIntent().getBooleanExtra("IS_NOTIFICATION", false);
            // A repeating event opened from a notification is shown on today's date. The time of
            // day is kept, and the span between start and end days is preserved.
            if (mIsDetailNotification) {
                if (mEvent.getRepeatType() != 0) {
                    // Whole days between the stored start and end days, e.g. 0 for a same-day
                    // event.
                    int numDays = getNumDays(mEvent.getStartDate(), mEvent.getEndDate());

                    Calendar calStartTmp = Calendar.getInstance();
                    calStartTmp.setTimeInMillis(mEvent.getStartDate());
                    // calStart begins as the current moment, so its date is today's and only its
                    // clock fields are copied from the stored start.
                    Calendar calStart = Calendar.getInstance();
                    calStart.set(Calendar.HOUR_OF_DAY, calStartTmp.get(Calendar.HOUR_OF_DAY));
                    calStart.set(Calendar.MINUTE, calStartTmp.get(Calendar.MINUTE));
                    calStart.set(Calendar.SECOND, calStartTmp.get(Calendar.SECOND));

                    Calendar calEndtTmp = Calendar.getInstance();
                    calEndtTmp.setTimeInMillis(mEvent.getEndDate());
                    Calendar calEnd = Calendar.getInstance();
                    // The end lands the same number of days after today as the stored span. For
                    // example, 1 March 9:00 to 2 March 11:00 becomes today 9:00 to tomorrow 11:00.
                    calEnd.add(Calendar.DATE, numDays);
                    calEnd.set(Calendar.HOUR_OF_DAY, calEndtTmp.get(Calendar.HOUR_OF_DAY));
                    calEnd.set(Calendar.MINUTE, calEndtTmp.get(Calendar.MINUTE));
                    calEnd.set(Calendar.SECOND, calEndtTmp.get(Calendar.SECOND));

                    mEvent.setStartDate(calStart.getTimeInMillis());
                    mEvent.setEndDate(calEnd.getTimeInMillis());
                }
            }

            // Runs after the shift above, so a shifted event is compared with its parent using
            // today's date.
            checkEventParent(mEvent);
        }
        if (mType == ADD_CALENDAR_FROM_LIST) {
            mDate = (MyDate) getIntent().getSerializableExtra("DATE");
        }

        mSpinnerRepeat = (Spinner) findViewById(R.id.spinner_repeat);

        mEdtTitle = (EditText) findViewById(R.id.edt_title);
        mEdtNotes = (EditText) findViewById(R.id.edt_notes);
        mEdtStartDate = (EditText) findViewById(R.id.edt_start_date);
        mEdtEndDate = (EditText) findViewById(R.id.edt_end_date);
        mEdtStartTime = (EditText) findViewById(R.id.edt_start_time);
        mEdtEndTime = (EditText) findViewById(R.id.edt_end_time);
        mEdtEndDateRepeat = (EditText) findViewById(R.id.edt_end_date_repeate);

        mSpinnerRepeatEnd = (Spinner) findViewById(R.id.spinner_repeat_end);

        mViewRepeatEnd = (View) findViewById(R.id.view_repeate_end);
        mViewTimeRepeat = (View) findViewById(R.id.view_time_repeate);

        // Runs last because it writes into every view bound above.
        initProprties();
    }

    /**
     * Compares only the calendar days of the event's start and its parent's start. A match, or the
     * event's first flag, marks the occurrence as the series' first, and mChooseSingle carries
     * that to showDialogSingleChoice.
     */
    public void checkEventParent(Event event) {
        Calendar calEvent = Calendar.getInstance();
        calEvent.clear();
        calEvent.setTimeInMillis(event.getStartDate());
        calEvent.set(Calendar.HOUR_OF_DAY, 0);
        calEvent.set(Calendar.MINUTE, 0);
        calEvent.set(Calendar.SECOND, 0);
        calEvent.set(Calendar.MILLISECOND, 0);

        Calendar calParent = Calendar.getInstance();
        calParent.clear();
        calParent.setTimeInMillis(event.getStartDateParent());
        calParent.set(Calendar.HOUR_OF_DAY, 0);
        calParent.set(Calendar.MINUTE, 0);
        calParent.set(Calendar.SECOND, 0);
        calParent.set(Calendar.MILLISECOND, 0);

        if (calEvent.getTimeInMillis() == calParent.getTimeInMillis() || event.isFirstFlag()) {
            mChooseSingle = true;
        } else {
            mChooseSingle = false;
        }
    }

    /**
     * Fills the form in one of three ways by mode, then locks the inputs in detail mode, builds
     * both spinners and hides the keyboard.
     */
    public void initProprties() {
        if (mType == ADD_CALENDAR) {
            // A fresh add puts today's date into start, end and repeat end alike.
            Calendar c = Calendar.getInstance();
            mYearEndRepeat = mYearEnd = mYearStart = c.get(Calendar.YEAR);
            mMonthEndRepeat = mMonthEnd = mMonthStart = c.get(Calendar.MONTH);
            mDayEndRepeat = mDayEnd = mDayStart = c.get(Calendar.DAY_OF_MONTH);

            mEdtStartDate.setText((mMonthStart + 1) + "/" + mDayStart + "/" + mYearStart);
            mEdtEndDate.setText((mMonthEnd + 1) + "/" + mDayEnd + "/" + mYearEnd);
            mEdtEndDateRepeat.setText((mMonthEndRepeat + 1) + "/" + mDayEndRepeat + "/"
                    + mYearEndRepeat);

            // The start time is now. The end is one hour later with the same minute, so 14:25
            // gives 15:25.
            mHourStart = c.get(Calendar.HOUR_OF_DAY);
            mMinuteStart = c.get(Calendar.MINUTE);
            mEdtStartTime.setText(getTime(mHourStart, mMinuteStart));

            c.add(Calendar.HOUR_OF_DAY, 1);
            mHourEnd = c.get(Calendar.HOUR_OF_DAY);
            mMinuteEnd = mMinuteStart;
            mEdtEndTime.setText(getTime(mHourEnd, mMinuteEnd));

            // Neither repeat row shows for a new event, because both spinners start at position 0.
            mViewRepeatEnd.setVisibility(View.GONE);
            mViewTimeRepeat.setVisibility(View.GONE);

        } else if (mType == ADD_CALENDAR_FROM_LIST) {
            // The time of day comes from the clock; only year, month and day come from mDate. Its
            // month goes straight into Calendar.MONTH, so it must already be zero-based.
            Calendar calList = Calendar.getInstance();

            calList.set(Calendar.YEAR, mDate.getYear());
            calList.set(Calendar.MONTH, mDate.getMonth());
            calList.set(Calendar.DAY_OF_MONTH, mDate.getDate());

            mYearEndRepeat = mYearEnd = mYearStart = calList.get(Calendar.YEAR);
            mMonthEndRepeat = mMonthEnd = mMonthStart = calList.get(Calendar.MONTH);
            mDayEndRepeat = mDayEnd = mDayStart = calList.get(Calendar.DAY_OF_MONTH);

            mEdtStartDate.setText((mMonthStart + 1) + "/" + mDayStart + "/" + mYearStart);
            mEdtEndDate.setText((mMonthEnd + 1) + "/" + mDayEnd + "/" + mYearEnd);
            mEdtEndDateRepeat.setText((mMonthEndRepeat + 1) + "/" + mDayEndRepeat + "/"
                    + mYearEndRepeat);

            mHourStart = calList.get(Calendar.HOUR_OF_DAY);
            mMinuteStart = calList.get(Calendar.MINUTE);
            mEdtStartTime.setText(getTime(mHourStart, mMinuteStart));

            calList.add(Calendar.HOUR_OF_DAY, 1);
            mHourEnd = calList.get(Calendar.HOUR_OF_DAY);
            mMinuteEnd = mMinuteStart;
            mEdtEndTime.setText(getTime(mHourEnd, mMinuteEnd));

            mViewRepeatEnd.setVisibility(View.GONE);
            mViewTimeRepeat.setVisibility(View.GONE);

        } else {
            // Edit and detail modes: every field is taken from mEvent.
            mEdtTitle.setText(mEvent.getTitle());
            mEdtNotes.setText(mEvent.getNotes());

            Calendar startCal = Calendar.getInstance();
            startCal.clear();
            startCal.setTimeInMillis(mEvent.getStartDate());
            mYearStart = startCal.get(Calendar.YEAR);
            mMonthStart = startCal.get(Calendar.MONTH);
            mDayStart = startCal.get(Calendar.DAY_OF_MONTH);
            mEdtStartDate.setText((mMonthStart + 1) + "/" + mDayStart + "/" + mYearStart);
            mHourStart = startCal.get(Calendar.HOUR_OF_DAY);
            mMinuteStart = startCal.get(Calendar.MINUTE);
            mEdtStartTime.setText(getTime(mHourStart, mMinuteStart));

            Calendar endRepeatCal = Calendar.getInstance();
            if (mEvent.getEndDateRepeat() > 0) {
                endRepeatCal.clear();
                endRepeatCal.setTimeInMillis(mEvent.getEndDateRepeat());
            } else {
                // With no repeat end, the repeat-end date defaults to the start moved one hour
                // later. startCal itself is reused, but its fields were already read above, so
                // only this date is affected. A start at 23:30 therefore gives the next day.
                endRepeatCal = startCal;
                endRepeatCal.add(Calendar.HOUR_OF_DAY, 1);
            }
            mYearEndRepeat = endRepeatCal.get(Calendar.YEAR);
            mMonthEndRepeat = endRepeatCal.get(Calendar.MONTH);
            mDayEndRepeat = endRepeatCal.get(Calendar.DAY_OF_MONTH);
            mEdtEndDateRepeat.setText((mMonthEndRepeat + 1) + "/" + mDayEndRepeat + "/"
                    + mYearEndRepeat);

            Calendar endCal = Calendar.getInstance();
            endCal.clear();
            endCal.setTimeInMillis(mEvent.getEndDate());
            mYearEnd = endCal.get(Calendar.YEAR);
            mMonthEnd = endCal.get(Calendar.MONTH);
            mDayEnd = endCal.get(Calendar.DAY_OF_MONTH);
            mEdtEndDate.setText((mMonthEnd + 1) + "/" + mDayEnd + "/" + mYearEnd);
            mHourEnd = endCal.get(Calendar.HOUR_OF_DAY);
            mMinuteEnd = endCal.get(Calendar.MINUTE);
            mEdtEndTime.setText(getTime(mHourEnd, mMinuteEnd));

            // The repeat-end row shows only if the event has an end date. The time row stays
            // hidden until the end spinner's listener runs.
            if (mEvent.getEndDateRepeat() > 0) {
                mViewRepeatEnd.setVisibility(View.VISIBLE);
                mViewTimeRepeat.setVisibility(View.GONE);
            } else {
                mViewRepeatEnd.setVisibility(View.GONE);
                mViewTimeRepeat.setVisibility(View.GONE);
            }
        }

        // Detail mode is read-only until the edit action calls enableEditEvent.
        if (mType == DETAIL_CALENDAR) {
            mEdtEndDate.setEnabled(false);
            mEdtEndTime.setEnabled(false);
            mEdtNotes.setEnabled(false);
            mEdtStartDate.setEnabled(false);
            mEdtStartTime.setEnabled(false);
            mEdtTitle.setEnabled(false);
            mSpinnerRepeat.setEnabled(false);
            mEdtEndDateRepeat.setEnabled(false);
            mSpinnerRepeatEnd.setEnabled(false);
        }

        // Both spinner builders read mType and mEvent, so they must follow the branches above.
        // addRepeat comes first.
        addRepeat();
        addRepeatEnd();

        // Keeps the keyboard hidden on entry, and any failure here is ignored.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
    }

    /**
     * The H:mm pattern leaves the hour unpadded but pads the minute, so (9, 5) gives 9:05 and (14,
     * 30) gives 14:30. The pickers write a padded form such as 09:05, so one time can be shown
     * either way.
     */
    public String getTime(int hour, int minute) {
        String timeReturn = "";
        SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm");
        // Only hour and minute are set. The rest of the date comes from now and doesn't reach the
        // output.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);

        timeReturn = timeFormat.format(c.getTime());
        return timeReturn;
    }

    /**
     * Undoes the locking that initProprties applies in DETAIL mode. It is called when the edit
     * action turns the screen into edit mode.
     */
    public void enableEditEvent() {
        mEdtEndDate.setEnabled(true);
        mEdtEndTime.setEnabled(true);
        mEdtNotes.setEnabled(true);
        mEdtStartDate.setEnabled(true);
        mEdtStartTime.setEnabled(true);
        mEdtTitle.setEnabled(true);
        mSpinnerRepeat.setEnabled(true);

        mSpinnerRepeatEnd.setEnabled(true);
        mEdtEndDateRepeat.setEnabled(true);
    }

    public void addRepeat() {
        if (mType == DETAIL_CALENDAR || mType == EDIT_CALENDAR) {
            // Edit and detail start from the stored repeat type, and adds start at 0.
            mRepeatType = mEvent.getRepeatType();
        } else {
            mRepeatType = 0;
        }
        // Spinner positions index R.array.arr_repeat, and the position is stored as the repeat
        // type, so the array order must match the stored repeat codes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(
                        R.array.arr_repeat));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mSpinnerRepeat.setAdapter(adapter);
        mSpinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mRepeatType = position;

                // The first callback, for the initial selection, only sets the flag, so loading an
                // event keeps its repeat end. Any later change of repeat type resets the
                // repeat-end spinner to 0.
                if (mFirstSpinner) {
                    if (mRepeatEndType != 0) {
                        mRepeatEndType = 0;
                        mSpinnerRepeatEnd.setSelection(mRepeatEndType);
                    }
                } else {
                    mFirstSpinner = true;
                }

                // A repeating type shows the repeat-end row and hides the repeat time row until
                // the end spinner picks a positive value. Type 0 hides the repeat-end row.
                if (mRepeatType > 0) {
                    mViewTimeRepeat.setVisibility(View.GONE);
                    mViewRepeatEnd.setVisibility(View.VISIBLE);
                } else {
                    mViewRepeatEnd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Set after the listener, so the selection callback writes the loaded value back into
        // mRepeatType and the view visibility.
        mSpinnerRepeat.setSelection(mRepeatType);
    }

    public void addRepeatEnd() {
        if (mType == DETAIL_CALENDAR || mType == EDIT_CALENDAR) {
            // Position 1 when the event has a repeat end date, otherwise 0, matching
            // mEndRepeatTypeOrg.
            mRepeatEndType = mEvent.getEndDateRepeat() > 0 ? 1 : 0;
        } else {
            mRepeatEndType = 0;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(
                        R.array.arr_repeat_end));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mSpinnerRepeatEnd.setAdapter(adapter);
        mSpinnerRepeatEnd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mRepeatEndType = position;
                // A positive end type shows the row holding the repeat end date, and 0 hides it.
                if (mRepeatEndType > 0) {
                    mViewTimeRepeat.setVisibility(View.VISIBLE);
                } else {
                    mViewTimeRepeat.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applied after the listener, so the initial callback sets the row's visibility to match.
        mSpinnerRepeatEnd.setSelection(mRepeatEndType);
    }

    /**
     * Each date or time text field opens its picker when tapped, and onClick routes the tap by
     * view id.
     */
    @Override
    public void addListeners() {
        mEdtStartDate.setOnClickListener(this);
        mEdtEndDate.setOnClickListener(this);
        mEdtStartTime.setOnClickListener(this);
        mEdtEndTime.setOnClickListener(this);
        mEdtEndDateRepeat.setOnClickListener(this);
    }

    /**
     * Replaces the title with a custom action bar view whose text and menu items depend on mType
     * and the notification flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_calendar_menu, menu);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        mMenuAdd = menu.findItem(R.id.action_add);
        mMenuEdit = menu.findItem(R.id.action_edit);

        // Add and edit modes show the save action; detail mode shows the edit action instead.
        if (mType == ADD_CALENDAR || mType == ADD_CALENDAR_FROM_LIST) {
            mMenuAdd.setVisible(true);
            mMenuEdit.setVisible(false);
        } else if (mType == EDIT_CALENDAR) {
            mMenuAdd.setVisible(true);
            mMenuEdit.setVisible(false);
        } else if (mType == DETAIL_CALENDAR) {
            mMenuAdd.setVisible(false);
            mMenuEdit.setVisible(true);
        }

        // An event opened from a notification stays read-only: the edit action is hidden whatever
        // the mode.
        if (mIsDetailNotification) {
            mMenuEdit.setVisible(false);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_actiobar_title_black, null);
        getSupportActionBar().setCustomView(view, layout);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#f25d62")));

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (mType == ADD_CALENDAR || mType == ADD_CALENDAR_FROM_LIST) {
            mTvTitle.setText(getString(R.string.txt_add_event));
        } else if (mType == EDIT_CALENDAR) {
            mTvTitle.setText(getString(R.string.txt_edit_event));
        } else if (mType == DETAIL_CALENDAR) {
            mTvTitle.setText(getString(R.string.txt_detail_event));
        }

        // The action bar icon works as a back button: it hides the keyboard, then finishes.
        ImageView ic = (ImageView) view.findViewById(R.id.icon);
        ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_calendar_nav));
        ic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getCurrentFocus can return null when nothing has focus. The catch swallows that,
                // so finish still runs.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            0);
                } catch (Exception e) {
                }
                finish();
            }
        });

        return true;
    }

    /**
     * Save hides the keyboard and runs checkEvent. Edit switches the screen to edit mode. Home
     * closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add:
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            0);
                } catch (Exception e) {
                }
                checkEvent();
                break;
            // Turns detail mode into edit mode in place. mType becomes EDIT_CALENDAR so that
            // checkEvent takes the edit path, and the inputs locked at setup are enabled again.
            case R.id.action_edit:
                mType = EDIT_CALENDAR;
                mTvTitle.setText(getString(R.string.txt_edit_event));
                mMenuAdd.setVisible(true);
                mMenuEdit.setVisible(false);
                enableEditEvent();
                break;
            case android.R.id.home:
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            0);
                } catch (Exception e) {
                }
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens on the current start date and stores only the picked date. The start isn't compared
     * with the end here; checkEvent does that on save.
     */
    public void pickStartDate() {
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar calCurr = Calendar.getInstance();
                calCurr.set(Calendar.SECOND, 0);

                Calendar pickCal = Calendar.getInstance();
                pickCal.set(Calendar.YEAR, year);
                pickCal.set(Calendar.MONTH, monthOfYear);
                pickCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickCal.set(Calendar.HOUR_OF_DAY, mHourStart);
                pickCal.set(Calendar.MINUTE, mMinuteStart);
                pickCal.set(Calendar.SECOND, 0);

                Calendar endCal = Calendar.getInstance();
                endCal.set(Calendar.YEAR, mYearEnd);
                endCal.set(Calendar.MONTH, mMonthEnd);
                endCal.set(Calendar.DAY_OF_MONTH, mDayEnd);
                endCal.set(Calendar.HOUR_OF_DAY, mHourEnd);
                endCal.set(Calendar.MINUTE, mMinuteEnd);
                endCal.set(Calendar.SECOND, 0);

                // The isShown check ignores callbacks that arrive when the picker isn't on screen,
                // so only a visible dialog changes the fields.
                if (view.isShown()) {
                    mMonthStart = monthOfYear;
                    mYearStart = year;
                    mDayStart = dayOfMonth;
                    mEdtStartDate.setText((mMonthStart + 1) + "/" + dayOfMonth + "/" + year);
                }

            }
        }, mYearStart, mMonthStart, mDayStart);

        dpd.show();
    }

    /**
     * Stores the picked start time without comparing it with the end. An end earlier than the
     * start is refused later by checkEvent.
     */
    public void pickStartTime() {
        TimePickerDialog mTimePicker = new TimePickerDialog(AddCalendarActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour,
                            int selectedMinute) {

                        if (timePicker.isShown()) {

                            Calendar calCurr = Calendar.getInstance();
                            Calendar startCal = Calendar.getInstance();

                            startCal.set(Calendar.YEAR, mYearStart);
                            startCal.set(Calendar.MONTH, mMonthStart);
                            startCal.set(Calendar.DAY_OF_MONTH, mDayStart);
                            startCal.set(Calendar.HOUR_OF_DAY, selectedHour);
                            startCal.set(Calendar.MINUTE, selectedMinute);
                            startCal.set(Calendar.SECOND, 0);

                            Calendar endCal = Calendar.getInstance();
                            endCal.set(Calendar.YEAR, mYearEnd);
                            endCal.set(Calendar.MONTH, mMonthEnd);
                            endCal.set(Calendar.DAY_OF_MONTH, mDayEnd);
                            endCal.set(Calendar.HOUR_OF_DAY, mHourEnd);
                            endCal.set(Calendar.MINUTE, mMinuteEnd);
                            endCal.set(Calendar.SECOND, 0);

                            mHourStart = selectedHour;
                            mMinuteStart = selectedMinute;

                            // Both parts are padded to two digits, so 9 and 5 show as 09:05.
                            mEdtStartTime.setText(new StringBuilder()
                                    .append(
                                            selectedHour < 10 ? "0" + selectedHour : selectedHour)
                                    .append(":")
                                    .append(
                                            selectedMinute < 10 ? "0" + selectedMinute
                                                    : selectedMinute));

                        }
                    }
                }, mHourStart, mMinuteStart, true);
        mTimePicker.show();
    }

    /**
     * Accepts an end date only if, at the current end time, it isn't before the start. It then
     * pushes the repeat end forward if the repeat end would fall before the new end.
     */
    public void pickEndDate() {
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calCurr = Calendar.getInstance();
                calCurr.set(Calendar.SECOND, 0);

                Calendar pickCal = Calendar.getInstance();
                pickCal.set(Calendar.YEAR, year);
                pickCal.set(Calendar.MONTH, monthOfYear);
                pickCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickCal.set(Calendar.SECOND, 0);

                Calendar pickCalHour = Calendar.getInstance();
                pickCalHour.set(Calendar.YEAR, year);
                pickCalHour.set(Calendar.MONTH, monthOfYear);
                pickCalHour.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickCalHour.set(Calendar.HOUR_OF_DAY, mHourEnd);
                pickCalHour.set(Calendar.MINUTE, mMinuteEnd);
                pickCalHour.set(Calendar.SECOND, 0);

                Calendar startCal = Calendar.getInstance();
                startCal.set(Calendar.YEAR, mYearStart);
                startCal.set(Calendar.MONTH, mMonthStart);
                startCal.set(Calendar.DAY_OF_MONTH, mDayStart);
                startCal.set(Calendar.HOUR_OF_DAY, mHourStart);
                startCal.set(Calendar.MINUTE, mMinuteStart);
                startCal.set(Calendar.SECOND, 0);

                Calendar endRepeatCal = Calendar.getInstance();
                endRepeatCal.set(Calendar.YEAR, mYearEndRepeat);
                endRepeatCal.set(Calendar.MONTH, mMonthEndRepeat);
                endRepeatCal.set(Calendar.DAY_OF_MONTH, mDayEndRepeat);
                endRepeatCal.set(Calendar.HOUR_OF_DAY, mHourEnd);
                endRepeatCal.set(Calendar.MINUTE, mMinuteEnd);
                endRepeatCal.set(Calendar.SECOND, 0);

                // Example: with a start of 10 March 10:00 and an end time of 11:00, picking 9
                // March gives 9 March 11:00, which is earlier, so a toast is shown and nothing
                // changes.
                if (startCal.getTimeInMillis() > pickCalHour.getTimeInMillis() && view.isShown()) {
                    Toast.makeText(AddCalendarActivity.this,
                            getString(R.string.txt_date_invalid_sooner_start_date),
                            Toast.LENGTH_SHORT).show();
                } else if (view.isShown()) {
                    mMonthEnd = monthOfYear;
                    mYearEnd = year;
                    mDayEnd = dayOfMonth;

                    mEdtEndDate.setText((mMonthEnd + 1) + "/" + dayOfMonth + "/" + year);
                    pickCal.set(Calendar.HOUR_OF_DAY, mHourEnd);
                    pickCal.set(Calendar.MINUTE, mMinuteEnd);

                    // Both sides use the end time, so this compares dates only. A repeat end of 12
                    // March with a new end of 15 March moves the repeat end to 15 March.
                    if (endRepeatCal.getTimeInMillis() < pickCal.getTimeInMillis()) {
                        mMonthEndRepeat = monthOfYear;
                        mYearEndRepeat = year;
                        mDayEndRepeat = dayOfMonth;
                        mEdtEndDateRepeat.setText((mMonthEndRepeat + 1) + "/" + dayOfMonth + "/"
                                + year);
                    }
                }
            }
        }, mYearEnd, mMonthEnd, mDayEnd);
        dpd.show();
    }

    /**
     * Accepts a repeat end date only if, at the end time, it isn't before the event end. With an
     * end of 12 March, 12 March is accepted and 11 March is refused.
     */
    public void pickEndDateRepeat() {
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                Calendar calCurr = Calendar.getInstance();
                calCurr.set(Calendar.SECOND, 0);

                Calendar pickCal = Calendar.getInstance();
                pickCal.set(Calendar.YEAR, year);
                pickCal.set(Calendar.MONTH, monthOfYear);
                pickCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickCal.set(Calendar.SECOND, 0);

                Calendar pickCalHour = Calendar.getInstance();
                pickCalHour.set(Calendar.YEAR, year);
                pickCalHour.set(Calendar.MONTH, monthOfYear);
                pickCalHour.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                pickCalHour.set(Calendar.HOUR_OF_DAY, mHourEnd);
                pickCalHour.set(Calendar.MINUTE, mMinuteEnd);
                pickCalHour.set(Calendar.SECOND, 0);

                Calendar endCal = Calendar.getInstance();
                endCal.set(Calendar.YEAR, mYearEnd);
                endCal.set(Calendar.MONTH, mMonthEnd);
                endCal.set(Calendar.DAY_OF_MONTH, mDayEnd);
                endCal.set(Calendar.HOUR_OF_DAY, mHourEnd);
                endCal.set(Calendar.MINUTE, mMinuteEnd);
                endCal.set(Calendar.SECOND, 0);

                if (endCal.getTimeInMillis() > pickCalHour.getTimeInMillis() && view.isShown()) {
                    Toast.makeText(AddCalendarActivity.this,
                            getString(R.string.txt_end_repate_invalid_sooner_end_date),
                            Toast.LENGTH_SHORT).show();
                } else if (view.isShown()) {
                    mMonthEndRepeat = monthOfYear;
                    mYearEndRepeat = year;
                    mDayEndRepeat = dayOfMonth;

                    mEdtEndDateRepeat.setText((mMonthEndRepeat + 1) + "/" + dayOfMonth + "/"
                            + year);
                }
            }
        }, mYearEndRepeat, mMonthEndRepeat, mDayEndRepeat);
        dpd.show();
    }

    /**
     * Sets the end time when it keeps the end at or after the start on the current end date, then
     * pushes the repeat end date if needed.
     */
    public void pickEndTime() {
        TimePickerDialog mTimePicker = new TimePickerDialog(AddCalendarActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour,
                            int selectedMinute) {
                        if (timePicker.isShown()) {
                            Calendar calCurr = Calendar.getInstance();

                            Calendar startCal = Calendar.getInstance();
                            startCal.set(Calendar.YEAR, mYearStart);
                            startCal.set(Calendar.MONTH, mMonthStart);
                            startCal.set(Calendar.DAY_OF_MONTH, mDayStart);
                            startCal.set(Calendar.HOUR_OF_DAY, mHourStart);
                            startCal.set(Calendar.MINUTE, mMinuteStart);
                            startCal.set(Calendar.SECOND, 0);

                            Calendar endCal = Calendar.getInstance();
                            endCal.set(Calendar.YEAR, mYearEnd);
                            endCal.set(Calendar.MONTH, mMonthEnd);
                            endCal.set(Calendar.DAY_OF_MONTH, mDayEnd);
                            endCal.set(Calendar.HOUR_OF_DAY, selectedHour);
                            endCal.set(Calendar.MINUTE, selectedMinute);
                            endCal.set(Calendar.SECOND, 0);

                            Calendar endRepeateCal = Calendar.getInstance();
                            endRepeateCal.set(Calendar.YEAR, mYearEndRepeat);
                            endRepeateCal.set(Calendar.MONTH, mMonthEndRepeat);
                            endRepeateCal.set(Calendar.DAY_OF_MONTH, mDayEndRepeat);

                            endRepeateCal.set(Calendar.HOUR_OF_DAY, mHourEnd);
                            endRepeateCal.set(Calendar.MINUTE, mMinuteEnd);
                            endRepeateCal.set(Calendar.SECOND, 0);

                            // An end time before the start on the same end date is refused, and no
                            // field changes.
                            if (startCal.getTimeInMillis() > endCal.getTimeInMillis()
                                    && timePicker.isShown()) {
                                Toast.makeText(AddCalendarActivity.this,
                                        getString(R.string.txt_date_invalid_sooner_start_time),
                                        Toast.LENGTH_SHORT).show();
                            } else {

                                // The new time is stored only after the check passes. pickEndDate
                                // and checkEvent rely on mHourEnd and mMinuteEnd holding an
                                // accepted end.
                                mHourEnd = selectedHour;
                                mMinuteEnd = selectedMinute;

                                mEdtEndTime.setText(new StringBuilder().append(
                                        selectedHour < 10 ? "0" + selectedHour : selectedHour)
                                        .append(":")
                                        .append(
                                                selectedMinute < 10 ? "0" + selectedMinute
                                                        : selectedMinute));

                                if (startCal.getTimeInMillis() > endCal.getTimeInMillis()
                                        && timePicker.isShown()) {
                                    endCal.add(Calendar.DATE, 1);

                                    mMonthEnd = endCal.get(Calendar.MONTH);
                                    mYearEnd = endCal.get(Calendar.YEAR);
                                    mDayEnd = endCal.get(Calendar.DATE);

                                    mEdtEndDate.setText((mMonthEnd + 1) + "/" + mDayEnd + "/"
                                            + mYearEnd);
                                }

                                // endRepeateCal was built before mHourEnd changed, so it uses the
                                // old end time. If it now falls before the new end, it moves one
                                // day later. Example: repeat end 10 March with old end 11:00 and a
                                // new end of 10 March 12:00 gives 11 March.
                                if (endRepeateCal.getTimeInMillis() < endCal.getTimeInMillis()) {

                                    endRepeateCal.add(Calendar.DATE, 1);

                                    mMonthEndRepeat = endRepeateCal.get(Calendar.MONTH);
                                    mYearEndRepeat = endRepeateCal.get(Calendar.YEAR);
                                    mDayEndRepeat = endRepeateCal.get(Calendar.DATE);

                                    mEdtEndDateRepeat.setText((mMonthEndRepeat + 1) + "/"
                                            + mDayEndRepeat + "/" + mYearEndRepeat);
                                }
                            }
                        }
                    }
                }, mHourEnd, mMinuteEnd, true);
        mTimePicker.show();
    }

    /**
     * Tapping one of the five date or time fields opens its picker. Any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_start_date:
                pickStartDate();
                break;
            case R.id.edt_start_time:
                pickStartTime();
                break;
            case R.id.edt_end_date:
                pickEndDate();
                break;
            case R.id.edt_end_time:
                pickEndTime();
                break;
            case R.id.edt_end_date_repeate:
                pickEndDateRepeat();
                break;

            default:
                break;
        }
    }

    // KIEM TRA TINH HOP LE CUA EVENT
    public void checkEvent() {
        // Title and notes are both required. Both empty, title empty and notes empty each get
        // their own message, tested in that order.
        if (mEdtTitle.getText().toString().trim().length() == 0
                && mEdtNotes.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.txt_no_data_password), Toast.LENGTH_SHORT)
                    .show();
        } else if (mEdtTitle.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.txt_enter_title), Toast.LENGTH_SHORT).show();
        } else if (mEdtNotes.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.txt_input_notes), Toast.LENGTH_SHORT).show();
        } else {
            // Start and end are rebuilt from the stored parts with seconds set to 0.
            Calendar startCal = Calendar.getInstance();
            startCal.set(Calendar.YEAR, mYearStart);
            startCal.set(Calendar.MONTH, mMonthStart);
            startCal.set(Calendar.DAY_OF_MONTH, mDayStart);
            startCal.set(Calendar.HOUR_OF_DAY, mHourStart);
            startCal.set(Calendar.MINUTE, mMinuteStart);
            startCal.set(Calendar.SECOND, 0);

            Calendar endCal = Calendar.getInstance();
            endCal.set(Calendar.YEAR, mYearEnd);
            endCal.set(Calendar.MONTH, mMonthEnd);
            endCal.set(Calendar.DAY_OF_MONTH, mDayEnd);
            endCal.set(Calendar.HOUR_OF_DAY, mHourEnd);
            endCal.set(Calendar.MINUTE, mMinuteEnd);
            endCal.set(Calendar.SECOND, 0);

            // A start after the end is refused. An equal start and end is accepted.
            if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
                Toast.makeText(AddCalendarActivity.this,
                        getString(R.string.txt_date_invalid_sooner_start_date), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // A new Event is always built. Edits pass it to AsynEditEvent, which writes it
                // over or beside the stored series by mEventGroupID.
                Event event = new Event();
                event.setTitle(mEdtTitle.getText().toString().trim());
                event.setNotes(mEdtNotes.getText().toString().trim());
                event.setStartDate(startCal.getTimeInMillis());
                event.setEndDate(endCal.getTimeInMillis());

                event.setRepeatType(mRepeatType);

                // A repeat end is saved only when the event repeats and the end spinner is above
                // 0. It is stored at the last second of the chosen day, so that day's occurrence is
                // still reminded, and 0 means the repetition has no end.
                if (mRepeatType > 0 && mRepeatEndType > 0) {
                    Calendar endRepeatCal = Calendar.getInstance();
                    endRepeatCal.set(Calendar.YEAR, mYearEndRepeat);
                    endRepeatCal.set(Calendar.MONTH, mMonthEndRepeat);
                    endRepeatCal.set(Calendar.DAY_OF_MONTH, mDayEndRepeat);
                    endRepeatCal.set(Calendar.HOUR_OF_DAY, 23);
                    endRepeatCal.set(Calendar.MINUTE, 59);
                    endRepeatCal.set(Calendar.SECOND, 59);

                    event.setEndDateRepeat(endRepeatCal.getTimeInMillis());
                } else {
                    event.setEndDateRepeat(0);
                }

                // Edits go through showDialogSingleChoice to decide how much of the series to
                // change. Both add modes insert at once.
                if (mType == EDIT_CALENDAR) {
                    showDialogSingleChoice(event);
                } else {
                    new AsynAddEvent(event).execute();
                }
            }
        }
    }

    /**
     * Offers R.array.arr_change_2_choose, whose positions 0 and 1 pass straight through as
     * AsynEditEvent modes: update the whole series, or start a new series from this occurrence. It
     * is used when the repeat settings were changed, so the this-occurrence-only mode is not
     * offered.
     */
    public void showDialog2Choice(final Event event) {

        // mWhichEdit is shared with the other dialogs and changes only when an item is tapped. It
        // is reset to match the preselected first item, so saving without a tap uses mode 0.
        mWhichEdit = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] array = getResources().getStringArray(R.array.arr_change_2_choose);
        builder.setTitle(getString(R.string.txt_edit));
        builder.setSingleChoiceItems(array, mWhichEdit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWhichEdit = which;
            }
        });

        builder.setPositiveButton(getString(R.string.txt_save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new AsynEditEvent(event, mWhichEdit).execute();
                    }
                });
        builder.setNegativeButton(getString(R.string.txt_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create();
        builder.show();

    }

    /**
     * All three entries of R.array.arr_change_calendar map by position to AsynEditEvent modes: 0
     * updates the whole series, 1 starts a new series here, and 2 changes only this occurrence.
     */
    public void showDialog3Choice(final Event event) {
        mWhichEdit = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] array = getResources().getStringArray(R.array.arr_change_calendar);
        builder.setTitle(getString(R.string.txt_edit));
        builder.setSingleChoiceItems(array, mWhichEdit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWhichEdit = which;
            }
        });

        builder.setPositiveButton(getString(R.string.txt_save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new AsynEditEvent(event, mWhichEdit).execute();
                    }
                });
        builder.setNegativeButton(getString(R.string.txt_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Used for the series' first occurrence. Position 1 of R.array.arr_change_calendar is removed,
     * which leaves modes 0 and 2.
     */
    public void showDialogFirstOccurrence(final Event event) {

        mWhichEdit = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        CharSequence[] array = getResources().getStringArray(R.array.arr_change_calendar);
        ArrayList<CharSequence> choices = new ArrayList<CharSequence>(Arrays.asList(array));
        choices.remove(1);

        array = new CharSequence[choices.size()];
        choices.toArray(array);

        builder.setTitle(getString(R.string.txt_edit));
        builder.setSingleChoiceItems(array, mWhichEdit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The second choice was removed, so later items map one index further
                if (which != 0) {
                    // Example: tapping the second visible item gives which 1, stored as mode 2.
                    mWhichEdit = which + 1;
                } else {
                    mWhichEdit = which;
                }
            }
        });

        builder.setPositiveButton(getString(R.string.txt_save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new AsynEditEvent(event, mWhichEdit).execute();
                    }
                });
        builder.setNegativeButton(getString(R.string.txt_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create();
        builder.show();

    }

    /**
     * Edit mode chosen in the current dialog, read by its save button when it starts
     * AsynEditEvent.
     */
    int mWhichEdit;

    /**
     * Picks the edit path for a saved change. An event that didn't repeat when opened is updated
     * whole at once. A first occurrence gets the reduced dialog. Otherwise the three-way dialog is
     * shown only if both repeat settings are unchanged.
     */
    public void showDialogSingleChoice(final Event event) {
        if (mRepeatTypeEdit == 0) {
            mWhichEdit = 0;
            new AsynEditEvent(event, mWhichEdit).execute();

        } else if (mChooseSingle) {
            showDialogFirstOccurrence(event);
        } else {
            // Changed repeat settings can't apply to a single occurrence, so the two-way dialog
            // leaves that mode out.
            if (mRepeatType == mRepeatTypeOrg && mRepeatEndType == mEndRepeatTypeOrg) {
                showDialog3Choice(event);
            } else {
                showDialog2Choice(event);
            }
        }
    }

    /**
     * Writes an edit in one of three modes on a background thread, then schedules the alert and
     * returns the result on the main thread.
     */
    public class AsynEditEvent extends AsyncTask<Void, Void, Void> {
        private Event mEventEdit;
        private int mTypeEdit;
        /**
         * Both start at -1. mEventIDEdit becomes the series id; mEventIDAdd becomes the new row id
         * in the modes that insert one. Both are sent back in the result.
         */
        private long mEventIDEdit = -1;
        private long mEventIDAdd = -1;

        public AsynEditEvent(Event event, int type) {
            mEventEdit = event;
            mTypeEdit = type;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CalendarTableAdapter table = CalendarTableAdapter.getInstance(AddCalendarActivity.this);

            // Mode 0 updates the whole series row in place.
            if (mTypeEdit == 0) {
                Calendar calStartCurr = Calendar.getInstance();
                calStartCurr.setTimeInMillis(mEventEdit.getStartDate());
                calStartCurr.set(Calendar.HOUR_OF_DAY, 0);
                calStartCurr.set(Calendar.MINUTE, 0);
                calStartCurr.set(Calendar.SECOND, 0);
                calStartCurr.set(Calendar.MILLISECOND, 0);

                Calendar calEndCurr = Calendar.getInstance();
                calEndCurr.setTimeInMillis(mEventEdit.getEndDate());
                calEndCurr.set(Calendar.HOUR_OF_DAY, 0);
                calEndCurr.set(Calendar.MINUTE, 0);
                calEndCurr.set(Calendar.SECOND, 0);
                calEndCurr.set(Calendar.MILLISECOND, 0);

                // If the start and end days match the opened ones, only the times changed, so
                // those times are applied to the parent's days to keep the series anchored.
                // Example: a series from 1 March 9:00, opened on its 8 March occurrence and moved
                // to 10:00, is saved as 1 March 10:00. If the days changed, the new dates are
                // saved as given.
                if ((mCalStartDate.getTimeInMillis() == calStartCurr.getTimeInMillis())
                        && mCalEndDate.getTimeInMillis() == calEndCurr.getTimeInMillis()) {

                    Calendar calStartParent = Calendar.getInstance();
                    Calendar calEndParent = Calendar.getInstance();

                    calStartParent.setTimeInMillis(mStartDateParent);
                    calEndParent.setTimeInMillis(mEndDateParent);

                    Calendar calStartCur = Calendar.getInstance();
                    Calendar calEndCur = Calendar.getInstance();
                    calStartCur.setTimeInMillis(mEventEdit.getStartDate());
                    calEndCur.setTimeInMillis(mEventEdit.getEndDate());

                    calStartParent.set(Calendar.HOUR_OF_DAY, calStartCur.get(Calendar.HOUR_OF_DAY));
                    calStartParent.set(Calendar.MINUTE, calStartCur.get(Calendar.MINUTE));
                    calStartParent.set(Calendar.SECOND, 0);

                    calEndParent.set(Calendar.HOUR_OF_DAY, calEndCur.get(Calendar.HOUR_OF_DAY));
                    calEndParent.set(Calendar.MINUTE, calEndCur.get(Calendar.MINUTE));
                    calEndParent.set(Calendar.SECOND, 0);

                    mEventEdit.setStartDate(calStartParent.getTimeInMillis());
                    mEventEdit.setEndDate(calEndParent.getTimeInMillis());
                }

                table.updateEvent(mEventGroupID, mEventEdit);

                mEventIDEdit = mEventGroupID;

            } else if (mTypeEdit == 1) {
                // Mode 1 inserts the edited event, repeat settings included, as a new series. The
                // old series is then ended on the day before the new start; for example, a new
                // start of 8 March 10:00 ends it at 7 March 10:00.
                mEventIDAdd = table.add(mEventEdit);
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.setTimeInMillis(mEventEdit.getStartDate());
                cal.add(Calendar.DATE, -1);
                table.updateEndRepeatEvent(mEventGroupID, cal.getTimeInMillis());
                mEventIDEdit = mEventGroupID;
            } else {
                // Mode 2 inserts a non-repeating copy for this occurrence. The occurrence's day is
                // then excluded from the original series.
                mEventEdit.setRepeatType(0);
                mEventEdit.setEndDateRepeat(0);
                mEventIDAdd = table.add(mEventEdit);
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.setTimeInMillis(mEventEdit.getStartDate());
                cal.add(Calendar.DATE, -1);

                // Joins the stored exception days with commas and appends this occurrence's
                // midnight. For example, [a, b] gives a,b,m, and an empty list gives just m.
                ArrayList<Long> arrsExcept = mEvent.getArrayExcept();

                String strExcept = "";
                for (int i = 0; i < arrsExcept.size(); i++) {
                    if (i == 0) {
                        strExcept = strExcept + String.valueOf(arrsExcept.get(i));
                    } else {
                        strExcept = strExcept + "," + arrsExcept.get(i);
                    }
                }

                if (arrsExcept.size() == 0) {
                    strExcept = strExcept + mStartDateForEditOnly;
                } else {
                    strExcept = strExcept + "," + mStartDateForEditOnly;
                }

                table.updateExcept(mEventGroupID, strExcept);
                mEventIDEdit = mEventGroupID;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Toast.makeText(AddCalendarActivity.this, getString(R.string.txt_saved_successfully),
                    Toast.LENGTH_SHORT).show();
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
            // Mode 0 kept the series row, so its old alert is cancelled by the id cast to int
            // before a new one is scheduled. The other modes schedule an alert for the newly
            // inserted row.
            if (mTypeEdit == 0) {
                CalendarTableAdapter.cancelAlert(AddCalendarActivity.this, (int) mEventIDEdit);
                mEventEdit.setId(mEventIDEdit);
                createAlert(mEventEdit);
            } else {
                mEventEdit.setId(mEventIDAdd);
                createAlert(mEventEdit);
            }

            // The caller gets the saved event and both ids. EDIT marks that data changed.
            Intent i = new Intent();
            i.putExtra("EVENT", mEventEdit);
            i.putExtra("TYPE_EDIT", mEventIDEdit);
            i.putExtra("TYPE_ADD", mEventIDAdd);
            i.putExtra("EDIT", true);
            setResult(RESULT_OK, i);
            AddCalendarActivity.this.finish();

        }
    }

    /**
     * Inserts a new event on a background thread, then on success schedules its alert and returns
     * it as the result.
     */
    public class AsynAddEvent extends AsyncTask<Void, Void, Void> {
        private Event mEventAdd;
        private long mEventId = -1;

        public AsynAddEvent(Event event) {
            mEventAdd = event;
        }

        @Override
        protected Void doInBackground(Void... params) {
            CalendarTableAdapter table = CalendarTableAdapter.getInstance(AddCalendarActivity.this);
            mEventId = table.add(mEventAdd);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // -1 from table.add is treated as failure: an error toast shows and the screen stays
            // open.
            if (mEventId == -1) {
                Toast.makeText(AddCalendarActivity.this, getString(R.string.txt_error),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddCalendarActivity.this, getString(R.string.txt_saved_successfully),
                        Toast.LENGTH_SHORT).show();

                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            0);
                } catch (Exception e) {
                }
                mEventAdd.setId(mEventId);
                createAlert(mEventAdd);
                Intent i = new Intent();
                i.putExtra("EDIT", true);
                mEventAdd.setId(mEventId);
                // The returned event gets an empty exception list and a parent start equal to its
                // own start, so the caller treats it as the first occurrence of its own series.
                mEventAdd.setArrayExcept(new ArrayList<Long>());
                mEventAdd.setStartDateParent(mEventAdd.getStartDate());
                i.putExtra("EVENT", mEventAdd);
                setResult(RESULT_OK, i);
                AddCalendarActivity.this.finish();
            }
        }
    }

    /**
     * Passes the event, with its row id already set, to CalendarTableAdapter for scheduling.
     */
    public void createAlert(Event event) {
        CalendarTableAdapter.createAlert(this, event);
    }

    /**
     * Whole days between the calendar days of two instants, ignoring time of day. For example, 1
     * March 22:00 to 3 March 01:00 gives 2. If the second day is earlier, the result is negative.
     */
    public int getNumDays(long firstDate, long secondDate) {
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
        // Rounded, so a day made 23 or 25 hours long by a daylight-saving switch counts as one.
        float dayCount = (float) diff / (24 * 60 * 60 * 1000);

        return Math.round(dayCount);
    }
}
