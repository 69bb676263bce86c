package com.daltezo.hurtlocker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.PrivateContactAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.controls.thread.CallLogThread;
import com.daltezo.hurtlocker.controls.thread.SMSThread;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.objects.GroupContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;

import java.util.ArrayList;

/**
 * The private contacts (type 1). The menu adds one through AddPrivateContactactivity, whose
 * "GROUP" result then has its SMS and calls moved into the vault; a tap edits one; a long press
 * starts choosing contacts to take off the private list (back to type 2, or 3 when they came from
 * the block list; dropped when they have no SMS or call kept).
 */
public class PrivateContactActivity extends BaseActivity implements View.OnClickListener {

	public static int RQ_ADD = 1;
	public static int RQ_EDIT = 2;

	private ListView myLvContact;
	private TextView myTvMessage;
	private View myViewRemove;
	private TextView myTvRemove;
	private ArrayList<ContactObject> myArrayContact;
	private PrivateContactAdapter myAdapter;
	private ProgressDialog myProgressDialog;

	@Override
	public int setLayout() {
		return R.layout.activity_private_contact;
	}

	@Override
	public void initComponents() {
		myLvContact = (ListView) findViewById(R.id.lv_private_contact);
		myTvMessage = (TextView) findViewById(R.id.tv_message);
		myViewRemove = findViewById(R.id.ll_remove);
		myTvRemove = (TextView) findViewById(R.id.tv_remove);
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_loading));
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgressDialog.setCancelable(false);

		myArrayContact = new ArrayList<ContactObject>();
		myAdapter = new PrivateContactAdapter(this, myArrayContact);
		myAdapter.setType(1);
		myLvContact.setAdapter(myAdapter);
		new ASynLoad().execute();
	}

	@Override
	public void addListeners() {
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_remove).setOnClickListener(this);
		myAdapter.setOnClickListenerCustomer(new PrivateContactAdapter.OnClickListener() {

			@Override
			public void onClick(int poisition) {
				Intent i = new Intent(PrivateContactActivity.this, AddPrivateContactactivity.class);
				i.putExtra("EDIT", true);
				i.putExtra("CONTACT", myAdapter.getItem(poisition));
				startActivityForResult(i, RQ_EDIT);
			}
		});
		myAdapter.setOnLongClickListenerCustomer(new PrivateContactAdapter.OnLongClickListener() {

			@Override
			public void onLongClick(int poisition) {
				myAdapter.setType(2);
				myAdapter.getArrayChecks().add(poisition);
				myAdapter.notifyDataSetChanged();
				myViewRemove.setVisibility(View.VISIBLE);
				resetButton();
			}
		});
	}

	public void resetButton() {
		if (myAdapter.getCountChecked() > 0) {
			myTvRemove.setText(getString(R.string.txt_remove) + "(" + myAdapter.getCountChecked() + ")");
		} else {
			myTvRemove.setText(getString(R.string.txt_remove));
		}
	}

	private void setBrowseMode() {
		myAdapter.setType(1);
		myAdapter.notifyDataSetChanged();
		myViewRemove.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		if (myViewRemove.getVisibility() == View.VISIBLE) {
			setBrowseMode();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			setBrowseMode();
			break;
		case R.id.btn_remove:
			if (myAdapter.getCountChecked() > 0) {
				new ASynRemove().execute();
			} else {
				Toast.makeText(this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_private_contact, menu);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_private_contacts));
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
		if (item.getItemId() == R.id.action_add) {
			startActivityForResult(new Intent(this, AddPrivateContactactivity.class), RQ_ADD);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new contact comes back with RESULT_OK and "GROUP"; an edit comes back cancelled with
		// "CONTACT", so only a reload follows it.
		if (requestCode == RQ_ADD && resultCode == RESULT_OK && data != null) {
			new ASynImport().execute((GroupContactObject) data.getSerializableExtra("GROUP"));
		} else {
			new ASynLoad().execute();
		}
	}

	public class ASynLoad extends AsyncTask<Void, Void, ArrayList<ContactObject>> {

		@Override
		protected ArrayList<ContactObject> doInBackground(Void... params) {
			ArrayList<ContactObject> contacts = new ArrayList<ContactObject>();
			for (Pair<ContactObject, SmsCalLogObject> pair : PrivateContactTableAdapter.getInstance(
					PrivateContactActivity.this).getAllContactWithPair(PasswordTableAdapter.PASSWORD_CURRENT_ID)) {
				if (pair.first.getType() == 1) {
					contacts.add(pair.first);
				}
			}
			return contacts;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.setMessage(getString(R.string.txt_loading));
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(ArrayList<ContactObject> result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			myAdapter.clear();
			for (ContactObject contact : result) {
				myAdapter.add(contact);
			}
			setBrowseMode();
			myTvMessage.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			myLvContact.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	/** Moves the SMS and calls of a new private contact into the vault. */
	public class ASynImport extends AsyncTask<GroupContactObject, Void, Integer> {

		@Override
		protected Integer doInBackground(GroupContactObject... params) {
			GroupContactObject group = params[0];
			SmsCallLogTableAdapter table = SmsCallLogTableAdapter.getInstance(PrivateContactActivity.this);
			SMSThread smsThread = SMSThread.getInstance(PrivateContactActivity.this);
			CallLogThread callLogThread = CallLogThread.getInstance(PrivateContactActivity.this);
			ArrayList<SmsCalLogObject> arraySms = smsThread.getAllSMSByAddress(group.getAddress());
			table.addArraySms(arraySms, group.getGroupID());
			smsThread.deleteSMS(group.getAddress());
			ArrayList<SmsCalLogObject> arrayCallLog = callLogThread.getAllCallLogByAddress(group.getAddress());
			table.addArrayCallLog(arrayCallLog, group.getGroupID());
			callLogThread.deleteCallLog(group.getAddress());
			return arraySms.size() + arrayCallLog.size();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.setMessage(getString(R.string.txt_saving));
			myProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result > 0) {
				Toast.makeText(PrivateContactActivity.this, getString(R.string.txt_contact_imported_successfully),
						Toast.LENGTH_SHORT).show();
			}
			new ASynLoad().execute();
		}
	}

	/** Takes the chosen contacts off the private list. */
	public class ASynRemove extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PrivateContactTableAdapter table = PrivateContactTableAdapter.getInstance(PrivateContactActivity.this);
			SmsCallLogTableAdapter logs = SmsCallLogTableAdapter.getInstance(PrivateContactActivity.this);
			for (Integer position : myAdapter.getArrayChecks()) {
				ContactObject contact = myAdapter.getItem(position);
				table.updateTypeContact(contact.getId(), contact.getTypeTmpBlack() == 3 ? 3 : 2);
				if (logs.getNewestByGroupId(contact.getId()) == null) {
					table.removeByID(contact.getId());
				}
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
			new ASynLoad().execute();
		}
	}
}
