/*
 * Decides whether a phone address has appeared in the device's SMS store or, failing that, in its
 * call log. checkContact expands the address into four number forms with
 * Utilities.getPhoneNumber4, or repeats the raw address four times if that throws. It then queries
 * SMS rows matching any form. Only when none match does it call getAllCallLogByAddress, which does
 * the same expansion against call log numbers. One static instance is shared, and it keeps the
 * context from its first creation.
 */
package com.daltezo.hurtlocker.controls.thread;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.utils.Utilities;

import java.util.ArrayList;

public class CheckContactThread {
	private static CheckContactThread instance;
	private Context mContext;
	private ArrayList<SmsCalLogObject> myArraySMS;

	public static final Uri SMS_INBOX_CONTENT_URI = Uri
			.parse("content://sms/");
	private String strOrder = "date DESC";
	private Cursor cursor;

	private Uri callUri = Uri.parse("content://call_log/calls");

	private CheckContactThread(Context context) {
		mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the instance built with the first one.
	 */
	public static CheckContactThread getInstance(Context context) {
		if (instance == null)
			instance = new CheckContactThread(context);
		return instance;
	}

	public boolean checkContact(String smsAddr) {
		String[] addr = new String[4];
		try {
			addr = Utilities.getPhoneNumber4(mContext, smsAddr);
		} catch (Exception e) {
			addr[0] = smsAddr;
			addr[1] = smsAddr;
			addr[2] = smsAddr;
			addr[3] = smsAddr;
		}

		boolean isReturn = false;
		myArraySMS = new ArrayList<SmsCalLogObject>();
		try {
			cursor = mContext.getContentResolver()
					.query(SMS_INBOX_CONTENT_URI,
							new String[] { "_id", "address", "date", "body",
									"thread_id", "protocol", "person",
									"status", "type", "subject", "read" },
							"address IN (?,?,?,?)",
							new String[] { addr[0].toString(),
									addr[1].toString(), addr[2].toString(),
									addr[3].toString() }, "date DESC");
			// Finding any matching SMS row is enough; its columns are never read.
			if (cursor.moveToFirst()) {
				isReturn = true;
			} else {
				isReturn = getAllCallLogByAddress(smsAddr);
			}
		} catch (Exception e) {
			// A failed query or a null cursor ends here, with the result still false.
			return isReturn;
		} finally {
			// Closes the SMS cursor on both the normal path and the early return.
			if (cursor != null) {
				cursor.close();
			}
		}
		return isReturn;
	}

	public boolean getAllCallLogByAddress(String address) {
		String[] addrs = new String[4];

		try {
			addrs = Utilities.getPhoneNumber4(mContext, address);
		} catch (Exception e) {
			addrs[0] = address;
			addrs[1] = address;
			addrs[2] = address;
			addrs[3] = address;
		}

		Cursor curLog = null;
		boolean isReturn = false;
		try {

			curLog = mContext.getContentResolver().query(callUri, null,
					CallLog.Calls.NUMBER + " IN (?,?,?,?)",
					new String[] { addrs[0].toString(), addrs[1].toString(), addrs[2].toString(), addrs[3].toString() }, strOrder);
			// A single call log row with a matching number is enough to return true.
			if (curLog.moveToNext()) {
				isReturn = true;
			} else {
				isReturn = false;
			}

		} catch (Exception e) {

			return isReturn;
		} finally {
			if (curLog != null) {
				curLog.close();
			}
		}
		return isReturn;
	}

}
