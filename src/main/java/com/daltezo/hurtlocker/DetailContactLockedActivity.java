package com.daltezo.hurtlocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltezo.hurtlocker.adapters.ContactLockedAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** A vault contact's history (extra "CONTACT"): its hidden SMS and calls, newest first. */
@SuppressLint("SimpleDateFormat")
public class DetailContactLockedActivity extends BaseActivity {

	private ListView myLvDetail;
	private TextView myTvMessage;
	private ContactObject myContact;
	private ArrayList<SmsCalLogObject> myArrayItem;
	private ArrayAdapter<SmsCalLogObject> myAdapter;

	@Override
	public int setLayout() {
		return R.layout.activity_detail_contact_locked;
	}

	@Override
	public void initComponents() {
		myContact = (ContactObject) getIntent().getSerializableExtra("CONTACT");
		myLvDetail = (ListView) findViewById(R.id.lv_detail);
		myTvMessage = (TextView) findViewById(R.id.tv_message);
		myArrayItem = new ArrayList<SmsCalLogObject>();
		myAdapter = new ArrayAdapter<SmsCalLogObject>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, myArrayItem) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				SmsCalLogObject item = getItem(position);
				((TextView) v.findViewById(android.R.id.text1)).setText(
						ContactLockedAdapter.getText(DetailContactLockedActivity.this, item));
				((TextView) v.findViewById(android.R.id.text2)).setText(getDirection(item) + "  "
						+ new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(item.getTime())));
				return v;
			}
		};
		myLvDetail.setAdapter(myAdapter);
		new ASynDetail().execute();
	}

	@Override
	public void addListeners() {
	}

	/** Received or sent for an SMS; incoming, outgoing or missed for a call (the phone's type values). */
	public String getDirection(SmsCalLogObject item) {
		if (item.getBodySms() != null) {
			return getString(item.getType() == Telephony.Sms.MESSAGE_TYPE_SENT ? R.string.txt_sms_sent : R.string.txt_sms_received);
		}
		if (item.getType() == CallLog.Calls.OUTGOING_TYPE) {
			return getString(R.string.txt_call_outgoing);
		} else if (item.getType() == CallLog.Calls.MISSED_TYPE) {
			return getString(R.string.txt_call_missed);
		}
		return getString(R.string.txt_call_incoming);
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
		String title = myContact.getName() != null && myContact.getName().length() > 0 ? myContact.getName()
				: myContact.getAddress();
		((TextView) view.findViewById(R.id.tv_title)).setText(title);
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

	public class ASynDetail extends AsyncTask<Void, Void, ArrayList<SmsCalLogObject>> {

		@Override
		protected ArrayList<SmsCalLogObject> doInBackground(Void... params) {
			return SmsCallLogTableAdapter.getInstance(DetailContactLockedActivity.this).getAllByGroupId(
					myContact.getId());
		}

		@Override
		protected void onPostExecute(ArrayList<SmsCalLogObject> result) {
			super.onPostExecute(result);
			myAdapter.clear();
			for (SmsCalLogObject item : result) {
				myAdapter.add(item);
			}
			myAdapter.notifyDataSetChanged();
			myTvMessage.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			myLvDetail.setVisibility(result.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}
}
