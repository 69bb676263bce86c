package com.daltezo.hurtlocker.controls.thread;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.utils.Utilities;

import java.util.ArrayList;

/**
 * Reads and deletes the phone's call log. A number matches under any of its
 * Utilities.getPhoneNumber4 forms; the ...Contain0 variants also take it with and without the
 * leading 0 of its national form.
 */
public class CallLogThread {
	private static CallLogThread instance;
	private Context mContext;

	private Uri callUri = Uri.parse("content://call_log/calls");
	private String strOrder = CallLog.Calls.DATE + " DESC";
	private static final String[] PROJECTION = new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER,
		CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE,
		CallLog.Calls.IS_READ };

	private CallLogThread(Context context) {
		mContext = context.getApplicationContext();
	}

	public static CallLogThread getInstance(Context context) {
		if (instance == null)
			instance = new CallLogThread(context);
		return instance;
	}

	private String[] getAddressForms(String address) {
		try {
			return Utilities.getPhoneNumber4(mContext, address);
		} catch (Exception e) {
			return new String[] { address, address, address, address };
		}
	}

	/** The four forms, and the national number without and with its leading 0. */
	private String[] getAddressForms0(String address) {
		String[] addr = getAddressForms(address);
		String core = addr[1].replaceAll("[^0-9]", "").replaceFirst("^0+", "");
		if (core.length() == 0) {
			return new String[] { addr[0], addr[1], addr[2], addr[3], addr[0], addr[0] };
		}
		return new String[] { addr[0], addr[1], addr[2], addr[3], core, "0" + core };
	}

	private ArrayList<SmsCalLogObject> query(String selection, String[] selectionArgs) {
		ArrayList<SmsCalLogObject> myArray = new ArrayList<SmsCalLogObject>();
		Cursor curLog = null;
		try {
			curLog = mContext.getContentResolver().query(callUri, PROJECTION, selection, selectionArgs, strOrder);
			while (curLog != null && curLog.moveToNext()) {
				SmsCalLogObject object = new SmsCalLogObject();
				object.setNumberIndex(curLog.getInt(0));
				String number = curLog.getString(1);
				// a hidden caller's number reads as -1
				object.setAddress(number == null || number.length() == 0 ? "-1" : number);
				String name = curLog.getString(2);
				object.setName(name == null ? "" : name);
				object.setTime(curLog.getLong(3));
				object.setDurationCallLog(curLog.getLong(4));
				object.setType(curLog.getInt(5));
				object.setRead(curLog.getInt(6));
				myArray.add(object);
			}
		} catch (Exception e) {
		} finally {
			if (curLog != null) {
				curLog.close();
			}
		}
		return myArray;
	}

	private int delete(String selection, String[] selectionArgs) {
		int rows = -1;
		try {
			rows = mContext.getContentResolver().delete(callUri, selection, selectionArgs);
		} catch (Exception e) {
		}
		return rows;
	}

	/** The whole call log, newest first. */
	public ArrayList<SmsCalLogObject> getAllCallLog() {
		return query(null, null);
	}

	public ArrayList<SmsCalLogObject> getAllCallLogByAddress(String address) {
		return query(CallLog.Calls.NUMBER + " IN (?,?,?,?)", getAddressForms(address));
	}

	public ArrayList<SmsCalLogObject> getAllCallLogByAddressContain0(String address) {
		return query(CallLog.Calls.NUMBER + " IN (?,?,?,?,?,?)", getAddressForms0(address));
	}

	public int deleteCallLog(String address) {
		return delete(CallLog.Calls.NUMBER + " IN (?,?,?,?)", getAddressForms(address));
	}

	public int deleteCallLogContain0(String address) {
		return delete(CallLog.Calls.NUMBER + " IN (?,?,?,?,?,?)", getAddressForms0(address));
	}
}
