package com.daltezo.hurtlocker;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.daltezo.hurtlocker.calendar.AddCalendarActivity;
import com.daltezo.hurtlocker.calendar.CalendarActivity;
import com.daltezo.hurtlocker.calendar.Event;

/**
 * The dashboard, opened by PasswordActivity (or SetPasswordActivity on the first run) once the
 * passcode is right: a tile per area. After the passcode it also opens what a notification asked
 * for through LaucherEventActivity: the premium screen or the calendar event.
 */
public class MainActivity extends BaseActivity implements OnClickListener {

	public static final int REQUEST_SETTING = 100;

	/** Set by LaucherEventActivity: a premium notification was tapped */
	public static boolean ourPremiumNotification;
	/** Set by LaucherEventActivity: the event of a tapped calendar notification */
	public static Event ourEventNotification;

	@Override
	public int setLayout() {
		return R.layout.activity_dashboard;
	}

	@Override
	public void initComponents() {
		PasswordActivity.myIsMainActivity = true;
	}

	@Override
	public void addListeners() {
		findViewById(R.id.ll_photos).setOnClickListener(this);
		findViewById(R.id.ll_videos).setOnClickListener(this);
		findViewById(R.id.ll_contacts).setOnClickListener(this);
		findViewById(R.id.ll_calendar).setOnClickListener(this);
		findViewById(R.id.ll_app_lock).setOnClickListener(this);
		findViewById(R.id.ll_intrusion).setOnClickListener(this);
		findViewById(R.id.ll_setting).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkNotification();
	}

	/** Opens, once, what a tapped notification asked for */
	private void checkNotification() {
		if (ourPremiumNotification) {
			ourPremiumNotification = false;
			startActivity(new Intent(this, InAppPurchasesActivity.class));
		} else if (ourEventNotification != null) {
			Intent i = new Intent(this, AddCalendarActivity.class);
			i.putExtra("TYPE", AddCalendarActivity.DETAIL_CALENDAR);
			i.putExtra("EVENT", ourEventNotification);
			i.putExtra("IS_NOTIFICATION", true);
			ourEventNotification = null;
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_photos:
			startActivity(new Intent(this, ImageLockActivity.class));
			break;
		case R.id.ll_videos:
			startActivity(new Intent(this, VideoLockActivity.class));
			break;
		case R.id.ll_contacts:
			startActivity(new Intent(this, ContactLockedActivity.class));
			break;
		case R.id.ll_calendar:
			startActivity(new Intent(this, CalendarActivity.class));
			break;
		case R.id.ll_app_lock:
			startActivity(new Intent(this, AppLockActivity.class));
			break;
		case R.id.ll_intrusion:
			startActivity(new Intent(this, IntrusionDetectionActivity.class));
			break;
		case R.id.ll_setting:
			startActivityForResult(new Intent(this, SettingActivity.class), REQUEST_SETTING);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTING && resultCode == 100) {
			// The language changed in the settings: show the dashboard in it
			recreate();
		}
	}

	@Override
	protected void onDestroy() {
		PasswordActivity.myIsMainActivity = false;
		super.onDestroy();
	}
}
