package com.daltezo.hurtlocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

/**
 * Picks numbers from the phone's contacts. Each chosen number becomes a vault contact of the
 * "TYPE" extra's type (2 by default) and goes back as TYPE 2 with an ArrayGroupContactSerializable,
 * as the call-log and SMS-log pickers do.
 */
public class ListContactActivity extends BaseActivity implements View.OnClickListener {

	private ListView myLv;
	private ArrayList<SmsCalLogObject> myArrayContact;
	private SmsLogAdapter myAdapter;
	private View myBtnBack, mybtnNext;
	private TextView myTvImport;
	private ProgressDialog myProgressDialog;
	private int myType;

	@Override
	public int setLayout() {
		return R.layout.activity_list_sms_log;
	}

	@Override
	public void initComponents() {
		myType = getIntent().getIntExtra("TYPE", 2);
		myLv = (ListView) findViewById(R.id.lv_contact);
		myBtnBack = findViewById(R.id.btn_cancel);
		mybtnNext = findViewById(R.id.btn_next);
		myTvImport = (TextView) findViewById(R.id.tv_next);
		myArrayContact = new ArrayList<SmsCalLogObject>();
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_loading));
		myProgressDialog.setCancelable(false);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		new SynContact().execute();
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
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_select_number_contacts));
		((TextView) view.findViewById(R.id.tv_title)).setSelected(true);
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_sms));
		ic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;

		case R.id.btn_next:
			if (myAdapter != null && myAdapter.getArrayChecks().size() > 0) {
				new SynPrivateContact().execute();
			} else {
				Toast.makeText(this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	public void resetButtonNext() {
		if (myAdapter.getCountChecked() > 0)
			myTvImport.setText(getString(R.string.txt_import) + "(" + myAdapter.getCountChecked() + ")");
		else
			myTvImport.setText(getString(R.string.txt_import));
	}

	/** The phone numbers of the phone's contacts, by name. */
	public void getAllContact() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null || number.trim().length() == 0) {
					continue;
				}
				SmsCalLogObject object = new SmsCalLogObject();
				object.setName(cursor.getString(0));
				object.setAddress(number.trim());
				myArrayContact.add(object);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public class SynContact extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getAllContact();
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
			myAdapter = new SmsLogAdapter(ListContactActivity.this, myArrayContact, myType);
			myLv.setAdapter(myAdapter);
		}
	}

	public class SynPrivateContact extends AsyncTask<Void, Void, Void> {

		ArrayList<GroupContactObject> myArray = new ArrayList<GroupContactObject>();

		@Override
		protected Void doInBackground(Void... params) {
			PrivateContactTableAdapter contactTable = PrivateContactTableAdapter.getInstance(ListContactActivity.this);
			for (Integer i : myAdapter.getArrayChecks()) {
				SmsCalLogObject object = myAdapter.getItem(i);
				long groupId = contactTable.addContact(object, myType, PasswordTableAdapter.PASSWORD_CURRENT_ID);
				myArray.add(new GroupContactObject(object.getAddress(), groupId));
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
			myProgressDialog.dismiss();
			Intent i = new Intent();
			i.putExtra("OBJECT", new ArrayGroupContactSerializable(myArray));
			i.putExtra("TYPE", 2);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}
}
