/*
 * Collects the locally stored "home" daily-report timestamps, wraps them as JSON and posts them to
 * the daily-report endpoint in the background. The result is the server's reply re-serialized as a
 * JSON string, or null. The static IsAsyncTaskDone flag is false from construction until
 * onPostExecute, so other code can check whether a run is still pending. The remaining helpers
 * schedule wake-up broadcasts to AlarmPremiumBroadcast, either some days ahead at 10:00 or at an
 * exact time, and describe the screen size.
 */
package com.daltezo.hurtlocker.utils.network;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.daltezo.hurtlocker.controls.dbadapters.DailyReportTableAdapter;
import com.daltezo.hurtlocker.objects.DailyReportObject;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DailyReportVersionWSControl extends BaseWSControl{

	public static final int TIMER_1 = 1;
	/**
	 * Each alarm id is used both as the PendingIntent request code and as the ALARM_ID extra, so
	 * each id maps to one pending slot that a new call replaces rather than adds to.
	 */
	public static final int ALARM_1_WEEK = 444;
	public static final int ALARM_1_DATE = 555;
	public static final int ALARM_EXPERI = 666;
	/**
	 * Static, so it is shared by every instance: constructing any instance clears it, and the next
	 * finished run sets it again.
	 */
	public static boolean IsAsyncTaskDone = true;
	private Context mContext;

	public DailyReportVersionWSControl(Context context, WebServiceCommunicatorListener handler) {
		super(context, handler, BaseWSControl.WebServiceFlag.UPDATE_VERSION);
		this.mContext = context;
		IsAsyncTaskDone = false;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected Object doInBackground(Void... arg0) {
		// Stays null when any step of the request or the parse fails.
		String respone_json = null;
		// getDailyReport never returns null, so this check passes even with no rows, and the array
		// is then posted as "[]".
		JSONArray jsArrData = getDailyReport(mContext);
		if (jsArrData != null && (jsArrData != null || jsArrData.length() != 0 )){

			String url = "https://api.example/webservices/daily_report"; 
			LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
			// The whole array travels as a single form field holding its JSON text.
			parameters.put("datas", jsArrData.toString());
			parameters.put("os", "Android");
			parameters.put("app_alias", "hurtlocker");

			try {
				String respone = NetworkUtils.doPostRequest(url, parameters);
				// Parsing the reply means only a JSON object is returned; any other body raises
				// JSONException and leaves the result null.
				JSONObject jsonObject = new JSONObject(respone);
				respone_json = jsonObject.toString();
			} catch (ClientProtocolException e) {
				mError = "Cannot connect to network";
				e.printStackTrace();
			}catch (IOException e) {
				mError = "Cannot connect to network";
				e.printStackTrace();
			}catch (JSONException e) {
				mError = "Error on connect server";
				e.printStackTrace();
			} catch (Exception e) {

			}
		}
		return respone_json;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The run is marked finished only after the base class has handled the result.
		IsAsyncTaskDone = true;
	}

	/**
	 * Produces text such as "1080x1920, 320dpi": the full display size on API 17 and later,
	 * otherwise the older getWidth/getHeight values.
	 */
	public String getResolution(){
		Point size = new Point();
		WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int widthDisplay;
		int heightDisplay;
		// getRealSize is only available from API 17 on
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			w.getDefaultDisplay().getRealSize(size);
			widthDisplay = size.x;
			heightDisplay = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			widthDisplay = d.getWidth();
			heightDisplay = d.getHeight();
		}
		// The density scale is applied to the 160 baseline and truncated, e.g. 1.5 gives 240 and
		// 2.0 gives 320.
		int density = (int)(DisplayMetrics.DENSITY_DEFAULT * mContext.getResources().getDisplayMetrics().density);
		 return new StringBuilder().append(widthDisplay).append("x")
				.append(heightDisplay).append(", ")
				.append(density).append("dpi").toString();
	}

	/**
	 * Takes an elapsed span in milliseconds; negative values schedule nothing.
	 */
	public void updateAlarm(Context cxt, long time){
		if(time >=0){
			// Whole days, rounded down, plus one: 10 days (864,000,000 ms) gives 11, so the week
			// alarm is set 4 days out and the second is skipped; 14 days gives 15, so the alarms
			// are set 8 days out and 2 days out.
			int days = Long.valueOf(time / 24 / 60 / 60 / 1000).intValue() + 1;
			if(days >7){
				int dayDiff = days - 7;
				createAlarm(cxt, ALARM_1_WEEK, dayDiff);

				// Nested, so the second alarm is only set when the first one is too.
				if(days > 13){
					int dayDiff2 = days - 13;
					createAlarm(cxt, ALARM_1_DATE, dayDiff2);
				}
			}
		}
	}

	/**
	 * Checks with FLAG_NO_CREATE whether a matching broadcast is already pending for this id.
	 * Either way it ends with one alarm set to 10:00:00 local time, `days` calendar days from now.
	 * An existing one is cancelled first, so repeated calls move the alarm instead of adding
	 * another.
	 */
	public void createAlarm(Context cxt, int alarm, int days){
		boolean alarmUp;
		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", alarm);
		alarmUp = (PendingIntent.getBroadcast(cxt, alarm, 
				intent, PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {
			Calendar calendar = Calendar.getInstance();
			// Adds calendar days and then fixes the clock time, e.g. 4 days from a Monday at 15:30
			// gives Friday 10:00:00.
			calendar.add(Calendar.DAY_OF_MONTH, days);
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			PendingIntent newPending = PendingIntent.getBroadcast(cxt, alarm, intent, 0);
			AlarmManager alarms = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), newPending);

		} else {
			AlarmManager alarms = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			PendingIntent notificationIntent = PendingIntent.getBroadcast(cxt, alarm, intent, 0);
			alarms.cancel(notificationIntent);
			// Cancelling the PendingIntent itself, and not only the alarm, means the next
			// getBroadcast builds a new token.
			notificationIntent.cancel();
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, days);
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			PendingIntent newPending = PendingIntent.getBroadcast(cxt, alarm, intent, 0);
			alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), newPending);
		}
	}

	/**
	 * Uses the same replacement logic as createAlarm, but `time` is an absolute epoch-millisecond
	 * trigger time used as given, with no clock adjustment.
	 */
	public void createAlarmExpired(Context cxt, int alarm, long time){
		boolean alarmUp;
		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", alarm);
		alarmUp = (PendingIntent.getBroadcast(cxt, alarm, 
				intent, PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp) {
			PendingIntent newPending = PendingIntent.getBroadcast(cxt, alarm, intent, 0);
			AlarmManager alarms = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			alarms.set(AlarmManager.RTC_WAKEUP, time, newPending);
		} else {
			AlarmManager alarms = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			PendingIntent notificationIntent = PendingIntent.getBroadcast(cxt, alarm, intent, 0);
			alarms.cancel(notificationIntent);
			notificationIntent.cancel();
			PendingIntent newPending = PendingIntent.getBroadcast(cxt, alarm, intent, 0);
			alarms.set(AlarmManager.RTC_WAKEUP, time, newPending);
		}
	}
	
	/**
	 * Always returns an array with at most one element, [{"type":"home","times":[{"time":...},
	 * ...]}]. The element is left out only when getJsonFromType returns null or an empty object.
	 */
	public JSONArray getDailyReport(Context context){
		DailyReportTableAdapter tbDailyReport = DailyReportTableAdapter.getInstance(context);
		JSONArray jsArrData = new JSONArray();

		ArrayList<DailyReportObject> arrsHome = tbDailyReport.getAllReport("home");

		JSONObject jsonObject = getJsonFromType("home",arrsHome);
		if (jsonObject != null && jsonObject.length() > 0)
			jsArrData.put(jsonObject);
		return jsArrData;
	}

	/**
	 * Each report's epoch-millisecond time becomes a {"time": "yyyy-MM-dd HH:mm:ss"} entry, in
	 * list order. An empty list gives "times": []. After a JSONException the object is returned as
	 * far as it was filled.
	 */
	public JSONObject getJsonFromType(String type,ArrayList<DailyReportObject> arrs){
		JSONObject jsObject = null;
		try {
			jsObject = new JSONObject();
			jsObject.put("type", type);
			JSONArray jsonArrs = new JSONArray();
			for(DailyReportObject item : arrs){
				JSONObject timeJson = new JSONObject();
				// SimpleDateFormat formats in the device's default locale and time zone, so the
				// same instant can give different text on different devices.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timeJson.put("time", sdf.format(new Date(item.getTime())));
				jsonArrs.put(timeJson);
			}
			jsObject.put("times", jsonArrs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsObject;
	}
}
