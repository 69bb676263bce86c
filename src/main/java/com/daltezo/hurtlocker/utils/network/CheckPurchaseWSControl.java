/*
 * Runs a background purchase check. It settles on a device identifier, gathers device and locale
 * details into an ordered form, posts them to the purchase-check web service, and turns the JSON
 * reply into a stored expiry time and scheduled alarms. doInBackground drives the flow and calls
 * getResolution for the screen field. It calls updateAlarm, which in turn calls createAlarm, for
 * the day-based reminder alarms, and createAlarmExpired for the expiry alarm. Every alarm targets
 * AlarmPremiumBroadcast and is told apart by an ALARM_* request code; ConsumePurchaseWSControl
 * uses the same codes to cancel them. Network and parse failures are reported through mError and a
 * null result.
 */
package com.daltezo.hurtlocker.utils.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.utils.Store3Dot0;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CheckPurchaseWSControl extends BaseWSControl {

	/**
	 * Tags the task with WebServiceFlag.CHECK_PURCHASE. The context kept in mContext should be an
	 * Activity; otherwise getResolution falls back to its preset string.
	 */
	public CheckPurchaseWSControl(Context c, WebServiceCommunicatorListener l) {
		super(c, l, WebServiceFlag.CHECK_PURCHASE);
		mContext = c;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected Object doInBackground(Void... params) {

		// The stored identifier is tried first. When none is stored, the platform ANDROID_ID is
		// used and saved, so later checks send the same value.
		String deviceID = MacAddressTableAdapter.getInstance(mContext)
				.getMacAddress();

		if (deviceID == null) {
			deviceID = android.provider.Settings.Secure.getString(mContext
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			// An empty or null ANDROID_ID ends the check with 0 before any request is made, which
			// differs from the null returned on a network or parse failure.
			if (deviceID != null && deviceID.length() > 0) {
				/* Store the device id */
				MacAddressTableAdapter.getInstance(mContext).addMacAddress(
						deviceID);
			} else
				return 0;
		} else {
			/*
			 * Get Device ID on this device if have
			 */
			try {
				String deviceTMPNativeID = android.provider.Settings.Secure.getString(mContext
						.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (deviceTMPNativeID != null && deviceTMPNativeID.length() > 0) {
					// The ids are compared ignoring case and surrounding spaces. When they differ,
					// both are sent joined by ###: current ab12 and stored cd34 give ab12###cd34.
					// Any exception here keeps the stored id alone.
					if (!deviceID.toLowerCase().trim().equals(deviceTMPNativeID.toLowerCase().trim())) {
						deviceID = deviceTMPNativeID + "###" + deviceID;
					}
				}
			} catch (Exception e) {}
			
		}

		// Look up this package's info
		try {
			mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A customer program id of -1 means there is nothing to check, so 0 is returned and no
		// request is made.
		if (StoreHL3Dot1.getInstance(mContext).getCustomerProgramId() == -1)
			return 0;

		String url = "https://partner.daltezo.com/webservices/check_purchase";
		// LinkedHashMap keeps the form fields in the order they are put.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("customer_program_id", StoreHL3Dot1.getInstance(
				mContext).getCustomerProgramId()
				+ "");
		parameters.put("type_os", "Android");
		parameters.put("udid", deviceID);
		parameters.put("app_alias", "hurtlocker");
		parameters.put("model", Build.MODEL);
		parameters.put("os", "Android");
		parameters.put("os_ver", Build.VERSION.RELEASE);
		parameters
				.put("os_language", Locale.getDefault().getDisplayLanguage());
		parameters.put("app_version", mContext
				.getString(R.string.txt_about_version_number));
		parameters.put("device_name", Build.DEVICE);
		parameters.put("device_product", Build.MANUFACTURER);
		parameters.put("firmware_version", System.getProperty("os.version"));

		ActivityManager actManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		// totalMem is reported in bytes.
		parameters.put("ram_size", memInfo.totalMem + "");
		parameters.put("screen_resolution", getResolution());

		// Only the first line of /proc/cpuinfo is sent. If the process fails to start or prints
		// nothing, cpu_info is simply left out of the request.
		String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
		ProcessBuilder processBuilder = new ProcessBuilder(args);

		Process process;
		try {
			process = processBuilder.start();
			InputStream is = process.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();

			if (line != null)
				parameters.put("cpu_info", line);
			if (br != null)
				br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		parameters.put("gpu_info", "Not set");

		TimeZone tz = TimeZone.getDefault();
		parameters.put("time_zone", tz.getDisplayName(false, TimeZone.SHORT));

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The country comes from the mobile network's ISO code, then from the default locale's
		// country, then from the literal Not set, so the field is never empty when sent.
		String countryCode = tm.getNetworkCountryIso();
		Locale loc = new Locale("", countryCode);
		String country = loc.getDisplayCountry();

		if (country == null || (country != null && country.length() == 0))
			country = Locale.getDefault().getDisplayCountry();

		if (country == null || (country != null && country.length() == 0))
			country = "Not set";
		parameters.put("country", country);

		Number result = null;
		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);
			JSONObject jsonObject = new JSONObject(respone);
			// A reply without remain_time leaves result null and stores nothing. If is_login or
			// code is missing after that point, a JSONException sets mError and result stays null.
			if (jsonObject.has("remain_time")) {
				StoreHL3Dot1.getInstance(mContext).setLogin(
						jsonObject.getBoolean("is_login"));
				long remainTime = jsonObject.getLong("remain_time");

				PurchaseTableAdapter pTA = PurchaseTableAdapter
						.getInstance(mContext);
				// Stores the absolute expiry as now plus remain_time in milliseconds, together
				// with the server's code. For example, a reply of 86400000 stores a time one day
				// from now.
				pTA.updatePurchase(
						Calendar.getInstance().getTime().getTime() + remainTime,
						jsonObject.getInt("code"));

				if (jsonObject.getInt("code") == 200 && remainTime > 0) {
					// Store3Dot0 acts as a once-only flag. Reminder alarms are scheduled the first
					// time a 200 reply with time left arrives, and later checks skip them.
					if (!Store3Dot0.getInstance(mContext).getStore()) {
						Store3Dot0.getInstance(mContext).setStore(true);
						updateAlarm(mContext, remainTime);
					}
				}

				// The expiry alarm is set, or replaced, at the absolute expiry time, and only
				// while the user's notification switch is on.
				if (remainTime > 0
						&& StoreSwitchEmail.getInstance(mContext)
								.getNotification()) {
					long remainTime1 = Calendar.getInstance().getTime()
							.getTime()
							+ remainTime;
					createAlarmExpired(mContext, ALARM_EXPERI, remainTime1);
				}
				// Set last, so result holds the remaining milliseconds as a boxed long only when
				// every step above succeeded.
				result = remainTime;
			}

		} catch (ClientProtocolException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (IOException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (JSONException e) {
			mError = "Error on connect server";
			e.printStackTrace();
		} catch (Exception e) {
			
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	/**
	 * Builds a string such as 1080x1920, 320dpi from the display size and density, where dpi is
	 * density times 160 (density 2.0 gives 320). Any exception, such as mContext not being an
	 * Activity, returns the preset 1200X1200 instead.
	 */
	public String getResolution() {
		String result = "1200X1200";
		try {
			int measuredWidth;
			int measuredHeight;
			Point size = new Point();
			WindowManager w = ((Activity) mContext).getWindowManager();

			// The first branch reads the full display size with getRealSize; the second uses the
			// older getWidth and getHeight.
			if (Build.VERSION.SDK_INT >= 13) {
				w.getDefaultDisplay().getRealSize(size);
				measuredWidth = size.x;
				measuredHeight = size.y;
			} else {
				Display d = w.getDefaultDisplay();
				measuredWidth = d.getWidth();
				measuredHeight = d.getHeight();
			}
			DisplayMetrics dm = ((Activity) mContext).getResources()
					.getDisplayMetrics();
			float screenDensity = dm.density;
			int dskdensityDpi = (int) (screenDensity * 160f);

			result = String.valueOf(measuredWidth) + "x"
					+ String.valueOf(measuredHeight) + ", "
					+ String.valueOf(dskdensityDpi) + "dpi";
		} catch (Exception e) {
		}
		return result;
	}

	public static final int TIMER_1 = 1;
	/**
	 * Request codes for the reminder and expiry alarms. Each code identifies its own
	 * PendingIntent, so scheduling with the same code replaces the earlier alarm, and
	 * ConsumePurchaseWSControl cancels by these same values.
	 */
	public static final int ALARM_1_WEEK = 444;
	public static final int ALARM_1_DATE = 555;
	public static final int ALARM_EXPERI = 666;

	/**
	 * Converts remaining milliseconds to whole days plus one. When the result is above 7, it
	 * schedules ALARM_1_WEEK for date minus 7 days; when above 13, it also schedules ALARM_1_DATE
	 * for date minus 13 days. For example, 30 days (2592000000 ms) gives 31, so the alarms fall 24
	 * and 18 days from today; 5 days gives 6 and schedules nothing.
	 */
	public void updateAlarm(Context cxt, long remainTime) {
		if (remainTime >= 0) {
			int date = (int) ((((remainTime / 24) / 3600) / 1000) + 1);
			int remainDate = 0;
			if (date > 7) {
				remainDate = date - 7;
				createAlarm(cxt, ALARM_1_WEEK, remainDate);

				if (date > 13) {
					remainDate = date - 13;
					createAlarm(cxt, ALARM_1_DATE, remainDate);
				}
			}
		}
	}

	/**
	 * Schedules a wake-up broadcast at 10:00 local time, remainDate days from today.
	 * FLAG_NO_CREATE probes for an existing PendingIntent with this request code. If one exists,
	 * it is cancelled in AlarmManager and then itself before a fresh one is set, so a repeat call
	 * moves the alarm rather than adding a second one.
	 */
	public void createAlarm(Context cxt, int ALARM_ID, int remainDate) {

		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", ALARM_ID);
		boolean alarmUp = (PendingIntent.getBroadcast(cxt, ALARM_ID, intent,
				PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, remainDate);
			// Hours, minutes and seconds are set, but milliseconds keep their current value.
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			PendingIntent sender = PendingIntent.getBroadcast(cxt, ALARM_ID,
					intent, 0);
			AlarmManager am = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		} else {

			AlarmManager am = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(cxt, ALARM_ID,
					intent, 0);
			am.cancel(sender);
			// Cancelling the PendingIntent itself, not just the alarm, makes the next getBroadcast
			// return a new object.
			sender.cancel();
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, remainDate);
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			sender = PendingIntent.getBroadcast(cxt, ALARM_ID, intent, 0);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
	}

	/**
	 * Uses the same replace-or-create pattern as createAlarm, but remainTime here is an absolute
	 * wall-clock time in milliseconds, not a day count.
	 */
	public void createAlarmExpired(Context cxt, int ALARM_ID, long remainTime) {

		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", ALARM_ID);
		boolean alarmUp = (PendingIntent.getBroadcast(cxt, ALARM_ID, intent,
				PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {
			PendingIntent sender = PendingIntent.getBroadcast(cxt, ALARM_ID,
					intent, 0);
			AlarmManager am = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, remainTime, sender);
		} else {
			AlarmManager am = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);

			PendingIntent sender = PendingIntent.getBroadcast(cxt, ALARM_ID,
					intent, 0);
			am.cancel(sender);
			sender.cancel();

			sender = PendingIntent.getBroadcast(cxt, ALARM_ID, intent, 0);
			am.set(AlarmManager.RTC_WAKEUP, remainTime, sender);
		}
	}
}
