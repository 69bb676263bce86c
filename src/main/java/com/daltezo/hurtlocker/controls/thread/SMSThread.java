package com.daltezo.hurtlocker.controls.thread;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.utils.Utilities;

import java.util.ArrayList;

/** Reads and deletes the phone's SMS; a number matches under any of its Utilities.getPhoneNumber4 forms. */
public class SMSThread {
	private static SMSThread instance;
	private Context mContext;

	public static final Uri SMS_INBOX_CONTENT_URI = Uri.parse("content://sms/");
	private static final String[] PROJECTION = new String[] { "_id", "address", "date", "body", "thread_id",
		"protocol", "person", "status", "type", "subject", "read" };
	private String strOrder = "date DESC";

	private SMSThread(Context context) {
		mContext = context.getApplicationContext();
	}

	public static SMSThread getInstance(Context context) {
		if (instance == null)
			instance = new SMSThread(context);
		return instance;
	}

	private String[] getAddressForms(String address) {
		try {
			return Utilities.getPhoneNumber4(mContext, address);
		} catch (Exception e) {
			return new String[] { address, address, address, address };
		}
	}

	private ArrayList<SmsCalLogObject> query(String selection, String[] selectionArgs) {
		ArrayList<SmsCalLogObject> myArraySMS = new ArrayList<SmsCalLogObject>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(SMS_INBOX_CONTENT_URI, PROJECTION, selection,
				selectionArgs, strOrder);
			while (cursor != null && cursor.moveToNext()) {
				SmsCalLogObject object = new SmsCalLogObject();
				object.setNumberIndex(cursor.getInt(cursor.getColumnIndex("_id")));
				object.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				object.setTime(cursor.getLong(cursor.getColumnIndex("date")));
				String body = cursor.getString(cursor.getColumnIndex("body"));
				object.setBodySms(body == null ? "" : body);
				object.setName("");
				object.setGroupId(cursor.getInt(cursor.getColumnIndex("thread_id")));
				object.setState(cursor.getInt(cursor.getColumnIndex("status")));
				object.setType(cursor.getInt(cursor.getColumnIndex("type")));
				object.setRead(cursor.getInt(cursor.getColumnIndex("read")));
				if (object.getAddress() != null) {
					myArraySMS.add(object);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return myArraySMS;
	}

	/** Every SMS on the phone, newest first. */
	public ArrayList<SmsCalLogObject> getAllSMS() {
		return query(null, null);
	}

	/** The SMS to and from a number, newest first. */
	public ArrayList<SmsCalLogObject> getAllSMSByAddress(String address) {
		String[] addr = getAddressForms(address);
		return query("address IN (?,?,?,?)", addr);
	}

	/** Deletes the SMS to and from a number; returns how many went, or -1 when the store refused. */
	public int deleteSMS(String address) {
		String[] addr = getAddressForms(address);
		int rows = -1;
		try {
			rows = mContext.getContentResolver().delete(SMS_INBOX_CONTENT_URI, "address IN (?,?,?,?)", addr);
		} catch (Exception e) {
		}
		return rows;
	}
}
