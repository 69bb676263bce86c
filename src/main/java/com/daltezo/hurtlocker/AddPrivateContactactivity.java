/*
 * Form for creating or renaming a private contact stored through PrivateContactTableAdapter. The
 * "EDIT" extra picks the mode in initComponents: edit mode reads a ContactObject from "CONTACT",
 * fills name and phone, and locks the phone field so only the name can change. Save runs
 * checkField, then either checks the address against the current password id and inserts it on a
 * background task, or updates the name synchronously and returns the edited contact.
 * initComponents sets myContactEdit before calling initProperties, which reads it.
 */
package com.daltezo.hurtlocker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.objects.GroupContactObject;

public class AddPrivateContactactivity extends BaseActivity implements OnClickListener{
	
	private Spinner mySpiner;
	private EditText myEdtName;
	private EditText myEdtPhone;
	private Button myBtnCancel;
	private Button myBtnSave; 
	/**
	 * Set only in edit mode and stays null otherwise; every read of it is guarded by myIsEdit.
	 */
	private ContactObject myContactEdit;
	
	private boolean myIsEdit;
	private ProgressDialog myProgressDialog;

	@Override
	public int setLayout() {
		return R.layout.activity_add_private_contact;
	}

	@Override
	public void initComponents() {
		mySpiner = (Spinner)findViewById(R.id.spinner_call);
		myEdtName = (EditText)findViewById(R.id.ed_name);
		myEdtPhone = (EditText)findViewById(R.id.ed_phone);
		myBtnCancel = (Button)findViewById(R.id.btn_cancel);
		myBtnSave = (Button)findViewById(R.id.btn_save);
		myIsEdit = getIntent().getBooleanExtra("EDIT", false);
		if(myIsEdit)
		{
			myContactEdit = (ContactObject)getIntent().getSerializableExtra("CONTACT");
		}
		initProperties();
	}
	
	public void initProperties()
	{
		// The spinner is filled from the arr_call_action string array; addContact itself stores a
		// fixed action value of 1.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.arr_call_action));
		mySpiner.setAdapter(spinnerArrayAdapter);
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_loading));
		myProgressDialog.setCancelable(false);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgressDialog.setCancelable(false);
		
		if(myIsEdit)
		{
			// Turning off both focus modes makes the phone number read-only in edit mode;
			// updateContact takes only the id and name, so the number cannot change there.
			myEdtPhone.setFocusable(false);
			myEdtPhone.setFocusableInTouchMode(false);
			myEdtPhone.setText(myContactEdit.getAddress());
			myEdtName.setText(myContactEdit.getName());
		}
	}

	@Override
	public void addListeners() {
		myBtnCancel.setOnClickListener(this);
		myBtnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
			
		case R.id.btn_save:
			if(checkField())
			{
				if(!myIsEdit)
				{
					//Check address is exist
					PrivateContactTableAdapter table  = PrivateContactTableAdapter.getInstance(this);
					// The duplicate check is scoped to PASSWORD_CURRENT_ID: an address already
					// stored under that id opens the re-edit dialog instead of inserting.
					if(table.checkContactByAddress(myEdtPhone.getText().toString().trim(), PasswordTableAdapter.PASSWORD_CURRENT_ID))
					{
						//Dialog show exist
						showDialogReEdit();
					}
					else
					{
						new ASynAddContact().execute();
					}
				}
				else
				{
					// The edit path runs on the UI thread and returns RESULT_CANCELED, with the
					// renamed contact under "CONTACT".
					PrivateContactTableAdapter.getInstance(this).updateContact(myContactEdit.getId(), myEdtName.getText().toString());
					Intent i = new Intent();
					myContactEdit.setName(myEdtName.getText().toString());
					i.putExtra("CONTACT", myContactEdit);
					setResult(RESULT_CANCELED, i);
					finish();
				}
			}
			break;
		}
	}
	
	
	public void showDialogReEdit()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.txt_new_private))
		.setMessage(getString(R.string.txt_contact_already))
		.setPositiveButton(getString(R.string.txt_re_edit), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Re-edit clears the phone field so a different number can be entered; the
				// AlertDialog closes itself after either button.
				myEdtPhone.setText("");
			}
		})
		.setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	public boolean checkField()
	{
		// Checks the phone before the name and stops at the first blank field, so at most one
		// toast shows; whitespace-only input counts as blank because of trim, e.g. a phone of "  "
		// shows txt_input_phone and returns false.
		boolean isCheck = false;
		if(myEdtPhone.getText().toString().trim().length() == 0)
		{
			Toast.makeText(this, getString(R.string.txt_input_phone), Toast.LENGTH_SHORT).show();
		}
		else if(myEdtName.getText().toString().trim().length() == 0)
		{
			Toast.makeText(this, getString(R.string.txt_input_name), Toast.LENGTH_SHORT).show();
		}
		else
		{
			isCheck = true;
		}
		return isCheck;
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
		if(!myIsEdit)
			((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_new_private_contact));
		else
			((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_edit_private_contact));
		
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
	
	/**
	 * Inserts the contact off the UI thread while the non-cancelable progress dialog blocks input;
	 * the new row id is kept in idContact, which stays -1 until doInBackground assigns it, and is
	 * handed back in onPostExecute.
	 */
	public class ASynAddContact extends AsyncTask<Void, Void, Void>
	{
		
		long idContact = -1;

		@Override
		protected Void doInBackground(Void... params) {
			idContact = addContact();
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
			Intent i = new Intent();
			// The result carries the trimmed phone and new id as a GroupContactObject under
			// "GROUP" with RESULT_OK, a different key and code from the edit path's "CONTACT".
			GroupContactObject group = new GroupContactObject(myEdtPhone.getText().toString().trim(), idContact);
			i.putExtra("GROUP", group);
			setResult(RESULT_OK, i);
			finish();
		}
		
	}
	
	public long addContact()
	{
		PrivateContactTableAdapter table  = PrivateContactTableAdapter.getInstance(this);
		// Stores the trimmed phone and name with the fixed value 1 under the current password id
		// and returns the id the adapter gives back.
		return table.addContact(myEdtPhone.getText().toString().trim(), myEdtName.getText().toString().trim(), 1, PasswordTableAdapter.PASSWORD_CURRENT_ID);
		
	}

}
