/*
 * Lists the device call log as one row per distinct number and lets the user tick rows. It saves
 * the ticked numbers as private contacts and returns them to the caller. initComponents starts
 * SynCallLog, which fills myArrayObject in the background and then binds a CallLogAdapter. The
 * next button runs SynPrivateContact, which reads the checked positions from that adapter. Other
 * tasks copy checked rows into the SMS/call-log table, or move a number's messages and calls there
 * and delete them from the device. myAdapter is first assigned in SynCallLog.onPostExecute, so the
 * click and import code relies on loading having finished.
 */
package com.daltezo.hurtlocker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.CallLogAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.controls.thread.CallLogThread;
import com.daltezo.hurtlocker.controls.thread.SMSThread;
import com.daltezo.hurtlocker.objects.ArrayGroupContactSerializable;
import com.daltezo.hurtlocker.objects.GroupContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;

import java.util.ArrayList;

public class ListCallLogActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView myLvCallLog;
	/**
	 * Holds one entry per distinct address for the list; it is filled on the background thread and
	 * later shrunk by SynAddCallLog.
	 */
	private ArrayList<SmsCalLogObject> myArrayObject;
	private CallLogAdapter myAdapter;
	private View mybtnNext, myBtnBack;
	/**
	 * Spinner dialog shared by every background task in this activity.
	 */
	private ProgressDialog myProgressDialog;
	/**
	 * Comes from the incoming TYPE extra and is passed both to the adapter and to addContact.
	 */
	private int myType;
	private TextView myTvImport;
	/**
	 * Sort clause that puts the newest calls first by call date.
	 */
	String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
	Uri callUri = Uri.parse("content://call_log/calls");

	@Override
	public int setLayout() {
		return R.layout.activity_call_log;
	}

	@Override
	public void initComponents() {
		// Callers that omit the TYPE extra get 2.
		myType = getIntent().getIntExtra("TYPE", 2);
		myLvCallLog = (ListView) findViewById(R.id.lv_call_log);
		myBtnBack = findViewById(R.id.btn_cancel);
		mybtnNext = findViewById(R.id.btn_next);
		myTvImport = (TextView) findViewById(R.id.tv_next);

		myArrayObject = new ArrayList<SmsCalLogObject>();
		// The dialog is not cancelable, so the back key cannot dismiss it while a task runs.
		myProgressDialog = new ProgressDialog(ListCallLogActivity.this);
		myProgressDialog.setMessage(getString(R.string.txt_loading));
		myProgressDialog.setCancelable(false);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Loading starts here, and the list stays empty until onPostExecute binds the adapter.
		new SynCallLog().execute();
	}

	@Override
	public void addListeners() {
		myBtnBack.setOnClickListener(this);
		mybtnNext.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Replaces the standard title with a custom view whose icon, when tapped, closes the
		// activity.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		View view = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f25d62")));
		((TextView) view.findViewById(R.id.tv_title))
				.setText(getString(R.string.txt_select_number_call_logs));
		((TextView) view.findViewById(R.id.tv_title)).setSelected(true);
		ImageView ic = ((ImageView) view.findViewById(R.id.icon));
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
		// The home/up item closes the activity, and the item is still passed on to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on SynCallLog's worker thread; the results land in myArrayObject rather than being
	 * returned.
	 */
	public void getAllCallLog() {
		CallLogThread thread = CallLogThread.getInstance(this);
		ArrayList<SmsCalLogObject> myArr = thread.getAllCallLog();
		getCallLogSingleAdrress(myArr);
	}

	/**
	 * Keeps the first entry seen for each address and skips the address "-1". For example,
	 * addresses A, B, A, -1, C append A, B and C to myArrayObject. The list is appended to, not
	 * cleared.
	 */
	public ArrayList<SmsCalLogObject> getCallLogSingleAdrress(
			ArrayList<SmsCalLogObject> myArr) {
		ArrayList<String> myArrayStr = new ArrayList<String>();
		for (SmsCalLogObject item : myArr) {
			if (!myArrayStr.contains(item.getAddress())
					&& !item.getAddress().equals("-1")) {
				myArrayStr.add(item.getAddress());
				myArrayObject.add(item);
			}
		}
		return null;

	}

	/**
	 * Loads the call log off the UI thread and shows the spinner while doing so.
	 */
	public class SynCallLog extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getAllCallLog();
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
			try {
				// Errors from dismiss are swallowed so that the adapter below is still bound.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException ex) {
			} catch (Exception ex) {
			}
			// The adapter is built on the UI thread only after myArrayObject is complete.
			myAdapter = new CallLogAdapter(ListCallLogActivity.this,
					myArrayObject, myType);
			myLvCallLog.setAdapter(myAdapter);

		}
	}

	/**
	 * Shows the checked count in the import label, for example "Import(3)", and the plain label
	 * when nothing is checked.
	 */
	public void resetButtonNext() {
		if (myAdapter.getCountChecked() > 0) {
			myTvImport.setText(getString(R.string.txt_import) + "("
					+ myAdapter.getCountChecked() + ")");
		} else {
			myTvImport.setText(getString(R.string.txt_import));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_next:
			// At least one checked row is required; otherwise a toast is shown and the activity
			// stays open.
			if (myAdapter.getArrayChecks().size() > 0) {
				new SynPrivateContact().execute();
			} else {
				Toast.makeText(ListCallLogActivity.this,
						getString(R.string.txt_no_item_selected),
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Copies each checked entry into the SMS/call-log table, then drops those entries from the
	 * list.
	 */
	public class SynAddCallLog extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Integer> arrayChecks = myAdapter.getArrayChecks();
			SmsCallLogTableAdapter mTable = SmsCallLogTableAdapter
					.getInstance(ListCallLogActivity.this);
			for (Integer position : arrayChecks) {
				SmsCalLogObject object = myAdapter
						.getItem(position);
				mTable.addCallog(object.getGroupId(), object.getType(),
						object.getName(), object.getAddress(),
						object.getTime(), object.getDurationCallLog(),
						object.getRead(), object.getState(),
						object.getNumberIndex());
			}

			// Removal starts only after every checked row is saved, so each getItem call in the
			// save loop sees the unchanged list.
			for (int i = arrayChecks.size() - 1; i >= 0; i--) {
				myArrayObject.remove(myAdapter.getItem(arrayChecks.get(i)));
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
			// A fresh adapter is bound so the list shows only the entries that remain.
			myAdapter = new CallLogAdapter(ListCallLogActivity.this,
					myArrayObject, myType);
			myLvCallLog.setAdapter(myAdapter);
			myProgressDialog.dismiss();
		}
	}

	/**
	 * For each checked number, copies all of its SMS and call-log rows into the table and then
	 * deletes them from the device.
	 */
	public class SynAddContact extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Integer> arrayChecks = myAdapter.getArrayChecks();
			SmsCallLogTableAdapter mTable = SmsCallLogTableAdapter
					.getInstance(ListCallLogActivity.this);
			SMSThread smsThread = SMSThread.getInstance(ListCallLogActivity.this);
			CallLogThread callLogThread = CallLogThread.getInstance(ListCallLogActivity.this);
			for (Integer position : arrayChecks) {
				SmsCalLogObject object = myAdapter
						.getItem(position);
				// Get Sms
				String address = object.getAddress();
				ArrayList<SmsCalLogObject> arraySms = smsThread.getAllSMSByAddress(address);
				// Each batch is stored before the matching device rows are deleted, so rows are
				// saved first.
				mTable.addArraySmsWithSingleAddress(arraySms);
				smsThread.deleteSMS(object.getAddress());
				// Get Call log
				ArrayList<SmsCalLogObject> arrayCallLog = callLogThread.getAllCallLogByAddress(address);
				mTable.addArrayCallLogWithSingleAddress(arrayCallLog);
				callLogThread.deleteCallLog(address);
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
			myProgressDialog.dismiss();
			// The activity closes once every checked number has been moved.
			finish();
		}
	}

	// Import Contact
	public class SynPrivateContact extends AsyncTask<Void, Void, Void> {
		/**
		 * Address/group-id pairs, filled in doInBackground and sent back in onPostExecute.
		 */
		ArrayList<GroupContactObject> myArray = new ArrayList<GroupContactObject>();
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Integer> arrayChecks = myAdapter.getArrayChecks();
			PrivateContactTableAdapter contactTable = PrivateContactTableAdapter
					.getInstance(ListCallLogActivity.this);
			for (Integer position : arrayChecks) {
				SmsCalLogObject object = myAdapter
						.getItem(position);
				// The id returned by addContact is paired with the address for the caller.
				long groupId = contactTable.addContact(object, myType,
						PasswordTableAdapter.PASSWORD_CURRENT_ID);
				String address = object.getAddress();
				GroupContactObject group = new GroupContactObject(address, groupId);
				myArray.add(group);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the shared dialog and switches its message to the saving text.
			if (myProgressDialog != null) {
				myProgressDialog.setMessage(getString(R.string.txt_saving));
				myProgressDialog.show();
			} else {
				myProgressDialog = new ProgressDialog(ListCallLogActivity.this);
				myProgressDialog.setMessage(getString(R.string.txt_saving));
				myProgressDialog.setCancelable(false);
				myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			Intent i = new Intent();
			// Result carries the serialized pairs, and TYPE is set to 2 here.
			i.putExtra("OBJECT", new ArrayGroupContactSerializable(myArray));
			i.putExtra("TYPE", 2);
			setResult(RESULT_OK, i);
			finish();
		}

	}

	/**
	 * Finds call-log rows whose number matches exactly and deletes each one by its _ID.
	 */
	private void deleteNumber(String phoneNumber) {

		try {
			String[] strNumberOne = { phoneNumber };
			Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
					"number = ? ", strNumberOne, "");

			if (cursor.moveToFirst()) {
				do {
					int idOfRowToDelete = cursor.getInt(cursor
							.getColumnIndex(BaseColumns._ID));
					getContentResolver()
							.delete(CallLog.Calls.CONTENT_URI,
									(BaseColumns._ID + "= ? "),
									new String[] { String
											.valueOf(idOfRowToDelete) });
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			// Any exception, such as a missing permission, is logged and ignored.
			Log.v("deleteNumber",
					"Exception, unable to remove # from call log: "
							+ ex.toString());
		}

	}
}
