/*
 * Lets the user pick SMS messages from a filterable list and either copy the checked ones into the
 * app's own table while deleting them from the system SMS store, or save them as private contacts
 * and return them to the caller. SynSMS loads the messages into two lists: myArraySMSPhone keeps
 * every message, and myArraySMS holds the subset the adapter shows. Typing in the search box
 * rebuilds myArraySMS from myArraySMSPhone and clears the checks. The next button or the
 * keyboard's done action starts SynPrivateContact, which ends the screen with a result intent.
 * myAdapter exists only after SynSMS has finished.
 */
package com.daltezo.hurtlocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.SmsAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.controls.thread.SMSThread;
import com.daltezo.hurtlocker.objects.ArraySmsCallLogSerializable;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class ListSmsActivity extends BaseActivity implements View.OnClickListener {

	private EditText myEdtSearch;
	// SynSearch refills myArraySMS in place and then calls notifyDataSetChanged, rather than
	// binding a new adapter.
	private ArrayList<SmsCalLogObject> myArraySMS, myArraySMSPhone;
	private ListView myLV;
	private SmsAdapter myAdapter;
	private ProgressDialog myProgressDialog;
	private View myBtnBack, mybtnNext;
	private TextView myTvNext;
	// Passed to addContact as the record type; it is fixed at 2 on this screen.
	private int myType;

	// Loads messages off the UI thread, then binds a new adapter on the UI thread. The search hint
	// shows the size of the full list, not the filtered one.
	public class SynSMS extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the worker thread and appends to both lists; nothing reads them until
			// onPostExecute.
			getAllSMS();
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
			myAdapter = new SmsAdapter(ListSmsActivity.this, myArraySMS);
			myLV.setAdapter(myAdapter);
			myEdtSearch.setHint(getString(R.string.txt_hint_search_message, myArraySMSPhone.size()));
		}

	}

	@Override
	public int setLayout() {
		return R.layout.activity_sms_list;
	}

	@Override
	public void initComponents() {
		// Hard-coded here, whereas ListSmsLogActivity reads the value from the launching intent.
		myType = 2;
		myLV = (ListView) findViewById(R.id.lv_sms);
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_loading));
		myProgressDialog.setCancelable(false);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgressDialog.setCancelable(false);
		myBtnBack = findViewById(R.id.btn_back);
		mybtnNext = findViewById(R.id.btn_next);
		myTvNext = (TextView) findViewById(R.id.tv_next);
		myEdtSearch = (EditText) findViewById(R.id.edt_search);
		myArraySMSPhone = new ArrayList<SmsCalLogObject>();
		myArraySMS = new ArrayList<SmsCalLogObject>();
		// The load starts as soon as the views are found; until it finishes, myAdapter is still
		// null.
		new SynSMS().execute();
	}

	@Override
	public void addListeners() {
		myEdtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke starts a new SynSearch, whose filtering runs in onPostExecute on
				// the UI thread.
				new SynSearch().execute();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		myEdtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the done action is consumed; any other action returns false so the
						// system handles it.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							if (myAdapter.getArrayChecks().size() > 0) {
								new SynPrivateContact().execute();
							} else {
								Toast.makeText(
										ListSmsActivity.this,
										getString(R.string.txt_no_item_selected),
										Toast.LENGTH_SHORT).show();
							}
							handled = true;
						}
						return handled;
					}
				});
		myBtnBack.setOnClickListener(this);
		mybtnNext.setOnClickListener(this);
	}

	@SuppressLint("DefaultLocale")
	public void getSearchMessage() {
		// Case-insensitive substring match on the body, over the full list. For example, the
		// search "hi" matches the body "Hello? HI there" because both upper-cased strings contain
		// "HI". An empty search matches every message, so clearing the box restores the whole
		// list.
		myArraySMS.clear();
		for (SmsCalLogObject sms : myArraySMSPhone) {
			if (sms.getBodySms().toUpperCase()
					.contains(myEdtSearch.getText().toString().toUpperCase())) {
				myArraySMS.add(sms);
			}
		}
	}

	public void getAllSMS() {
		// The shared SMSThread instance performs the query. Its result is appended rather than
		// assigned, so both fields keep the list objects created in initComponents.
		SMSThread thread = SMSThread.getInstance(this);
		ArrayList<SmsCalLogObject> myArr = thread.getAllSMS();
		myArraySMS.addAll(myArr);
		myArraySMSPhone.addAll(myArr);
	}

	// doInBackground does nothing; all the work is in onPostExecute, so filtering is deferred to a
	// later UI-thread turn.
	public class SynSearch extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			getSearchMessage();
			myAdapter.notifyDataSetChanged();
			// Checked positions are cleared because they indexed the list before filtering, and
			// resetButtonNext then drops the count from the label.
			myAdapter.clearChecked();
			resetButtonNext();
		}

	}

	// For each checked position, copies the message into the app's table and then deletes it from
	// the system SMS provider. Only messages whose delete removed a row are collected, so a
	// message that was copied but not deleted stays in the lists.
	public class SynAddSMS extends AsyncTask<Void, Void, Void> {

		ArrayList<SmsCalLogObject> myArrayDeleted = new ArrayList<SmsCalLogObject>();

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Integer> arrayChecks = myAdapter.getArrayChecks();
			SmsCallLogTableAdapter mTable = SmsCallLogTableAdapter
					.getInstance(ListSmsActivity.this);
			for (Integer i : arrayChecks) {
				SmsCalLogObject object = myAdapter.getItem(i);
				mTable.addSMS(object.getGroupId(), object.getType(),
						object.getName(), object.getAddress(),
						object.getTime(), object.getBodySms(),
						object.getRead(), object.getState(),
						object.getNumberIndex());
				if (deleteSms(object.getNumberIndex())) {
					myArrayDeleted.add(object);
				}
			}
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
			// The lists are changed here on the UI thread, after the loop, so doInBackground never
			// reads adapter items while they are being removed.
			myArraySMS.removeAll(myArrayDeleted);
			myArraySMSPhone.removeAll(myArrayDeleted);
			// A fresh adapter also discards the previous checked positions.
			myAdapter = new SmsAdapter(ListSmsActivity.this, myArraySMS);
			myLV.setAdapter(myAdapter);
			myProgressDialog.dismiss();
		}

	}

	// Looks up the number through PhoneLookup and returns the display name of the first match, or
	// the number itself if there is no match. A null or empty number gives "No name". Query errors
	// are swallowed and leave the number unchanged, and the cursor is closed in finally.
	public String getContactName(final Context context, String phoneNumber) {
		if (phoneNumber != null) {
			if (phoneNumber != null && phoneNumber.length() == 0) {
				phoneNumber = "No name";
			} else {
				Cursor cursor = null;
				try {
					ContentResolver cr = context.getContentResolver();
					Uri uri = Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(phoneNumber));
					cursor = cr.query(
							uri,
							new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
							null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							phoneNumber = cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						}
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		} else {
			phoneNumber = "No name";
		}
		return phoneNumber;
	}

	// Column names of the system SMS table; they match the projection in
	// ListSmsLogActivity.getAllSMS.
	public class TextSmsColumns {
		public static final String ID = "_id";
		public static final String ADDRESS = "address";
		public static final String PERSON = "person";
		public static final String BODY = "body";
		public static final String DATE = "date";
		public static final String TYPE = "type";
		public static final String READ = "read";
		public static final String STATUS = "status";
		public static final String PROTOCOL = "protocol";
		public static final String SUBJECT = "subject";
		public static final String THREAD_ID = "thread_id";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A custom action bar view replaces the title and home icon; tapping its icon finishes the
		// activity.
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
		((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_select_and_add_sms_messages));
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
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean returnValue = true;
		// action_add starts SynAddSMS and consumes the event. Any other item goes to super, and
		// home also finishes the activity first.
		if (id == R.id.action_add) {
			returnValue = true;
			new SynAddSMS().execute();
		} else {
			if (id == android.R.id.home) {
				finish();
			}
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	// formats a timestamp as dd-MM-yyyy
	public String getDate(long milliSeconds) {
		// Builds a new formatter on each call, using the default time zone. For example, 0 ms
		// gives 01-01-1970 in UTC or a zone east of it, but 31-12-1969 in a zone west of UTC.
		Date d = new Date(milliSeconds);
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
		return f.format(d);
	}

	public void resetButtonNext() {
		// With 3 items checked, the label reads the import text followed by "(3)"; with none
		// checked, it shows the import text alone.
		if (myAdapter.getCountChecked() > 0)
			myTvNext.setText(getString(R.string.txt_import) + "("
					+ myAdapter.getCountChecked() + ")");
		else
			myTvNext.setText(getString(R.string.txt_import));
	}

	public boolean deleteSms(int smsId) {
		boolean isSmsDeleted = false;
		try {
			// delete returns the number of rows removed, so any value above 0 counts as success;
			// an exception also yields false.
			isSmsDeleted = ListSmsActivity.this.getContentResolver().delete(
					Uri.parse("content://sms/" + smsId), null, null) > 0;
		} catch (Exception ex) {
			isSmsDeleted = false;
		}
		return isSmsDeleted;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Same rule as the keyboard's done action: with nothing checked, only a toast is
			// shown.
			if (myAdapter.getArrayChecks().size() > 0) {
				new SynPrivateContact().execute();
			} else {
				Toast.makeText(this, getString(R.string.txt_no_item_selected),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	// Saves each checked message as a private contact under PASSWORD_CURRENT_ID and stores the
	// returned id as the message's group id. The (int) cast keeps only the low 32 bits of the
	// long.
	public class SynPrivateContact extends AsyncTask<Void, Void, Void> {

		ArrayList<SmsCalLogObject> myArray = new ArrayList<SmsCalLogObject>();

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Integer> arrayChecks = myAdapter.getArrayChecks();
			PrivateContactTableAdapter contactTable = PrivateContactTableAdapter
					.getInstance(ListSmsActivity.this);
			long groupId;
			for (Integer i : arrayChecks) {
				SmsCalLogObject object = myAdapter.getItem(i);
				groupId = contactTable.addContact(object, myType,
						PasswordTableAdapter.PASSWORD_CURRENT_ID);
				object.setGroupId((int) groupId);
				myArray.add(object);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog text switches to saving; it is never reset because the activity finishes
			// afterwards.
			myProgressDialog.setMessage(getString(R.string.txt_saving));
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			Intent i = new Intent();
			// The list goes back wrapped in a serializable holder under "OBJECT". TYPE 1 here,
			// versus 2 in ListSmsLogActivity, tells the caller which holder it received.
			i.putExtra("OBJECT", new ArraySmsCallLogSerializable(myArray));
			i.putExtra("TYPE", 1);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}

	public String getTextSearch() {
		return myEdtSearch.getText().toString();
	}
}
