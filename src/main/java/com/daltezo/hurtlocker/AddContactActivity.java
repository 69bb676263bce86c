/*
 * Acts as a chooser for adding protected entries: one button opens an SMS list, and a collapsible
 * panel offers contacts, call logs, SMS logs or manual input. Each choice starts a child activity
 * for a result under one of three request codes, and onActivityResult repackages what the child
 * returned into a new Intent with the same "OBJECT" and "TYPE" extras, then finishes to pass it to
 * whoever started this screen. The TYPE value (1 for the SMS list, 2 for the address pickers, 3
 * for manual input) must match the request code, otherwise the result is ignored and this screen
 * stays open.
 */
package com.daltezo.hurtlocker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.objects.ArrayGroupContactSerializable;
import com.daltezo.hurtlocker.objects.ArraySmsCallLogSerializable;
import com.daltezo.hurtlocker.objects.GroupContactObject;
import com.daltezo.hurtlocker.objects.SmsCalLogObject;
import com.daltezo.hurtlocker.views.AnimatingLinearLayout;

import java.util.ArrayList;

public class AddContactActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes that tell onActivityResult which kind of child replied and therefore what
	 * shape of "OBJECT" extra to expect.
	 */
	public static int RQ_LIST = 123;
	public static int RQ_GET_ADDRESS = 1010;
	public static int RQ_INPUT = 1212;

	private AnimatingLinearLayout myLayout;
	private Button myBtnHidenPhone;
	private Button myBtnHidenMessage;
	private Button myBtnCancel;
	private Button myBtnCancelPhone;
	private Button myBtnFromCallLog;
	private Button myBtnFromContact;
	private Button myBtnFromSms;
	private Button myBtnInput;

	@Override
	public int setLayout() {
		return R.layout.activity_add_contact;
	}

	@Override
	public void initComponents() {
		myBtnHidenPhone = (Button) findViewById(R.id.btn_hiden_phone);
		myBtnHidenMessage = (Button) findViewById(R.id.btn_hiden_message);
		myBtnCancel = (Button) findViewById(R.id.btn_cancel);
		myBtnFromContact = (Button) findViewById(R.id.btn_from_contact);
		myBtnFromCallLog = (Button) findViewById(R.id.btn_from_call_logs);
		myBtnFromSms = (Button) findViewById(R.id.btn_from_sms_logs);
		myBtnInput = (Button) findViewById(R.id.btn_input);
		myBtnCancelPhone = (Button) findViewById(R.id.btn_cancel_phone);
		myLayout = (AnimatingLinearLayout) findViewById(R.id.ll_phone);
	}

	@Override
	public void addListeners() {
		myBtnCancel.setOnClickListener(this);
		myBtnHidenMessage.setOnClickListener(this);
		myBtnHidenPhone.setOnClickListener(this);
		myBtnFromCallLog.setOnClickListener(this);
		myBtnFromContact.setOnClickListener(this);
		myBtnFromSms.setOnClickListener(this);
		myBtnInput.setOnClickListener(this);
		myBtnCancelPhone.setOnClickListener(this);
	}

	/**
	 * Back first collapses the panel while it is on screen and only finishes the activity once the
	 * panel is hidden.
	 */
	public void onBackPressed() {
		if (myLayout.isShown()) {
			myLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hiden_phone:
			// isShown is true only when the panel and all its ancestors are visible; the tap
			// toggles the panel, exactly as btn_cancel_phone does below.
			if (myLayout.isShown()) {
				myLayout.setVisibility(View.GONE);
			} else {
				myLayout.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btn_hiden_message:
			startActivityForResult(new Intent(this, ListSmsActivity.class), RQ_LIST);
			break;

		case R.id.btn_cancel:
			finish();
			break;

		case R.id.btn_from_contact:
			// Contacts, call log and SMS log pickers all share RQ_GET_ADDRESS, so onActivityResult
			// cannot tell them apart and each must return TYPE 2 with a group-contact array.
			startActivityForResult(new Intent(this, ListContactActivity.class), RQ_GET_ADDRESS);
			break;

		case R.id.btn_from_call_logs:
			startActivityForResult(new Intent(this, ListCallLogActivity.class), RQ_GET_ADDRESS);
			break;

		case R.id.btn_from_sms_logs:
			startActivityForResult(new Intent(this, ListSmsLogActivity.class), RQ_GET_ADDRESS);
			break;

		case R.id.btn_input:
			startActivityForResult(new Intent(this, InputManuallyActivity.class), RQ_INPUT);
			break;

		case R.id.btn_cancel_phone:
			if (myLayout.isShown()) {
				myLayout.setVisibility(View.GONE);
			} else {
				myLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f25d62")));
		((TextView) view.findViewById(R.id.tv_title))
				.setText(getString(R.string.txt_protect_message));
		ImageView ic = ((ImageView) view.findViewById(R.id.icon));
		ic.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_nav_sms));
		ic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// No item ids are handled here; every selection falls through to the superclass.
		int id = item.getItemId();
		switch (id) {
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Extras are read only after checking for RESULT_OK, so a cancelled child, which may
		// return no data Intent, is never dereferenced.
		if (requestCode == RQ_LIST) {
			if (resultCode == RESULT_OK) {
				int type = data.getIntExtra("TYPE", -1);
				if (type == 1) {
					// Unwraps the SMS list and wraps it in a fresh ArraySmsCallLogSerializable, so
					// the caller receives the same "OBJECT" key with TYPE 1.
					ArrayList<SmsCalLogObject> arr = ((ArraySmsCallLogSerializable) data.getSerializableExtra("OBJECT")).getArray();
					Intent i = new Intent();
					i.putExtra("OBJECT", new ArraySmsCallLogSerializable(arr));
					i.putExtra("TYPE", 1);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
		else if(requestCode == RQ_GET_ADDRESS)
		{
			if(resultCode == RESULT_OK)
			{
				int type = data.getIntExtra("TYPE", -1);
				if(type == 2)
				{
					// The address pickers return an array of GroupContactObject; it is rewrapped
					// and passed on with TYPE 2.
					ArrayList<GroupContactObject> myGroup = ((ArrayGroupContactSerializable)data.getSerializableExtra("OBJECT")).getArray();
					Intent i = new Intent();
					i.putExtra("OBJECT", new ArrayGroupContactSerializable(myGroup));
					i.putExtra("TYPE", 2);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
		else if(requestCode == RQ_INPUT)
		{
			if(resultCode == RESULT_OK)
			{
				int type = data.getIntExtra("TYPE", -1);
				if(type == 3)
				{
					// Manual input returns a single GroupContactObject rather than an array
					// wrapper, forwarded as is with TYPE 3.
					GroupContactObject myGroup = ((GroupContactObject)data.getSerializableExtra("OBJECT"));
					Intent i = new Intent();
					i.putExtra("OBJECT", myGroup);
					i.putExtra("TYPE", 3);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
	}
}
