/*
 * Registers or logs in an account with the login-register web service, using the name, email and
 * password given to the constructor, then stores what the reply returns. doInBackground maps codes
 * 101, 102 and 103 to -1, -2 and -3, and a missing customer_id to -4. Otherwise it saves the
 * customer id and partner code and records the expiry. Through updateAlarm, createAlarm and
 * createAlarmExpired, it schedules the same reminder and expiry alarms as CheckPurchaseWSControl.
 * Network and JSON failures set mError and yield null.
 */
package com.daltezo.hurtlocker.utils.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StorePromoteCode;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class CreateAccountWSControl extends BaseWSControl
{
	private String mName;
	private String mEmail;
	private String mPassword;
	public CreateAccountWSControl(Context c, WebServiceCommunicatorListener l, String p_name, String p_email, String p_password)
	{
		super(c, l, WebServiceFlag.CREATE_ACCOUNT);
		mContext = c;
		mName = p_name;
		mEmail = p_email;
		mPassword = p_password;
	}

	@Override
	@SuppressLint("DefaultLocale")
	protected Object doInBackground(Void... params)
	{
		String url = "https://partner.daltezo.com/webservices/login_register";
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("customer_program_id", StoreHL3Dot1.getInstance(mContext).getCustomerProgramId() + "");
		parameters.put("app_alias", "hurtlocker");
		parameters.put("email", mEmail);
		parameters.put("password", mPassword);
		parameters.put("name", mName);
		parameters.put("type", "3");

		Number result = null;
		try
		{
			String respone = NetworkUtils.doPostRequest(url, parameters);
			JSONObject jsonObject = new JSONObject(respone);
			// Server codes are checked before anything is stored, so these replies change no local
			// state. For example, a reply with code 102 returns -2L at once.
			if (jsonObject.has("code") && jsonObject.getInt("code") == 101)
			{
				return -1l;
			}
			else if (jsonObject.has("code") && jsonObject.getInt("code") == 102)
			{
				return -2l;
			}
			else if (jsonObject.has("code") && jsonObject.getInt("code") == 103)
			{
				return - 3l;
			}
			else if (jsonObject.has("customer_id") == false)
			{
				return -4l;
			}
			
			// The customer id is saved before the partner code and expiry, so it stays stored even
			// if a later step throws.
			StoreHL3Dot1.getInstance(mContext).setCustomerId(jsonObject.getLong("customer_id"));
			if (jsonObject.has("partner_code"))
			{
				// The text null, in any case and with surrounding spaces, is stored as an empty
				// string. Any other value is stored as received, without trimming.
				StorePromoteCode.getInstance(mContext).setStore((jsonObject.getString("partner_code") != null && !jsonObject.getString("partner_code").trim().toUpperCase().equals("NULL")) ?  jsonObject.getString("partner_code"): "");
			}

			if (jsonObject.has("remain_time"))
			{
				long remainTime = jsonObject.getLong("remain_time");

				PurchaseTableAdapter pTA = PurchaseTableAdapter.getInstance(mContext);
				// The expiry is stored as now plus remain_time. Unlike CheckPurchaseWSControl, a
				// 200 code schedules reminders on every call with no once-only flag. A remain_time
				// under 7 days schedules none, because updateAlarm needs a day count above 7.
				pTA.updatePurchase(Calendar.getInstance().getTime().getTime() + remainTime, jsonObject.getInt("code"));
				if (jsonObject.getInt("code") == 200)
				{
					updateAlarm(mContext, remainTime);
				}
				
				if (remainTime > 0 && StoreSwitchEmail.getInstance(mContext).getNotification())
				{
					long remainTime1 = Calendar.getInstance().getTime().getTime() + remainTime;
					createAlarmExpired(mContext, ALARM_EXPERI, remainTime1);
				}
				// result holds the remaining milliseconds, and stays null when the reply lacks
				// remain_time.
				result = remainTime;
				
			}

		}
		catch (ClientProtocolException e)
		{
			mError = "Cannot connect to network";
			e.printStackTrace();
		}
		catch (IOException e)
		{
			mError = "Cannot connect to network";
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			mError = "Error on connect server";
			e.printStackTrace();
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		super.onPostExecute(result);
	}

	/**
	 * Context read by doInBackground and getResolution; assigned in the constructor.
	 */
	private Context mContext;
	
	/**
	 * Returns width, height and dpi, for example 720x1280, 240dpi for density 1.5 (1.5 × 160).
	 * Unlike the version in CheckPurchaseWSControl, it has no fallback: a context that is not an
	 * Activity throws ClassCastException to the caller.
	 */
	public String getResolution()
	{
		int measuredWidth;
		int measuredHeight;
		Point size = new Point();
		WindowManager w = ((Activity) mContext).getWindowManager();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			w.getDefaultDisplay().getRealSize(size);
			measuredWidth = size.x;
			measuredHeight = size.y;
		}
		else
		{
			Display d = w.getDefaultDisplay();
			measuredWidth = d.getWidth();
			measuredHeight = d.getHeight();
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float screenDensity = dm.density;
		int densityDpi = (int) (screenDensity * DisplayMetrics.DENSITY_DEFAULT);

		return String.valueOf(measuredWidth) + "x" + String.valueOf(measuredHeight) + ", " + String.valueOf(densityDpi)
				+ "dpi";
	}
	
	/**
	 * Same values as the constants in CheckPurchaseWSControl, so alarms from both classes share
	 * PendingIntents.
	 */
	public static final int TIMER_1 = 1;
    public static final int ALARM_1_WEEK = 444;
    public static final int ALARM_1_DATE = 555;
    public static final int ALARM_EXPERI = 666;
    
	/**
	 * Days left are remainTime divided by 86400000, plus one. For example, 20 days gives 21, which
	 * schedules the week reminder in 14 days and the date reminder in 8 days.
	 */
	public void updateAlarm(Context cxt, long remainTime)
	{
		if (remainTime >= 0)
		{
			int date = (int) ((((remainTime / 24) / 3600) / 1000) + 1);
			int remainDate = 0;
			if (date > 7)
			{
				remainDate = date - 7;
				createAlarm(cxt, ALARM_1_WEEK, remainDate);

				if (date > 13)
				{
					remainDate = date - 13;
					createAlarm(cxt, ALARM_1_DATE, remainDate);
				}
			}
		}
	}

	/**
	 * Fires at 10:00 local time, remainDate days ahead. An existing alarm with this ALARM_ID is
	 * cancelled and set again, so repeat calls move it instead of duplicating it.
	 */
	public void createAlarm(Context cxt, int ALARM_ID, int remainDate)
	{

		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", ALARM_ID);
		boolean alarmUp = (PendingIntent.getBroadcast(cxt, ALARM_ID, intent, PendingIntent.FLAG_NO_CREATE) != null);
		if (!alarmUp)
		{
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, remainDate);
			cal.set(Calendar.HOUR_OF_DAY, 10); // set hour to 10am
			cal.set(Calendar.MINUTE, 0); // set minutes to zero
			cal.set(Calendar.SECOND, 0); // set seconds to zero

			PendingIntent sender = PendingIntent.getBroadcast(cxt, ALARM_ID, intent, 0);
			AlarmManager am = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
		else
		{

			AlarmManager am = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender = PendingIntent.getBroadcast(cxt, ALARM_ID, intent, 0);
			am.cancel(sender);
			sender.cancel();
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, remainDate);
			cal.set(Calendar.HOUR_OF_DAY, 10); // set hour to 10am
			cal.set(Calendar.MINUTE, 0); // set minutes to zero
			cal.set(Calendar.SECOND, 0); // set seconds to zero

			sender = PendingIntent.getBroadcast(cxt, ALARM_ID, intent, 0);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
	}
	
	/**
	 * remainTime is an absolute epoch time in milliseconds; the alarm with this ALARM_ID is
	 * created or replaced.
	 */
	public void createAlarmExpired(Context cxt,int ALARM_ID,long remainTime)
	{
		
		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
        intent.putExtra("ALARM_ID", ALARM_ID);
        boolean alarmUp = (PendingIntent.getBroadcast(cxt, ALARM_ID, intent, 
                                                PendingIntent.FLAG_NO_CREATE) != null);
        if (!alarmUp)
        {  
			PendingIntent sender = PendingIntent.getBroadcast(cxt, ALARM_ID,
					intent, 0);
			AlarmManager am = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, remainTime, sender);
		}else
		{
			AlarmManager am = (AlarmManager) cxt
					.getSystemService(Context.ALARM_SERVICE);

			PendingIntent sender = PendingIntent.getBroadcast(cxt, ALARM_ID, intent, 0);
			am.cancel(sender);
			sender.cancel();
			
			sender = PendingIntent.getBroadcast(cxt, ALARM_ID, intent, 0);
			am.set(AlarmManager.RTC_WAKEUP, remainTime, sender);
		}
	}
}
