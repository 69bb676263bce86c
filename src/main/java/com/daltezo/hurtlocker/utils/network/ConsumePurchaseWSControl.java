/*
 * Records a purchase with the purchase web service and refreshes the locally stored expiry and
 * alarms from the reply. The plan type given to the constructor selects the plan code and amount
 * that doInBackground sends. On a reply with remain_time, it stores the new expiry and calls
 * removeAlarm to drop both day-based reminders. When notifications are on, it then reschedules the
 * expiry alarm through createAlarmExpired. Alarm request codes come from CheckPurchaseWSControl,
 * so the same PendingIntents are found.
 */
package com.daltezo.hurtlocker.utils.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumePurchaseWSControl extends BaseWSControl {

	private Context mContext;
	/**
	 * Plan selector; 1, 3, 6, 12 and 100 are recognised.
	 */
	private int type = 0;

	public ConsumePurchaseWSControl(Context c, WebServiceCommunicatorListener l,
			int p_type) {
		super(c, l, WebServiceFlag.CONSUME_PURCHASE);
		type = p_type;
		mContext = c;
	}

	@Override
	protected Object doInBackground(Void... params) {

		String url = "https://partner.daltezo.com/webservices/purchase_app";
		LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
		parameters.put("customer_program_id", StoreHL3Dot1.getInstance(
				mContext).getCustomerProgramId()
				+ "");
		// customer_id is sent as a fixed 0.
		parameters.put("customer_id", "0");
		String mType = "";
		String mAmount = "";

		// Types 1 and 3 send identical values. Any other type leaves both amount and type as empty
		// strings.
		if (type == 1) {
			mType = "1m";
			mAmount = "1.90";
		} else if (type == 3) {
			mType = "1m";
			mAmount = "1.90";
		} else if (type == 6) {
			mType = "6m";
			mAmount = "6.50";
		} else if (type == 12) {
			mType = "12m";
			mAmount = "12.90";
		} else if (type == 100) {
			mType = "100y";
			mAmount = "6.5";
		}
		parameters.put("amount", mAmount);
		parameters.put("type", mType);

		// Stays null on a reply without remain_time or on a network or JSON error. Runtime
		// exceptions are not caught here and propagate out of doInBackground.
		Number result = null;
		try {
			String respone = NetworkUtils.doPostRequest(url, parameters);
			JSONObject jsonObject = new JSONObject(respone);
			if (jsonObject.has("remain_time")) {
				long remainTime = jsonObject.getLong("remain_time");

				PurchaseTableAdapter pTA = PurchaseTableAdapter
						.getInstance(mContext);
				// The stored code is always 300 here rather than taken from the reply. The expiry
				// is now plus remain_time in milliseconds.
				pTA.updatePurchase(
						Calendar.getInstance().getTime().getTime() + remainTime,
						300);
				result = remainTime;
				
				// The old reminders were timed from the previous expiry, so they are removed after
				// any reply with remain_time and are not rescheduled here.
				removeAlarm();

				if (remainTime > 0
						&& StoreSwitchEmail.getInstance(mContext)
								.getNotification()) {
					long remainTime1 = Calendar.getInstance().getTime()
							.getTime()
							+ remainTime;
					createAlarmExpired(mContext, CheckPurchaseWSControl.ALARM_EXPERI, remainTime1);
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
		}
		return result;
	}
	
	/**
	 * Cancels the ALARM_1_DATE and ALARM_1_WEEK reminders if their PendingIntents exist;
	 * FLAG_NO_CREATE lets it check without creating one. Exceptions are swallowed, so a failed
	 * cancel does not stop doInBackground.
	 */
	public void removeAlarm()
    {
		try
		{
			Intent intent = new Intent(mContext, AlarmPremiumBroadcast.class);
	        intent.putExtra("ALARM_ID", CheckPurchaseWSControl.ALARM_1_DATE);
	        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	        boolean alarmUp = (PendingIntent.getBroadcast(mContext, CheckPurchaseWSControl.ALARM_1_DATE, intent, PendingIntent.FLAG_NO_CREATE) != null);
	        if (alarmUp)
	        {
	        	PendingIntent sender = PendingIntent.getBroadcast(mContext, CheckPurchaseWSControl.ALARM_1_DATE, intent, 0);
	        	am.cancel(sender);
	        	sender.cancel();
	        }
	        
	        
	        intent = new Intent(mContext, AlarmPremiumBroadcast.class);
	        intent.putExtra("ALARM_ID", CheckPurchaseWSControl.ALARM_1_WEEK);
	        alarmUp = (PendingIntent.getBroadcast(mContext, CheckPurchaseWSControl.ALARM_1_WEEK, intent, PendingIntent.FLAG_NO_CREATE) != null);
	        if (alarmUp)
	        {
	        	PendingIntent sender = PendingIntent.getBroadcast(mContext, CheckPurchaseWSControl.ALARM_1_WEEK, intent, 0);
	        	am.cancel(sender );
	        	sender.cancel();
	        }
		}
		catch(Exception e){}
    }

	/**
	 * Sets, or replaces, the expiry alarm at the absolute time remainTime in milliseconds, keyed
	 * by the given request code.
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
