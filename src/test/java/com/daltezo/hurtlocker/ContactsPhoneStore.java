package com.daltezo.hurtlocker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's SMS, call-log and contacts providers for the contacts tests: each keeps one
 * in-memory SQLite table with the columns the app reads, and tells observers of its changes as
 * the real ones do. content://sms/ID deletes one SMS.
 */
public class ContactsPhoneStore {

	public static abstract class Store extends ContentProvider {
		SQLiteDatabase db;
		/** As the SMS store does for an app that is not the default SMS app: nothing is deleted. */
		public boolean refuseDelete;

		abstract String table();

		abstract String columns();

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE " + table() + " (_id integer primary key, " + columns() + ")");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(table(), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert(table(), null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			String last = uri.getLastPathSegment();
			if (last != null && last.matches("[0-9]+")) {
				selection = "_id=?";
				args = new String[] { last };
			}
			int rows = refuseDelete ? 0 : db.delete(table(), selection, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return rows;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		public int count() {
			Cursor c = db.query(table(), null, null, null, null, null, null);
			int n = c.getCount();
			c.close();
			return n;
		}
	}

	public static class Sms extends Store {
		String table() {
			return "sms";
		}

		String columns() {
			return "address text, date integer, body text, thread_id integer, protocol integer, person integer,"
					+ " status integer default -1, type integer default 1, subject text, read integer default 0";
		}
	}

	public static class Calls extends Store {
		String table() {
			return "calls";
		}

		String columns() {
			return "number text, name text, date integer, duration integer, type integer default 1,"
					+ " is_read integer default 0";
		}
	}

	/** Phone numbers (Phone.NUMBER is data1); answers PhoneLookup by number and has no photo data. */
	public static class Contacts extends Store {
		String table() {
			return "phones";
		}

		String columns() {
			return "display_name text, data1 text, photo_id integer default 0";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String first = uri.getPathSegments().get(0);
			if (first.equals("phone_lookup")) {
				return db.query(table(), projection, "data1=?", new String[] { uri.getLastPathSegment() }, null,
						null, null);
			} else if (uri.getLastPathSegment().matches("[0-9]+")) {
				return new MatrixCursor(projection);
			}
			return super.query(uri, projection, selection, args, order);
		}
	}

	public Sms sms = Robolectric.setupContentProvider(Sms.class, "sms");
	public Calls calls = Robolectric.setupContentProvider(Calls.class, "call_log");
	public Contacts contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");

	private Uri add(String uri, ContentValues values) {
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
	}

	public long addSms(String address, long date, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", date);
		values.put("body", body);
		return ContentUris.parseId(add("content://sms/inbox", values));
	}

	public void addCall(String number, long date, long duration) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("date", date);
		values.put("duration", duration);
		add("content://call_log/calls", values);
	}

	public void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("data1", number);
		add("content://com.android.contacts/data/phones", values);
	}
}
