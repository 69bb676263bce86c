/*
 * Submits a promotion code for the stored customer program id and, on acceptance, records the
 * code, updates the purchase expiry and schedules reminder alarms. doInBackground posts the
 * request and returns a negative Long for codes 101 and 102. Otherwise it stores the code and,
 * when remain_time is present, writes now plus that time to the purchase table and returns the
 * time. The alarm methods all target AlarmPremiumBroadcast with an ALARM_ID extra, using the type
 * as the PendingIntent request code.
 */
package com.daltezo.hurtlocker.utils.network;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StorePromoteCode;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AddPromoteCodeWSControl extends BaseWSControl {

	/**
	 * Each value is both the request code and the ALARM_ID extra, so a later call with the same
	 * value finds and replaces that alarm.
	 */
	public final static int ALARM_1_WEEK = 444;
	public final static int ALARM_1_DATE = 555;
	public final static int ALARM_EXPERI = 666;

	private String mPromoteCode;
	private String mEmail;

	private int PAID = 1;
	private int FREE = 2;
	private int MANUAL = 1;
	private int REOCCURRING = 2;

	public AddPromoteCodeWSControl(Context context,
			WebServiceCommunicatorListener listener, String promoteCode) {
		super(context, listener,
				WebServiceFlag.ADD_PROMOTECODE);
		mPromoteCode = promoteCode;
		mContext = context;

	}

	@Override
	@SuppressLint("DefaultLocale")
	protected Object doInBackground(Void... params) {
		String url = "https://partner.example/webservices/enter_partner_code";

		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("customer_program_id", String.valueOf(StoreHL3Dot1
				.getInstance(mContext).getCustomerProgramId()));
		parameters.put("partner_code", mPromoteCode);

		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);
			JSONObject jsonObject = new JSONObject(respone);
			// Codes 101 and 102 return -1 and -2 and skip storing the code.
			if (jsonObject.has("code") && jsonObject.getInt("code") == 101) {
				return (long) -1;
			}else if (jsonObject.has("code") && jsonObject.getInt("code") == 102) {
				return (long) -2;
			} else {
				// Any other reply, including one with no code field, stores the code before
				// remain_time is checked, so the code is kept even when null is returned.
				StorePromoteCode.getInstance(mContext).setStore(mPromoteCode);
				if (jsonObject.has("remain_time")) {
					long time = jsonObject.getLong("remain_time");
					PurchaseTableAdapter table = PurchaseTableAdapter
							.getInstance(mContext);
					// The expiry is the current epoch millisecond plus remain_time. getInt("code")
					// throws if code is absent, and the final catch turns that into a null result.
					table.updatePurchase(
							Calendar.getInstance().getTime().getTime() + time,
							jsonObject.getInt("code"));
					// Only code 200 sets the day-based reminders. The expiry alarm instead depends
					// on a positive time and the notification setting.
					if (jsonObject.getInt("code") == 200)
						updateAlarm(mContext, time);
					if (time > 0)
						if (StoreSwitchEmail.getInstance(mContext)
								.getNotification())
							createAlarmExpired(
									mContext,
									ALARM_EXPERI,
									Calendar.getInstance().getTime().getTime()
											+ time);
					return time;
				}
			}

			return null;
		} catch (ClientProtocolException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (IOException e) {
			mError = "Cannot connect to network";
			e.printStackTrace();
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	public String getAndroidVersion() {
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return sdkVersion + " (" + release + ")";
	}

	/**
	 * startsWith is case-sensitive. For example, manufacturer "acme" with model "X1" gives "Acme
	 * X1".
	 */
	public String getDeviceName(String model) {
		String manufacturer = Build.MANUFACTURER;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public void updateAlarm(Context cxt, long time) {
		if (time < 0)
			return;
		// Milliseconds become whole days rounded down, plus one. For example, 10 days 5 hours
		// gives 11, which sets the one-week reminder 4 days ahead. The second alarm needs a day
		// count above 13: a count of 20 sets it 7 days ahead.
		int day = (int) (time / 24 / 3600 / 1000) + 1;

		if (day > 7) {
			int timeSub = day - 7;
			createAlarm(cxt, ALARM_1_WEEK, timeSub);
			if (day > 13) {
				timeSub = day - 13;
				createAlarm(cxt, ALARM_1_DATE, timeSub);
			}
		}
	}

	/**
	 * Fires timeDay days from today at 10:00:00 local time. FLAG_NO_CREATE only looks up an
	 * existing matching PendingIntent. If one is found, it is cancelled in AlarmManager and itself
	 * before the new alarm is set.
	 */
	public void createAlarm(Context cxt, int type, int timeDay) {
		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", type);
		boolean alarmUp = (PendingIntent.getBroadcast(cxt, type, intent,
				PendingIntent.FLAG_NO_CREATE) != null);

		if (!alarmUp) {

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, timeDay);
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			PendingIntent pintent = PendingIntent.getBroadcast(cxt, type,
					intent, 0);
			AlarmManager alarm = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);

			alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
		} else {
			AlarmManager alarm = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(cxt, type,
					intent, 0);
			alarm.cancel(sender);
			sender.cancel();

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, timeDay);
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			PendingIntent pintent = PendingIntent.getBroadcast(cxt, type,
					intent, 0);
			alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
		}
	}

	/**
	 * Uses the same replace-or-create steps as createAlarm, but time is an absolute
	 * epoch-millisecond instant rather than a day offset.
	 */
	public void createAlarmExpired(Context cxt, int type, long time) {
		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", type);
		boolean alarmUp = (PendingIntent.getBroadcast(cxt, type, intent,
				PendingIntent.FLAG_NO_CREATE) != null);

		if (!alarmUp) {

			PendingIntent pintent = PendingIntent.getBroadcast(cxt, type,
					intent, 0);
			AlarmManager alarm = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);

			alarm.set(AlarmManager.RTC_WAKEUP, time, pintent);
		} else {
			AlarmManager alarm = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(cxt, type,
					intent, 0);
			alarm.cancel(sender);
			sender.cancel();

			PendingIntent pintent = PendingIntent.getBroadcast(cxt, type,
					intent, 0);
			alarm.set(AlarmManager.RTC_WAKEUP, time, pintent);
		}
	}
}
