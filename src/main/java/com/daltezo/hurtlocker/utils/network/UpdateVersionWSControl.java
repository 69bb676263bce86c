/*
 * Runs in the background to report this device's identity and hardware profile to an update web
 * service, then turns the reply into stored licence state and scheduled reminders. doInBackground
 * builds a device key from a stored address and the Android ID, gathers model, OS, RAM, screen,
 * CPU, time zone and country into an ordered parameter map, and posts it. A reply carrying
 * customer_program_id and remain_time updates the program id, promote code and purchase expiry,
 * and may schedule reminders through updateAlarm, createAlarm and createAlarmExpired. Network and
 * JSON errors set mError and the result is null. getResolution casts the context to Activity, so
 * the control must be built from an Activity.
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
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.SetPasswordActivity;
import com.daltezo.hurtlocker.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StorePromoteCode;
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
public class UpdateVersionWSControl extends BaseWSControl {
	public static final int TIMER_1 = 1;
	/**
	 * Request codes for the reminder PendingIntents, also sent as the ALARM_ID extra; each code is
	 * its own alarm slot, so scheduling the same code again replaces that alarm.
	 */
	public static final int ALARM_1_WEEK = 444;
	public static final int ALARM_1_DATE = 555;
	public static final int ALARM_EXPERI = 666;

	private Context mContext;

	public UpdateVersionWSControl(Context context, WebServiceCommunicatorListener listener) {
		super(context, listener, WebServiceFlag.UPDATE_VERSION);
		mContext = context;
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected Object doInBackground(Void... params) {
		String url = "https://partner.vendor.example/webservices/update_version";
		// Device ID + MACID
		String address = MacAddressTableAdapter.getInstance(mContext).getMacAddress();

		// No stored address yet: fall back to the Android ID and persist it so later runs send the
		// same key; with neither available the task returns 0 and nothing is posted.
		if (address == null) {
			address = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (address != null && address.length() > 0) {
				MacAddressTableAdapter.getInstance(mContext).addMacAddress(address);
			} else {
				return 0;
			}
		} else {
			// With a stored address, the Android ID and a ### separator are put in front unless
			// the two match ignoring case and surrounding spaces, e.g. stored aa11 and ID BB22
			// give BB22###aa11; any exception here leaves the stored address unchanged.
			try {
				String deveiceID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (deveiceID != null && deveiceID.length() > 0) {
					if (!address.toLowerCase().trim().equals(deveiceID.toLowerCase().trim())) {
						address = deveiceID + "###" + address;
					}
				}
			} catch (Exception e) {
			}
		}
		Log.d("TEST", address);

		try {
			mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// LinkedHashMap keeps insertion order, so the parameters are posted in the order they are
		// added below.
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("udid", address);
		parameters.put("app_alias", "hurtlocker");
		parameters.put("model", android.os.Build.MODEL);
		parameters.put("os", "Android");
		parameters.put("os_ver", android.os.Build.VERSION.RELEASE);
		parameters.put("os_language", java.util.Locale.getDefault().getDisplayLanguage());
		parameters.put("app_version", mContext.getString(R.string.txt_about_version_number)); // ex. "1.1"
		// device ex."sunshine_jp"
		parameters.put("device_name", android.os.Build.DEVICE);
		// manufacturer ex."samsung"
		parameters.put("device_product", android.os.Build.MANUFACTURER);
		// Firmware version
		parameters.put("firmware_version", System.getProperty("os.version"));

		// RAM size
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// totalMem is only available from API 16, hence the version check; older devices send
			// an empty ram_size.
			ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actManager.getMemoryInfo(memInfo);
			parameters.put("ram_size", memInfo.totalMem + "");

		} else {
			parameters.put("ram_size", "");
		}

		// Screen Resolution
		parameters.put("screen_resolution", getResolution());

		// CPU info: first line of /proc/cpuinfo
		String[] args = new String[] { "/system/bin/cat", "/proc/cpuinfo" };
		// Only the first line of the command output is sent; if the output is empty or the command
		// fails, cpu_info is left out of the request.
		ProcessBuilder builder = new ProcessBuilder(args);
		try {
			InputStream in = builder.start().getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String aLine = br.readLine();
			if (aLine != null) {
				parameters.put("cpu_info", aLine);
			}
			if (br != null) {
				br.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// GPU info is not collected
		parameters.put("gpu_info", "Not set");

		// TimeZone
		TimeZone tz = TimeZone.getDefault();
		// Short, non-daylight-saving name of the default zone.
		parameters.put("time_zone", tz.getDisplayName(false, TimeZone.SHORT));

		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Country is taken from the network's ISO code, then from the default locale, then the
		// literal Not set, each tried only when the one before gives an empty name.
		String country = new Locale("",tm.getNetworkCountryIso()).getDisplayCountry();

		if(country == null || (country != null && country.length() == 0) ){
			country = Locale.getDefault().getDisplayCountry();
		}
		if(country == null || (country != null && country.length() == 0) ){
			country = "Not set";
		}
		parameters.put("country", country);

		try {

			// A reply with code 101 returns -1 at once; otherwise only a reply holding both
			// customer_program_id and remain_time yields a result, and anything else falls through
			// to null.
			String respone = NetworkUtils.doPostRequest(url, parameters);
			JSONObject jsonObject = new JSONObject(respone);
			if (jsonObject.has("code"))
				if(jsonObject.getInt("code") == 101) return (long) -1;
			if (jsonObject.has("customer_program_id")) {
				StoreHL3Dot1.getInstance(mContext).setCustomerProgramId(jsonObject.getLong("customer_program_id"));
				if (jsonObject.has("remain_time")) {

					// partner_code is stored as given unless it reads null in any letter case, in
					// which case an empty string is stored; getString throws when the key is
					// absent, which ends the task in the JSON error branch after the program id
					// has already been saved.
					StorePromoteCode.getInstance(mContext).setStore(
							jsonObject.getString("partner_code") != null
									&& !jsonObject.getString("partner_code").trim().toUpperCase().equals("NULL") ? jsonObject
									.getString("partner_code") : "");
					long remainTime = jsonObject.getLong("remain_time");

					// device_existed equal to 0 sets the static flag on SetPasswordActivity to
					// true; any other value leaves it unchanged.
					if (jsonObject.has("device_existed") && jsonObject.getInt("device_existed") == 0)
						SetPasswordActivity.DEVICE_EXISTED = true;

					// remainTime is in milliseconds; the log also shows whole days, e.g. 172800000
					// gives 2.
					Log.d("MEN", remainTime + ";" + (remainTime / 1000 / 24 / 3600));

					// Expiry is stored as the current epoch time plus remainTime, together with
					// the reply's code.
					PurchaseTableAdapter purchaseTable = PurchaseTableAdapter.getInstance(mContext);
					purchaseTable.updatePurchase(Calendar.getInstance().getTime().getTime() + remainTime,
							jsonObject.getInt("code"));

					// check set alarm date
					if (jsonObject.getInt("code") == 200)
						updateAlarm(mContext, remainTime);
					// The expiry reminder is set only for a positive remaining time with the
					// notification setting on, and fires at the absolute expiry instant.
					if (remainTime > 0 && StoreSwitchEmail.getInstance(mContext).getNotification())
						createAlarmExpired(mContext, ALARM_EXPERI, Calendar.getInstance().getTime().getTime() + remainTime);
					// The remaining milliseconds become the task's result for the base class.
					return remainTime;
				}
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
		// Reached after any caught exception or a reply without the expected keys.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	/**
	 * Returns width x height plus an approximate dpi, e.g. 1080x1920 at density 3.0 gives
	 * "1080x1920, 480dpi" since DENSITY_DEFAULT is 160. From API 17 getRealSize is used; older
	 * devices use the Display width and height.
	 */
	public String getResolution() {
		Point size = new Point();
		int width;
		int height;

		WindowManager w = ((Activity) mContext).getWindowManager();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			w.getDefaultDisplay().getRealSize(size);
			width = size.x;
			height = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			width = d.getWidth();
			height = d.getHeight();
		}

		float density = mContext.getResources().getDisplayMetrics().density;
		int dpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);

		return width + "x" + height + ", " + dpi + "dpi";
	}

	/**
	 * Converts milliseconds to whole days plus one, then schedules reminders date-7 and date-13
	 * days from today, each only when that count is positive. E.g. exactly 20 days gives date 21,
	 * a week alarm in 14 days and a second in 8 days; a date of 8 to 13 sets only the week alarm,
	 * and negative time sets none.
	 */
	public void updateAlarm(Context cxt, long remainTime) {

		if (remainTime >= 0) {
			int date = (int) (remainTime / 24 / 3600 / 1000) + 1;
			if (date > 7) {

				int remainDate = date - 7;
				createAlarm(cxt, ALARM_1_WEEK, remainDate);
				if (date > 13) {
					remainDate = date - 13;
					createAlarm(cxt, ALARM_1_DATE, remainDate);
				}
			}
		}

	}

	/**
	 * Schedules a broadcast to AlarmPremiumBroadcast at 10:00:00 local time, remainDate days from
	 * today, keyed by alarmID. FLAG_NO_CREATE probes for an existing PendingIntent without
	 * creating one; if one exists it is cancelled and rebuilt, so the new time replaces the old.
	 */
	public void createAlarm(Context cxt, int alarmID, int remainDate) {

		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", alarmID);

		boolean alarmUp = (PendingIntent.getBroadcast(cxt, alarmID, intent, PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {

			Calendar cal = Calendar.getInstance();
			// add remlainDate to now
			cal.add(Calendar.DATE, remainDate);
			// set time at 10 AM
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);

			AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

		} else {
			AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);

			PendingIntent pendingCancel = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);
			alarmManager.cancel(pendingCancel);
			pendingCancel.cancel();

			// Set new Alarm
			Calendar cal = Calendar.getInstance();
			// add remlainDate to now
			cal.add(Calendar.DATE, remainDate);
			// set time at 10 AM
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);

			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}

	}

	/**
	 * Same probe, cancel and replace pattern as createAlarm, but the third argument is used
	 * directly as an absolute epoch-millisecond trigger time.
	 */
	public void createAlarmExpired(Context cxt, int alarmID, long remainTime) {

		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", alarmID);

		boolean alarmUp = (PendingIntent.getBroadcast(cxt, alarmID, intent, PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);

			AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, remainTime, pendingIntent);
		} else {
			AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);

			PendingIntent pendingCancel = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);
			alarmManager.cancel(pendingCancel);
			pendingCancel.cancel();
			// set new alarm
			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);

			alarmManager.set(AlarmManager.RTC_WAKEUP, remainTime, pendingIntent);
		}

	}

}
