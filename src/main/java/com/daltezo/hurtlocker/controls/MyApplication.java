/*
 * Starts the app's four background services when the process is created, loads the stored current
 * password id into a static that the table adapters read, and records the mobile network's country
 * calling code. It also configures the shared ImageLoader, clears any photo and video adapter
 * instances, and empties the image memory cache when memory runs low.
 */
package com.daltezo.hurtlocker.controls;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.services.AlarmUpdateService;
import com.daltezo.hurtlocker.services.DetectorService;
import com.daltezo.hurtlocker.services.LockService;
import com.daltezo.hurtlocker.services.SmsSendService;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;

import java.util.Calendar;

public class MyApplication extends Application {

	/**
	 * Calling code as decimal text, set once in onCreate and null before that.
	 */
	public static String	OurCurDCode;

	@Override
	public void onCreate() {
		Log.d("HURLOCKER_TESTCASE", "onCreate");
		super.onCreate();
		// Loaded before the services start, so adapter queries made afterwards, such as
		// AppLockTableAdapter.checkApp, filter by the stored password id.
		PasswordTableAdapter.PASSWORD_CURRENT_ID = StoreHL3Dot1.getInstance(this).getCurrentPassoword();
		startService(new Intent(this, DetectorService.class));
		startService(new Intent(this, SmsSendService.class));
		startService(new Intent(this, LockService.class));
		startService(new Intent(this, AlarmUpdateService.class));

		OurCurDCode = getDCode(this);
		// Create global configuration and initialize ImageLoader with this configuration
		initImageLoader(getApplicationContext());
		if (PhotosTableAdapter.getInstance(this ) != null) {
			PhotosTableAdapter.clearInstance();
		}

		if (VideosTableAdapter.getInstance(this ) != null) {
			VideosTableAdapter.clearInstance();

		}
	}

	@Override
	public void onLowMemory() {
		// Only the in-memory bitmap cache is dropped; the disk cache set in initImageLoader stays.
		ImageLoader.getInstance().clearMemoryCache();
		super.onLowMemory();
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match is on the fully
		// qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void startServiceAgain(Intent intent) {
		// Set the alarm here.
		Calendar cal = Calendar.getInstance();
	    PendingIntent pintent = PendingIntent.getService(this,
		0, intent, 0);

		// Request code 0 with an equal intent yields the same PendingIntent, so a second call
		// replaces the earlier alarm; 30 * 100 is 3000 ms.
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Repeat every 3 seconds, starting now
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 30 * 100, pintent);
	}

	public static String getDCode(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Example: a network ISO of "de" becomes "DE", which maps to 49 and returns "49"; a region
		// the library does not know maps to 0, giving "0".
		String curLocale = telMgr.getNetworkCountryIso().toUpperCase();
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		return String.format("%d", phoneUtil.getCountryCodeForRegion(curLocale));
	}

	/**
	 * Must run before ImageLoader is used to load images; loader threads run at priority 3 (5
	 * minus 2), one decoded size per image is kept in memory, and the disk cache is capped at
	 * 31,457,280 bytes.
	 */
	public static void	initImageLoader(Context context) {
		// This configuration tuning is custom.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(30 * 1024 * 1024)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		Log.d("HURLOCKER_TESTCASE", "onTerminal");
		super.onTerminate();
	}
}
