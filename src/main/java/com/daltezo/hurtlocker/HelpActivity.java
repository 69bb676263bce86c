/*
 * Runs a help form that collects a name, an email address and a message and sends them through
 * SendMailHelpWSControl. The send button checks the three fields and, when a network is available,
 * starts the web-service call with this activity as its listener. The listener callbacks share one
 * spinner dialog: onConnectionOpen shows it, and onConnectionError and onConnectionDone dismiss it
 * and report the outcome by toast. A successful send clears the form the same way the reset button
 * does.
 */
package com.daltezo.hurtlocker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.utils.Utilities;
import com.daltezo.hurtlocker.utils.network.BaseWSControl;
import com.daltezo.hurtlocker.utils.network.SendMailHelpWSControl;
import com.daltezo.hurtlocker.utils.network.WebServiceCommunicatorListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {
	private EditText myEdtName, myEdtEmail, myEdtContent;

	/**
	 * Set to non-cancelable in initComponents, so the back key cannot hide it; only the connection
	 * callbacks dismiss it.
	 */
	private ProgressDialog myProgressDialog;

	@Override
	public int setLayout() {
		return R.layout.activity_help;
	}

	@Override
	public void initComponents() {
		myEdtName = (EditText) findViewById(R.id.edt_name);
		myEdtEmail = (EditText) findViewById(R.id.edt_email);
		myEdtContent = (EditText) findViewById(R.id.edt_content);

		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_sending));
		myProgressDialog.setCancelable(false);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	public void addListeners() {
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Swaps the default home icon and title for the inflated custom view; tapping that view's
		// icon closes the activity.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater ll = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = ll.inflate(R.layout.view_actiobar_title_black, null);

		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));

		TextView txtTitle = ((TextView) view.findViewById(R.id.tv_title));
		txtTitle.setText(getString(R.string.txt_help));
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_help_nav));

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
		case R.id.btn_send:
			// The checks run in a fixed order: name, email present, email format, then content.
			// The first failure shows its toast and returns, so only one message appears per tap.
			if (myEdtName.getText().toString().trim().length() == 0) {
				Toast.makeText(this, getString(R.string.txt_input_name), Toast.LENGTH_SHORT).show();
				return;
			}

			if (myEdtEmail.getText().toString().trim().length() == 0) {
				Toast.makeText(this, getString(R.string.txt_input_email), Toast.LENGTH_SHORT).show();
				return;
			}

			// The email is checked untrimmed, so a trailing space makes the pattern fail and shows
			// the invalid-address toast.
			if (!HelpActivity.isEmailValid(myEdtEmail.getText().toString())) {
				Toast.makeText(this, getString(R.string.txt_invalid_email_address), Toast.LENGTH_SHORT).show();
				return;
			}

			if (myEdtContent.getText().toString().trim().length() == 0) {
				Toast.makeText(this, getString(R.string.txt_input_content), Toast.LENGTH_SHORT).show();
				return;
			}

			// The name, email and content go to the web-service call as typed, without trimming;
			// with no network only a toast is shown.
			if (Utilities.isNetworkAvailable(this))
				new SendMailHelpWSControl(this, this, myEdtName.getText().toString(), myEdtEmail.getText().toString(), myEdtContent.getText().toString())
						.execute();
			else
				Toast.makeText(this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_reset:
			myEdtContent.setText("");
			myEdtName.setText("");
			myEdtEmail.setText("");
			// Moves the cursor back to the name field so the cleared form starts from its first
			// input.
			myEdtName.setFocusable(true);
			myEdtName.setFocusableInTouchMode(true);
			myEdtName.requestFocus();
		// The reset case has no break and falls into default, which only breaks.
		default:
			break;
		}

	}

	@Override
	public void onUpdateData(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object data) {
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag) {
		myProgressDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, String message) {
		myProgressDialog.dismiss();
		Toast.makeText(this, getString(R.string.txt_mail_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object result) {
		myProgressDialog.dismiss();
		// Expects the call to deliver a Boolean; a null result would throw when it is unboxed
		// here.
		boolean myResult = (Boolean) result;
		if (myResult) {
			Toast.makeText(this, getString(R.string.txt_mail_success), Toast.LENGTH_SHORT).show();

			myEdtContent.setText("");
			myEdtEmail.setText("");
			myEdtName.setText("");
			myEdtName.setFocusable(true);
			myEdtName.setFocusableInTouchMode(true);
			myEdtName.requestFocus();
		} else
			Toast.makeText(this, getString(R.string.txt_mail_error), Toast.LENGTH_SHORT).show();
	}

}
