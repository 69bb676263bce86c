/*
 * Shows one entry per distinct phone address found in the system SMS store, with the contact photo
 * where one is found, and lets the user save the checked entries as private contacts. SynSMS first
 * reads every message, newest first, into myArraySMS, splitting multi-recipient addresses.
 * getSmsSingleAdrress then keeps the first message per address in myArraySmsPhone, which backs the
 * adapter. The next button runs SynPrivateContact, which stores each checked address and returns
 * address and id pairs to the caller with TYPE 2.
 */
package com.daltezo.hurtlocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.SmsLogAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.objects.ArrayGroupContactSerializable;
import com.daltezo.hurtlocker.objects.GroupContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;

import java.util.ArrayList;

public class ListSmsLogActivity extends BaseActivity implements View.OnClickListener {

	private ListView myLv;

	private ArrayList<SmsCalLogObject> myArraySmsPhone, myArraySMS;
	private SmsLogAdapter myAdapter;

	private View myBtnBack, mybtnNext;
	private TextView myTvImport;

	private ProgressDialog myProgressDialog;
	/**
	 * Obtained through managedQuery, which leaves its lifecycle to the activity; getAllSMS
	 * therefore does not close it.
	 */
	private Cursor cursor;
	public static final Uri SMS_INBOX_CONTENT_URI = Uri
			.parse("content://sms/");
	private int myType;

	@Override
	public int setLayout() {
		return R.layout.activity_list_sms_log;
	}

	@Override
	public void initComponents() {
		// Falls back to 2 when the launching intent carries no TYPE extra.
		myType = getIntent().getIntExtra("TYPE", 2);
		myLv = (ListView) findViewById(R.id.lv_contact);
		myArraySMS = new ArrayList<SmsCalLogObject>();
		myArraySmsPhone = new ArrayList<SmsCalLogObject>();
		myBtnBack = findViewById(R.id.btn_cancel);
		mybtnNext = findViewById(R.id.btn_next);
		myTvImport = (TextView) findViewById(R.id.tv_next);
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_loading));
		myProgressDialog.setCancelable(false);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgressDialog.setCancelable(false);
		new SynSMS().execute();
	}

	@Override
	public void addListeners() {
		myBtnBack.setOnClickListener(this);
		mybtnNext.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.view_actiobar_title_black,
				null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar()
				.setBackgroundDrawable(
						new ColorDrawable(Color.parseColor("#f25d62")));
		((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_select_number_from_logs));
		((TextView) view.findViewById(R.id.tv_title)).setSelected(true);
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_sms));
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		case R.id.btn_next:
			if (myAdapter.getArrayChecks().size() > 0) {
				new SynPrivateContact().execute();
			} else {
				Toast.makeText(this, getString(R.string.txt_no_item_selected),
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	public class SynSMS extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// getAllSMS must run before getSmsSingleAdrress, which reads the myArraySMS list it
			// fills.
			getAllSMS();
			getSmsSingleAdrress();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// The adapter is bound to the deduplicated list, not to every message.
			myAdapter = new SmsLogAdapter(ListSmsLogActivity.this,
					myArraySmsPhone, myType);
			myLv.setAdapter(myAdapter);
		}

	}

	public void resetButtonNext() {
		if (myAdapter.getCountChecked() > 0)
			myTvImport.setText(getString(R.string.txt_import) + "("
					+ myAdapter.getCountChecked() + ")");
		else
			myTvImport.setText(getString(R.string.txt_import));
	}

	public void getAllSMS() {
		// A fresh list on each load, so a repeated load does not append duplicates.
		myArraySMS = new ArrayList<SmsCalLogObject>();
		cursor = managedQuery(SMS_INBOX_CONTENT_URI, new String[] { "_id",
				"address", "date", "body", "thread_id",
				"protocol", "person", "status",
				"type", "subject", "read" }, null, null,
				"date DESC");

		String strAddress = "";

		// On an empty table moveToFirst returns false and the list stays empty; rows with a null
		// address are skipped.
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(cursor.getColumnIndex("address")) != null) {
					// one message may list several recipients separated by ';'
					String[] arrAdr = cursor.getString(
							cursor.getColumnIndex("address")).split(";");
					// For example, the address "111;222" yields two objects sharing the same body,
					// time and _id.
					for (int i = 0; i < arrAdr.length; i++) {
						// An exception drops only this address's object; the loop goes on.
						try {
							SmsCalLogObject object = new SmsCalLogObject();
							object.setTime(cursor.getLong(cursor
									.getColumnIndex("date")));
							object.setBodySms(cursor.getString(cursor
									.getColumnIndex("body")));
							strAddress = arrAdr[i].toString();
							object.setAddress(strAddress);
							// The name is left empty because this screen identifies entries by
							// address only.
							object.setName("");
							object.setState(cursor.getInt(cursor
									.getColumnIndex("status")));
							object.setGroupId(cursor.getInt(cursor
									.getColumnIndex("thread_id")));
							object.setType(cursor.getInt(cursor
									.getColumnIndex("type")));
							object.setNumberIndex(cursor.getInt(cursor
									.getColumnIndex("_id")));
							object.setRead(cursor.getInt(cursor
									.getColumnIndex("read")));
							myArraySMS.add(object);
						} catch (Exception ex) {
						}
					}
				}
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Keeps the first message seen for each address. Because the rows are sorted by date DESC,
	 * that message is the newest one. The address "-1" is excluded. The method returns null; its
	 * result is the filled myArraySmsPhone. contains scans the list, so the cost grows with the
	 * square of the number of addresses.
	 */
	public ArrayList<SmsCalLogObject> getSmsSingleAdrress() {
		ArrayList<String> myArrayStr = new ArrayList<String>();
		for (SmsCalLogObject sms : myArraySMS) {
			try {
				if (!myArrayStr.contains(sms.getAddress()) && !sms.getAddress().equals("-1")) {
					// Only the kept message gets the photo, so the lookup runs once per distinct
					// address.
					sms.setAvatarByte(getPhotoContact(ListSmsLogActivity.this, sms.getAddress()));
					myArrayStr.add(sms.getAddress());
					myArraySmsPhone.add(sms);
				}
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * Two queries: PhoneLookup gives the photo id of the first matching contact, then the Data row
	 * with that id gives the photo bytes. Returns null for a null number, a null cursor, no match
	 * or no photo row.
	 */
	public byte[] getPhotoContact(Context context, String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}
		byte[] photoData = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		int photoId = 0;

		String[] projection = new String[] { ContactsContract.PhoneLookup.PHOTO_ID };

		Uri contactUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		cursor = cr.query(contactUri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}

		if (cursor.moveToFirst()) {
			int pIndex = cursor.getColumnIndex(projection[0]);
			photoId = cursor.getInt(pIndex);
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Data.CONTENT_URI, photoId);

			Cursor c = getContentResolver()
					.query(photoUri,
							new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
							null, null, null);

			try {
				if (c.moveToFirst()) {
					photoData = c.getBlob(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The inner cursor is closed in finally even when reading the blob fails.
				c.close();
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return photoData;
	}

	/**
	 * Unlike ListSmsActivity, this task builds GroupContactObject pairs of address and returned id
	 * instead of changing the messages themselves.
	 */
	public class SynPrivateContact extends AsyncTask<Void, Void, Void> {

		ArrayList<GroupContactObject> myArray = new ArrayList<GroupContactObject>();

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Integer> arrayChecks = myAdapter.getArrayChecks();
			PrivateContactTableAdapter contactTable = PrivateContactTableAdapter
					.getInstance(ListSmsLogActivity.this);
			long groupId;
			for (Integer i : arrayChecks) {
				SmsCalLogObject object = myAdapter.getItem(i);
				groupId = contactTable.addContact(object, myType,
						PasswordTableAdapter.PASSWORD_CURRENT_ID);
				String address = object.getAddress();

				GroupContactObject group = new GroupContactObject(address,
						groupId);
				myArray.add(group);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.setMessage(getString(R.string.txt_saving));
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissal is guarded and any exception is swallowed, so the result is still set and
			// the activity finishes.
			try {
				if (myProgressDialog != null && myProgressDialog.isShowing())
					myProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {

			} catch (Exception e) {

			}

			Intent i = new Intent();
			i.putExtra("OBJECT", new ArrayGroupContactSerializable(myArray));
			// TYPE 2 tells the caller that the extra holds an ArrayGroupContactSerializable.
			i.putExtra("TYPE", 2);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}
}
