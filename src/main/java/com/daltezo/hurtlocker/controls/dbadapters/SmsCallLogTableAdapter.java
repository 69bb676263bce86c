package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.controls.SmsCallLogContentProviderDB;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;
import java.util.ArrayList;

/**
 * The SMS and calls moved into the vault. group_id is the PrivateContactTableAdapter id of their
 * contact; kind tells an SMS (KIND_SMS, with its body) from a call (KIND_CALL_LOG, with its
 * duration); type, read, state and number_index are the phone's values.
 */
public class SmsCallLogTableAdapter {
	public static final String DB_NAME = "SmsCallLog";
	public static final String TABLE_NAME = "sms_call_log";
	public static final String COL_ID = "id";
	public static final String COL_PW_ID = "pw_id";
	public static final String COL_GROUP_ID = "group_id";
	public static final String COL_KIND = "kind";
	public static final String COL_TYPE = "type";
	public static final String COL_NAME = "name";
	public static final String COL_ADDRESS = "address";
	public static final String COL_TIME = "time";
	public static final String COL_BODY = "body";
	public static final String COL_DURATION = "duration";
	public static final String COL_READ = "read";
	public static final String COL_STATE = "state";
	public static final String COL_NUMBER_INDEX = "number_index";

	public static final int KIND_SMS = 1;
	public static final int KIND_CALL_LOG = 2;

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + " (" + COL_ID + " integer primary key, " + COL_PW_ID + " integer not null, "
		+ COL_GROUP_ID + " integer not null, " + COL_KIND + " integer not null, " + COL_TYPE + " integer, "
		+ COL_NAME + " text, " + COL_ADDRESS + " text, " + COL_TIME + " integer, " + COL_BODY + " text, "
		+ COL_DURATION + " integer, " + COL_READ + " integer, " + COL_STATE + " integer, "
		+ COL_NUMBER_INDEX + " integer)";

	private static final String[] COLUMNS = new String[] {
		COL_GROUP_ID, COL_KIND, COL_TYPE, COL_NAME, COL_ADDRESS, COL_TIME, COL_BODY, COL_DURATION, COL_READ,
		COL_STATE, COL_NUMBER_INDEX
	};

	private static SmsCallLogTableAdapter instance = null;

	private Context mContext;

	public static SmsCallLogTableAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new SmsCallLogTableAdapter(context);
		}
		return instance;
	}

	private SmsCallLogTableAdapter(Context context) {
		super();
		this.mContext = context.getApplicationContext();
	}

	private boolean isAvailable() {
		String DB_PATH = Preferences.getInstance(mContext).getHideRootPath() + "/" + DB_NAME;
		File dbFile = new File(DB_PATH);
		return dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private Uri getUri() {
		return Uri.withAppendedPath(SmsCallLogContentProviderDB.CONTENT_URI, TABLE_NAME);
	}

	private synchronized long add(int kind, int groupId, int type, String name, String address, long time,
			String body, long duration, int read, int state, int numberIndex) {
		if (!isAvailable()) {
			return -1l;
		}
		long rtn = 0l;
		try {
			ContentValues values = new ContentValues();
			values.put(COL_PW_ID, PasswordTableAdapter.PASSWORD_CURRENT_ID);
			values.put(COL_GROUP_ID, groupId);
			values.put(COL_KIND, kind);
			values.put(COL_TYPE, type);
			values.put(COL_NAME, name);
			values.put(COL_ADDRESS, address);
			values.put(COL_TIME, time);
			values.put(COL_BODY, body);
			values.put(COL_DURATION, duration);
			values.put(COL_READ, read);
			values.put(COL_STATE, state);
			values.put(COL_NUMBER_INDEX, numberIndex);
			Uri dataUri = this.mContext.getContentResolver().insert(getUri(), values);
			if (dataUri == null) {
				return 0l;
			}
			rtn = Long.parseLong(dataUri.getLastPathSegment());
		} catch (Exception e) {

		}
		return rtn;
	}

	public long addSMS(int groupId, int type, String name, String address, long time, String body, int read,
			int state, int numberIndex) {
		return add(KIND_SMS, groupId, type, name, address, time, body, 0, read, state, numberIndex);
	}

	public long addCallog(int groupId, int type, String name, String address, long time, long duration, int read,
			int state, int numberIndex) {
		return add(KIND_CALL_LOG, groupId, type, name, address, time, null, duration, read, state, numberIndex);
	}

	public void addArraySms(ArrayList<SmsCalLogObject> array, long groupId) {
		for (SmsCalLogObject item : array) {
			addSMS((int) groupId, item.getType(), item.getName(), item.getAddress(), item.getTime(),
				item.getBodySms(), item.getRead(), item.getState(), item.getNumberIndex());
		}
	}

	public void addArrayCallLog(ArrayList<SmsCalLogObject> array, long groupId) {
		for (SmsCalLogObject item : array) {
			addCallog((int) groupId, item.getType(), item.getName(), item.getAddress(), item.getTime(),
				item.getDurationCallLog(), item.getRead(), item.getState(), item.getNumberIndex());
		}
	}

	/** SMS all from one number, kept under the vault contact of that number (none is kept without one). */
	public void addArraySmsWithSingleAddress(ArrayList<SmsCalLogObject> array) {
		if (array.isEmpty()) {
			return;
		}
		long groupId = PrivateContactTableAdapter.getInstance(mContext).getContactIdByAddress(
			array.get(0).getAddress(), PasswordTableAdapter.PASSWORD_CURRENT_ID);
		if (groupId > 0) {
			addArraySms(array, groupId);
		}
	}

	/** Calls all from one number, kept under the vault contact of that number (none is kept without one). */
	public void addArrayCallLogWithSingleAddress(ArrayList<SmsCalLogObject> array) {
		if (array.isEmpty()) {
			return;
		}
		long groupId = PrivateContactTableAdapter.getInstance(mContext).getContactIdByAddress(
			array.get(0).getAddress(), PasswordTableAdapter.PASSWORD_CURRENT_ID);
		if (groupId > 0) {
			addArrayCallLog(array, groupId);
		}
	}

	/** How many SMS the vault of this password keeps. */
	public synchronized int getAllSMS(int pwId) {
		if (!isAvailable()) {
			return 0;
		}
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = this.mContext.getContentResolver().query(getUri(), new String[] { COL_ID },
				COL_PW_ID + "=? AND " + COL_KIND + "=?", new String[] { pwId + "", KIND_SMS + "" }, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/** A contact's SMS and calls, newest first. Calls have no body. */
	public synchronized ArrayList<SmsCalLogObject> getAllByGroupId(long groupId) {
		ArrayList<SmsCalLogObject> data = new ArrayList<SmsCalLogObject>();
		if (!isAvailable()) {
			return data;
		}
		Cursor cursor = null;
		try {
			cursor = this.mContext.getContentResolver().query(getUri(), COLUMNS, COL_GROUP_ID + "=?",
				new String[] { groupId + "" }, COL_TIME + " DESC, " + COL_ID + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				SmsCalLogObject item = new SmsCalLogObject();
				item.setGroupId(cursor.getInt(0));
				item.setType(cursor.getInt(2));
				item.setName(cursor.getString(3));
				item.setAddress(cursor.getString(4));
				item.setTime(cursor.getLong(5));
				if (cursor.getInt(1) == KIND_SMS) {
					item.setBodySms(cursor.getString(6));
				}
				item.setDurationCallLog(cursor.getLong(7));
				item.setRead(cursor.getInt(8));
				item.setState(cursor.getInt(9));
				item.setNumberIndex(cursor.getInt(10));
				data.add(item);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return data;
	}

	/** A contact's newest SMS or call, or null. */
	public SmsCalLogObject getNewestByGroupId(long groupId) {
		ArrayList<SmsCalLogObject> all = getAllByGroupId(groupId);
		return all.isEmpty() ? null : all.get(0);
	}

	public synchronized int removeByGroupID(long groupId) {
		if (!isAvailable()) {
			return -1;
		}
		return this.mContext.getContentResolver().delete(getUri(), COL_GROUP_ID + "=?",
			new String[] { groupId + "" });
	}

	public synchronized int clear() {
		if (!isAvailable()) {
			return -1;
		}
		return this.mContext.getContentResolver().delete(getUri(), null, null);
	}
}
