package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import com.daltezo.hurtlocker.controls.PrivateContactContentProviderDB;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.utils.Preferences;
import com.daltezo.hurtlocker.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

/**
 * The contacts of the SMS and call-log vault, each kept with the password that opened the app.
 * type: 1 private contact, 2 contact whose SMS and calls are hidden, 3 block list;
 * type_tmp_black keeps 3 once a contact was on the block list. A contact's id is the group id of
 * its rows in SmsCallLogTableAdapter.
 */
public class PrivateContactTableAdapter {
	public static final String DB_NAME = "PrivateContact";
	public static final String TABLE_NAME = "private_contact";
	public static final String COL_ID = "id";
	public static final String COL_PW_ID = "pw_id";
	public static final String COL_NAME = "name";
	public static final String COL_ADDRESS = "address";
	public static final String COL_TYPE = "type";
	public static final String COL_TYPE_TMP_BLACK = "type_tmp_black";
	public static final String COL_AVATAR = "avatar";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + " (" + COL_ID + " integer primary key, " + COL_PW_ID + " integer not null, "
		+ COL_NAME + " text, " + COL_ADDRESS + " text not null, " + COL_TYPE + " integer not null, "
		+ COL_TYPE_TMP_BLACK + " integer not null default 0, " + COL_AVATAR + " blob)";

	private static PrivateContactTableAdapter instance = null;

	private Context mContext;

	public static PrivateContactTableAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new PrivateContactTableAdapter(context);
		}
		return instance;
	}

	private PrivateContactTableAdapter(Context context) {
		super();
		this.mContext = context.getApplicationContext();
	}

	private boolean isAvailable() {
		String DB_PATH = Preferences.getInstance(mContext).getHideRootPath() + "/" + DB_NAME;
		File dbFile = new File(DB_PATH);
		return dbFile.exists() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private Uri getUri() {
		return Uri.withAppendedPath(PrivateContactContentProviderDB.CONTENT_URI, TABLE_NAME);
	}

	/** The forms a number may be stored under (Utilities.getPhoneNumber4), or four times the text as given. */
	private String[] getAddressForms(String address) {
		try {
			return Utilities.getPhoneNumber4(mContext, address);
		} catch (Exception e) {
			return new String[] { address, address, address, address };
		}
	}

	/** A new contact (named by its number when it has no name), or the id of the one already kept under this number. */
	public synchronized long addContact(String address, String name, int type, byte[] avatar, int pwId) {
		if (!isAvailable()) {
			return -1l;
		}
		long id = getContactIdByAddress(address, pwId);
		if (id > 0) {
			return id;
		}
		long rtn = 0l;
		try {
			ContentValues values = new ContentValues();
			values.put(COL_PW_ID, pwId);
			values.put(COL_NAME, name == null || name.length() == 0 ? address : name);
			values.put(COL_ADDRESS, address);
			values.put(COL_TYPE, type);
			values.put(COL_TYPE_TMP_BLACK, type == 3 ? 3 : 0);
			values.put(COL_AVATAR, avatar);
			Uri dataUri = this.mContext.getContentResolver().insert(getUri(), values);
			if (dataUri == null) {
				return 0l;
			}
			rtn = Long.parseLong(dataUri.getLastPathSegment());
		} catch (Exception e) {

		}
		return rtn;
	}

	public long addContact(String address, String name, int type, int pwId) {
		return addContact(address, name, type, null, pwId);
	}

	/** A number typed by hand: the number is its name too. */
	public long addContact(String address, int type, int pwId) {
		return addContact(address, null, type, null, pwId);
	}

	public long addContact(SmsCalLogObject object, int type, int pwId) {
		return addContact(object.getAddress(), object.getName(), type, object.getAvatarByte(), pwId);
	}

	/** The id of the contact kept under any form of this number, or -1. */
	public synchronized long getContactIdByAddress(String address, int pwId) {
		if (address == null || !isAvailable()) {
			return -1l;
		}
		String[] addr = getAddressForms(address);
		Cursor cursor = null;
		long id = -1l;
		try {
			cursor = this.mContext.getContentResolver().query(getUri(), new String[] { COL_ID },
				COL_PW_ID + "=? AND " + COL_ADDRESS + " IN (?,?,?,?)",
				new String[] { pwId + "", addr[0], addr[1], addr[2], addr[3] }, COL_ID + " ASC");
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return id;
	}

	public boolean checkContactByAddress(String address, int pwId) {
		return getContactIdByAddress(address, pwId) > 0;
	}

	/**
	 * Every contact with its newest SMS or call (null when it has none), newest first and those
	 * without any last.
	 */
	public synchronized ArrayList<Pair<ContactObject, SmsCalLogObject>> getAllContactWithPair(int pwId) {
		ArrayList<Pair<ContactObject, SmsCalLogObject>> data = new ArrayList<Pair<ContactObject, SmsCalLogObject>>();
		if (!isAvailable()) {
			return data;
		}
		ArrayList<ContactObject> contacts = new ArrayList<ContactObject>();
		Cursor cursor = null;
		try {
			cursor = this.mContext.getContentResolver().query(getUri(), new String[] {
				COL_ID, COL_NAME, COL_ADDRESS, COL_TYPE, COL_TYPE_TMP_BLACK, COL_AVATAR
			}, COL_PW_ID + "=?", new String[] { pwId + "" }, COL_ID + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				ContactObject contact = new ContactObject();
				contact.setId(cursor.getLong(0));
				contact.setName(cursor.getString(1));
				contact.setAddress(cursor.getString(2));
				contact.setType(cursor.getInt(3));
				contact.setTypeTmpBlack(cursor.getInt(4));
				contact.setAvatarByte(cursor.getBlob(5));
				contacts.add(contact);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		SmsCallLogTableAdapter table = SmsCallLogTableAdapter.getInstance(mContext);
		ArrayList<Pair<ContactObject, SmsCalLogObject>> noLog = new ArrayList<Pair<ContactObject, SmsCalLogObject>>();
		for (ContactObject contact : contacts) {
			SmsCalLogObject last = table.getNewestByGroupId(contact.getId());
			if (last == null) {
				noLog.add(new Pair<ContactObject, SmsCalLogObject>(contact, null));
				continue;
			}
			int i = 0;
			while (i < data.size() && data.get(i).second.getTime() >= last.getTime()) {
				i++;
			}
			data.add(i, new Pair<ContactObject, SmsCalLogObject>(contact, last));
		}
		data.addAll(noLog);
		return data;
	}

	public synchronized int updateTypeContact(long id, int type) {
		if (!isAvailable()) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(COL_TYPE, type);
		if (type == 3) {
			values.put(COL_TYPE_TMP_BLACK, 3);
		}
		return this.mContext.getContentResolver().update(getUri(), values, COL_ID + "=?",
			new String[] { id + "" });
	}

	public synchronized int updateContact(long id, String name) {
		if (!isAvailable()) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put(COL_NAME, name);
		return this.mContext.getContentResolver().update(getUri(), values, COL_ID + "=?",
			new String[] { id + "" });
	}

	public synchronized int removeByID(long id) {
		if (!isAvailable()) {
			return -1;
		}
		return this.mContext.getContentResolver().delete(getUri(), COL_ID + "=?", new String[] { id + "" });
	}

	public synchronized int clear() {
		if (!isAvailable()) {
			return -1;
		}
		return this.mContext.getContentResolver().delete(getUri(), null, null);
	}
}
