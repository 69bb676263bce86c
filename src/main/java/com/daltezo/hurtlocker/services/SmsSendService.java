package com.daltezo.hurtlocker.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.controls.thread.CallLogThread;
import com.daltezo.hurtlocker.controls.thread.CheckContactThread;
import com.daltezo.hurtlocker.controls.thread.SMSThread;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.utils.StoreCatchContact;

import java.util.ArrayList;

/**
 * Started with the app. While Settings' "catch contact" is on (StoreCatchContact 0), it watches
 * the phone's SMS and call log: the new SMS and calls of the vault's contacts (newer than the
 * contact's newest kept one) go into the vault and only those leave the phone, notification 0 tells of them
 * and ACTION_SMS_CALL_LOG reloads the vault's list.
 */
public class SmsSendService extends Service {

	public static final String ACTION_SMS_CALL_LOG = "com.daltezo.hurtlocker.action_sms_call_log";
	public static final int NOTIFICATION_ID = 0;

	private ContentObserver mObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				catchContact();
			}
		};
		getContentResolver().registerContentObserver(SMSThread.SMS_INBOX_CONTENT_URI, true, mObserver);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void catchContact() {
		if (StoreCatchContact.getInstance(this).getStore() == 0) {
			new ASynCatchContact().execute();
		}
	}

	/** Moves the new SMS and calls of the vault's contacts into the vault; returns how many. */
	public int moveNewSmsCallLog() {
		int count = 0;
		SmsCallLogTableAdapter table = SmsCallLogTableAdapter.getInstance(this);
		SMSThread smsThread = SMSThread.getInstance(this);
		CallLogThread callLogThread = CallLogThread.getInstance(this);
		CheckContactThread check = CheckContactThread.getInstance(getApplicationContext());
		ArrayList<Pair<ContactObject, SmsCalLogObject>> contacts = PrivateContactTableAdapter.getInstance(this)
				.getAllContactWithPair(PasswordTableAdapter.PASSWORD_CURRENT_ID);
		for (Pair<ContactObject, SmsCalLogObject> pair : contacts) {
			String address = pair.first.getAddress();
			if (!check.checkContact(address)) {
				continue;
			}
			long last = pair.second == null ? 0 : pair.second.getTime();
			ArrayList<SmsCalLogObject> arraySms = getNewer(smsThread.getAllSMSByAddress(address), last);
			if (arraySms.size() > 0) {
				table.addArraySms(arraySms, pair.first.getId());
				delete(SMSThread.SMS_INBOX_CONTENT_URI, arraySms);
			}
			ArrayList<SmsCalLogObject> arrayCallLog = getNewer(callLogThread.getAllCallLogByAddress(address), last);
			if (arrayCallLog.size() > 0) {
				table.addArrayCallLog(arrayCallLog, pair.first.getId());
				delete(CallLog.Calls.CONTENT_URI, arrayCallLog);
			}
			count += arraySms.size() + arrayCallLog.size();
		}
		return count;
	}

	/** Deletes from the phone only the rows copied into the vault. */
	private void delete(Uri uri, ArrayList<SmsCalLogObject> rows) {
		for (SmsCalLogObject row : rows) {
			try {
				getContentResolver().delete(ContentUris.withAppendedId(uri, row.getNumberIndex()), null, null);
			} catch (Exception e) {
			}
		}
	}

	private ArrayList<SmsCalLogObject> getNewer(ArrayList<SmsCalLogObject> array, long time) {
		ArrayList<SmsCalLogObject> newer = new ArrayList<SmsCalLogObject>();
		for (SmsCalLogObject item : array) {
			if (item.getTime() > time) {
				newer.add(item);
			}
		}
		return newer;
	}

	public void showNotification(int count) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_nav_sms)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.txt_new_sms_call_log, count))
				.setAutoCancel(true);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, 0));
		}
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.notify(NOTIFICATION_ID, builder.build());
	}

	public class ASynCatchContact extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			return moveNewSmsCallLog();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result > 0) {
				showNotification(result);
				sendBroadcast(new Intent(ACTION_SMS_CALL_LOG));
			}
		}
	}
}
