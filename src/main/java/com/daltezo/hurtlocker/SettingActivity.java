/*
 * Builds the settings screen: it reads stored preferences into row labels and on/off switch
 * images, then sends every row, switch and dialog button click through one onClick switch on the
 * view id. Most actions change one store singleton (recovery, intrusion and five-password emails,
 * switches, language, catch contact, promote code) and refresh the matching label at once, so the
 * screen and the stores agree without a reload. Password-length changes go from a wheel dialog to
 * a password dialog, and updatePassword validates, writes the new password and then clears
 * passwords 2 and 3 if their lengths no longer match. Partner-code and account actions run
 * web-service controls that report back through the WebServiceCommunicatorListener callbacks,
 * which drive a shared progress dialog and the follow-up dialogs. The custom dialogs are built
 * once in initComponents, and the rest of the class relies on the field references they assign.
 */
package com.daltezo.hurtlocker;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.utils.EncryptUtils;
import com.daltezo.hurtlocker.utils.Store5PasswordEmail;
import com.daltezo.hurtlocker.utils.StoreCatchContact;
import com.daltezo.hurtlocker.utils.StoreCheckPartnerCode;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreIntrusionEmail;
import com.daltezo.hurtlocker.utils.StoreLanguage;
import com.daltezo.hurtlocker.utils.StorePromoteCode;
import com.daltezo.hurtlocker.utils.StoreRecoveryPassword;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;
import com.daltezo.hurtlocker.utils.Utilities;
import com.daltezo.hurtlocker.utils.network.AddPromoteCodeWSControl;
import com.daltezo.hurtlocker.utils.network.BaseWSControl;
import com.daltezo.hurtlocker.utils.network.BaseWSControl.WebServiceFlag;
import com.daltezo.hurtlocker.utils.network.CheckPromoteCodeWSControl;
import com.daltezo.hurtlocker.utils.network.CreateAccountWSControl;
import com.daltezo.hurtlocker.utils.network.UpdateVersionWSControl;
import com.daltezo.hurtlocker.utils.network.WebServiceCommunicatorListener;
import com.daltezo.hurtlocker.views.CustomDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for every settings row and dialog button and the listener for
 * the asynchronous web-service controls it starts, so both kinds of result come back into this
 * instance.
 */
public class SettingActivity extends BaseActivity implements OnClickListener, WebServiceCommunicatorListener {

	/**
	 * Row containers from activity_setting; each gets this activity as click listener in
	 * addListeners, and several are hidden when the current password id is 2.
	 */
	private View myViewReset, myViewBackup, myViewRestore, myViewRechange, myViewLanguage, myViewRechagePass2;
	private View myViewHelp, myViewPasswordRecovery, myViewAbout, myViewPasswordLength;
	private View myViewLogAccess, myViewCatchContact;
	private View myViewPartternPass, myViewRateApp;

	/**
	 * Labels that show the current value of a setting, such as the stored email, the password
	 * length or the on/off text beside a switch image.
	 */
	private TextView mTvPasswordRecovery, mTvPasswordLength, myTvCatchContact, myTvIntrusionEmail, myTvPartnerCode,
			mTvSwitchIntrusion, mTvSwitchNotification, myTv5PasswordEmail, mTvSwitchSmsNotice;

	/**
	 * Input fields that live inside the custom dialogs; they are assigned while each dialog's
	 * content view is inflated, not from the activity layout.
	 */
	private EditText mEdtEmail, myEdtInputPW, myEdtNewPW, myEdtRePW, mEdtEmailIntrusion, mEdtPartnerCode,
			mEdt5PassEmail, mEdtPassAcc, mEdtConfirmPassAcc, mEdtEmailAcc, mEdtNameAcc;

	private TextView mTvSwitch5Pass;
	/**
	 * Custom dialogs, each created once by its initDialog method in initComponents and then reused
	 * by show and dismiss on every click.
	 */
	private Dialog myDialog, myDialogLanguage, mDialogPartnerCode, myDialogIntrusionEmail, myDialogRecovery,
			mDialogTechAccount, mDialogNotice, myDialog5PassEmail, myDialogLengthPass;

	/**
	 * Dialog buttons whose captions switch between save, delete and cancel; the cancel handlers
	 * compare the caption text to decide whether to delete the stored email.
	 */
	private Button mBtnOkRecovery, mBtnCancelRecovery, mBtnOkIntrusion, mBtnCancelIntrButton, mBtnOk5Pass,
			mBtnCancel5Pass, mBtnOkLanguage, mBtnCancelLanguage, mBtnOkLengPass, mBtnCancelLengPass;

	private Button mBtnOkNotice;
	private ImageView mImvSwitch5Pass, mImvSwitchIntrusion, mImvSwitchNotification, mImvSwitchSmsNotice;
	/**
	 * Password slot that the password dialog works on; it is set to 1 before setPassword and
	 * passed as the slot to checkPassword and updatePassword.
	 */
	private int myType;
	private Button myBtnOk, myBtnCancel;

	/**
	 * Wheel pickers inside the length and language dialogs; getCurrentItem on each gives the index
	 * that the OK handlers act on.
	 */
	private AbstractWheel myWheel, myWheelLanguage;
	/**
	 * Two labels from arr_catch_contact; index 0 is shown for a stored value of 0 and index 1 for
	 * anything else, and getStringOn and getStringOff read the same array.
	 */
	private CharSequence[] myChooseOnOff;
	/**
	 * Selected index shared by the language wheel, the language list dialog and the catch-contact
	 * dialog; each of them reloads it from its own store before use.
	 */
	public int mSelectedItem;
	private TextView myTvTitle;
	/**
	 * Stored, encrypted password for the slot being edited, or null when the slot is empty;
	 * updatePassword picks its validation path from this value.
	 */
	private String oldPassword;
	private int myOldLanguage;

	/**
	 * Set when a switch image is tapped while no email is stored, so the email dialog is opened on
	 * the switch's behalf; reset on save, cancel and dialog cancel.
	 */
	private boolean mIsSwitchIntrusion, mIsSwitchWrongPass;
	/**
	 * Trimmed copies of the three stored emails, refreshed from the stores each time their dialog
	 * opens.
	 */
	private String mEmailPasswordRecovery, mEmailIntrusion, mEmail5Pass;
	private View myViewSecureSmsNotice, myViewLineSmsNotice;

	/**
	 * Wheel indices for the password length, where length = index + 4; mWhichPassword starts at -1
	 * and is set from mPasswordLength before the wheel is shown.
	 */
	int mWhichNew, mWhichPassword = -1;
	/** current password 1, used for its length */
	private String mPasswordLength;
	/**
	 * Gates the progress dialog for CHECK_PROMOTECODE requests in onConnectionOpen; the other
	 * request flags always show it.
	 */
	private boolean mIsCheckLastPromoteCode;
	/**
	 * One non-cancelable spinner shared by all four web-service flags; its message is reset on
	 * every open and it is dismissed on error or completion.
	 */
	private ProgressDialog myProgressDialogPartnerCode;
	private View myViewIntrusionEmail, myView5PassEmail, myViewPartnerCode;

	@Override
	public int setLayout() {
		return R.layout.activity_setting;
	}

	@Override
	public void initComponents() {
		myChooseOnOff = getResources().getStringArray(R.array.arr_catch_contact);
		myProgressDialogPartnerCode = new ProgressDialog(this);
		myProgressDialogPartnerCode.setMessage(getString(R.string.txt_checking_partner_code));
		myProgressDialogPartnerCode.setCancelable(false);
		myProgressDialogPartnerCode.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myOldLanguage = StoreLanguage.getInstance(this).getStore();

		myViewReset = findViewById(R.id.ll_reset_pw);
		myViewBackup = findViewById(R.id.ll_backup);
		myViewRestore = findViewById(R.id.ll_restore);
		myViewRechange = findViewById(R.id.ll_rechange);
		myViewRechagePass2 = findViewById(R.id.ll_rechange_pass2);
		myViewHelp = findViewById(R.id.ll_help);
		myViewPasswordRecovery = findViewById(R.id.ll_password_recovery);
		myViewAbout = findViewById(R.id.ll_about);

		myViewLanguage = findViewById(R.id.ll_language);

		myViewPasswordLength = findViewById(R.id.ll_password_length);
		mTvPasswordRecovery = (TextView) findViewById(R.id.tv_password);
		mTvPasswordRecovery.setSelected(true);
		mTvPasswordLength = (TextView) findViewById(R.id.tv_password_length);

		myViewLogAccess = findViewById(R.id.ll_log_access);
		myViewCatchContact = findViewById(R.id.ll_catch_contact);
		myTvCatchContact = (TextView) findViewById(R.id.tv_catch_contact);

		myViewPartnerCode = findViewById(R.id.ll_partner_code);
		myTvPartnerCode = (TextView) findViewById(R.id.tv_partner_code);

		myViewIntrusionEmail = findViewById(R.id.ll_intrusion_email);
		myTvIntrusionEmail = (TextView) findViewById(R.id.tv_intrusion_email);
		myTvIntrusionEmail.setSelected(true);

		myTv5PasswordEmail = (TextView) findViewById(R.id.tv_5_pass_email);
		myTv5PasswordEmail.setSelected(true);

		myViewRateApp = findViewById(R.id.ll_rate_app);
		myViewPartternPass = findViewById(R.id.ll_reset_parttern);
		mImvSwitchIntrusion = (ImageView) findViewById(R.id.img_switch_intrusion_email);
		mTvSwitchIntrusion = (TextView) findViewById(R.id.tv_switch_intrusion_email);
		mImvSwitch5Pass = (ImageView) findViewById(R.id.img_switch_5_pass);
		mTvSwitch5Pass = (TextView) findViewById(R.id.tv_switch_5_pass);
		mImvSwitchNotification = (ImageView) findViewById(R.id.img_switch_notification);
		mTvSwitchNotification = (TextView) findViewById(R.id.tv_switch_notification);
		myView5PassEmail = findViewById(R.id.ll_5_pass_email);

		myViewSecureSmsNotice = findViewById(R.id.ll_sms_notification);
		myViewLineSmsNotice = findViewById(R.id.view_sms_notification);
		mImvSwitchSmsNotice = (ImageView) findViewById(R.id.img_switch_sms_notice);
		mTvSwitchSmsNotice = (TextView) findViewById(R.id.tv_switch_sms_notice);

		String myPartnerCode;
		// When online and no promote code is stored, the label is left as in the layout; otherwise
		// the stored code is shown, or txt_tech when the stored code is blank after trimming.
		if (Utilities.isNetworkAvailable(SettingActivity.this)) {
			if (StorePromoteCode.getInstance(this).getStore().length() == 0) {
				StoreCheckPartnerCode.getInstance(this).getStore();
			} else {
				myPartnerCode = StorePromoteCode.getInstance(this).getStore();
				myTvPartnerCode.setText(myPartnerCode.trim().length() > 0 ? myPartnerCode : getString(R.string.txt_tech));
			}
		} else {
			myPartnerCode = StorePromoteCode.getInstance(this).getStore();
			myTvPartnerCode.setText(myPartnerCode.trim().length() > 0 ? myPartnerCode : getString(R.string.txt_tech));
		}

		// Builds the partner-code, account, length, language and notice dialogs up front so later
		// clicks only need show and dismiss.
		initDialogPromoteCode();
		initDialogTechAccount();
		initDialogLengthPass();
		initDialogLanguage();
		initDialogNotice();

		// Slot 1 holds the encrypted main password; its decrypted length is shown, for example a
		// stored password that decrypts to "123456" shows 6 characters.
		String password = PasswordTableAdapter.getInstance(this).checkPassword(1L);
		if (password != null) {
			mPasswordLength = EncryptUtils.decryptV1(password);
			mTvPasswordLength.setText(getString(R.string.txt_password_length_characters, mPasswordLength.trim().length() + ""));
		} else {
			// With no stored password, a four-character placeholder keeps the length wheel at
			// index 0 (4 - 4).
			mPasswordLength = "1111";
			mTvPasswordLength.setText(getString(R.string.txt_password_length_characters, 4));
		}

		// When the active password id is 2, rows for reset, backup, restore, log, length,
		// recovery, catch contact and partner code are hidden and only the separate upgrade row
		// for password 2 is shown and wired.
		if (PasswordTableAdapter.PASSWORD_CURRENT_ID == 2) {
			myViewReset.setVisibility(View.GONE);
			myViewBackup.setVisibility(View.GONE);
			myViewRestore.setVisibility(View.GONE);
			myViewRechange.setVisibility(View.GONE);

			myViewLogAccess.setVisibility(View.GONE);
			myViewPasswordLength.setVisibility(View.GONE);
			myViewPasswordRecovery.setVisibility(View.GONE);
			myViewCatchContact.setVisibility(View.GONE);
			myViewPartnerCode.setVisibility(View.GONE);

			myViewRechagePass2.setVisibility(View.VISIBLE);
			myViewRechagePass2.setOnClickListener(this);

			findViewById(R.id.ll_pass2_hidden).setVisibility(View.GONE);
		}

		// The recovery dialog must exist before its buttons are read; the code below sets Save and
		// Delete captions when an email is stored, or Cancel when none is.
		initDialogEmail();
		mEmailPasswordRecovery = StoreRecoveryPassword.getInstance(this).getEmail().trim();
		if (mEmailPasswordRecovery.trim().length() > 0) {
			mTvPasswordRecovery.setVisibility(View.VISIBLE);
			mTvPasswordRecovery.setText(getString(R.string.txt_forgot_pw));
			mTvPasswordRecovery.setText(mEmailPasswordRecovery);

			if (mBtnOkRecovery != null) {
				mBtnOkRecovery.setText(getString(R.string.txt_save));
				mBtnCancelRecovery.setText(getString(R.string.txt_delete));
			}
		} else {
			mTvPasswordRecovery.setVisibility(View.VISIBLE);
			mTvPasswordRecovery.setText(getString(R.string.txt_forgot_pw_not_set));
			mBtnCancelRecovery.setText(getString(R.string.txt_cancel));
		}

		// Same pattern for the intrusion email: show the stored address, or a prompt, and set the
		// button captions to match.
		initDialogIntrusionEmail();
		mEmailIntrusion = StoreIntrusionEmail.getInstance(this).getEmail().trim();
		if (mEmailIntrusion.trim().length() > 0) {
			myTvIntrusionEmail.setVisibility(View.VISIBLE);
			myTvIntrusionEmail.setText(mEmailIntrusion);
			if (mBtnOkIntrusion != null) {
				mBtnOkIntrusion.setText(getString(R.string.txt_save));
				mBtnCancelIntrButton.setText(getString(R.string.txt_delete));
			}
		} else {
			myTvIntrusionEmail.setVisibility(View.VISIBLE);
			myTvIntrusionEmail.setText(getString(R.string.txt_setting_please_set_email_intrusion));
			mBtnCancelIntrButton.setText(getString(R.string.txt_cancel));
		}

		// Same pattern for the five-password email dialog and its label.
		initDialog5PassEmail();
		mEmail5Pass = Store5PasswordEmail.getInstance(this).getEmail().trim();
		if (mEmail5Pass.trim().length() > 0) {
			myTv5PasswordEmail.setVisibility(View.VISIBLE);
			myTv5PasswordEmail.setText(mEmail5Pass);
			if (mBtnOk5Pass != null) {
				mBtnOk5Pass.setText(getString(R.string.txt_save));
				mBtnCancel5Pass.setText(getString(R.string.txt_delete));
			}
		} else {
			myTv5PasswordEmail.setVisibility(View.VISIBLE);
			myTv5PasswordEmail.setText(getString(R.string.txt_setting_please_set_5_pass_email));
			mBtnCancel5Pass.setText(getString(R.string.txt_cancel));
		}

		// The password dialog is built last, so setPassword can fill its fields when the length
		// changes.
		initDialogPW1();

		StoreCatchContact catchContact = StoreCatchContact.getInstance(this);
		// A stored value of 0 shows the first label and any other value the second.
		if (catchContact.getStore() == 0) {
			myTvCatchContact.setText(myChooseOnOff[0]);
		} else {
			myTvCatchContact.setText(myChooseOnOff[1]);
		}

		// The notification switch sets both the image and the label background to the same on or
		// off drawable and requests a layout so the image is redrawn.
		if (StoreSwitchEmail.getInstance(this).getNotification()) {
			mImvSwitchNotification.setImageResource(R.drawable.ic_on);
			mTvSwitchNotification.setText(getStringOn());
			mTvSwitchNotification.setBackgroundResource(R.drawable.ic_on);
			mImvSwitchNotification.requestLayout();
		} else {
			mImvSwitchNotification.setImageResource(R.drawable.ic_off);
			mTvSwitchNotification.setText(getStringOff());
			mImvSwitchNotification.requestLayout();
			mTvSwitchNotification.setBackgroundResource(R.drawable.ic_off);
		}

		// The intrusion and five-password switches show their stored flags; tapping them later
		// flips the same flags in StoreSwitchEmail.
		if (StoreSwitchEmail.getInstance(this).getIntrusion()) {
			mImvSwitchIntrusion.setImageResource(R.drawable.ic_on);
			mTvSwitchIntrusion.setText(getStringOn());
		} else {
			mImvSwitchIntrusion.setImageResource(R.drawable.ic_off);
			mTvSwitchIntrusion.setText(getStringOff());
		}

		if (StoreSwitchEmail.getInstance(this).get5Pass()) {
			mImvSwitch5Pass.setImageResource(R.drawable.ic_on);
			mTvSwitch5Pass.setText(getStringOn());
		} else {
			mImvSwitch5Pass.setImageResource(R.drawable.ic_off);
			mTvSwitch5Pass.setText(getStringOff());
		}
	}

	@Override
	public void addListeners() {
		myViewReset.setOnClickListener(this);
		myViewBackup.setOnClickListener(this);
		myViewRestore.setOnClickListener(this);
		myViewRechange.setOnClickListener(this);
		myViewHelp.setOnClickListener(this);
		myViewAbout.setOnClickListener(this);

		myViewLanguage.setOnClickListener(this);

		myViewPasswordRecovery.setOnClickListener(this);
		myViewPasswordLength.setOnClickListener(this);
		myViewLogAccess.setOnClickListener(this);
		myViewCatchContact.setOnClickListener(this);
		myViewPartnerCode.setOnClickListener(this);
		myViewIntrusionEmail.setOnClickListener(this);
		myViewRateApp.setOnClickListener(this);
		myViewPartternPass.setOnClickListener(this);
		mImvSwitchIntrusion.setOnClickListener(this);
		mImvSwitchNotification.setOnClickListener(this);
		mImvSwitch5Pass.setOnClickListener(this);
		myView5PassEmail.setOnClickListener(this);

		myViewSecureSmsNotice.setOnClickListener(this);
		mImvSwitchSmsNotice.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// thiet lap actionbar titile
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mInflater.inflate(R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(getString(R.string.txt_setting));
		ImageView ic = (ImageView) view.findViewById(R.id.icon);

		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_nav));
		// The action bar icon acts as back navigation and just finishes this activity.
		ic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Recovery dialog cancel: a caption equal to txt_cancel only restores the label, while any
		// other caption (Delete) clears the stored recovery email.
		case R.id.btn_cancel:
			myDialogRecovery.dismiss();
			if (mBtnCancelRecovery.getText().toString().trim().equals(getString(R.string.txt_cancel))) {
				if (StoreRecoveryPassword.getInstance(this).getEmail().length() == 0) {
					mTvPasswordRecovery.setVisibility(View.VISIBLE);
					mTvPasswordRecovery.setText(getString(R.string.txt_forgot_pw_not_set));
				} else {
					mTvPasswordRecovery.setVisibility(View.VISIBLE);
				}
			} else { // DELETE
				StoreRecoveryPassword.getInstance(this).setEmail("");
				mTvPasswordRecovery.setText(getString(R.string.txt_forgot_pw_not_set));
				mTvPasswordRecovery.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_backup:
			Intent iBackup = new Intent(this, BackupActivty.class);
			startActivity(iBackup);
			break;
		case R.id.ll_restore:
			Intent iRestore = new Intent(this, RestoreActivity.class);
			startActivity(iRestore);
			break;
		// Recovery dialog save: an empty or invalid address shows a toast and keeps the dialog
		// open; otherwise the address is stored as typed and the label shows the trimmed form.
		case R.id.btn_ok:
			if (mEdtEmail.getText().toString().length() == 0) {
				Toast.makeText(this, getString(R.string.txt_input_email), Toast.LENGTH_SHORT).show();
			} else if (!isEmailValid(mEdtEmail.getText().toString())) {
				Toast.makeText(this, getString(R.string.txt_invalid_email_address), Toast.LENGTH_SHORT).show();
			} else {
				myDialogRecovery.dismiss();
				StoreRecoveryPassword.getInstance(this).setEmail(mEdtEmail.getText().toString());
				mEmailPasswordRecovery = mEdtEmail.getText().toString().trim();
				mTvPasswordRecovery.setText(mEmailPasswordRecovery);
				mTvPasswordRecovery.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_reset_pw:
			final Intent iResetPassword = new Intent(this, ResetPasswordActivity.class);
			iResetPassword.putExtra("TYPE_PASSWORD", ResetPasswordActivity.TEXT_PASSWORD);
			startActivity(iResetPassword);
			break;
		case R.id.ll_reset_parttern:
			final Intent iResetPattern = new Intent(this, ResetPasswordActivity.class);
			iResetPattern.putExtra("TYPE_PASSWORD", ResetPasswordActivity.PATTERN_PASSWORD);
			startActivity(iResetPattern);
			break;
		// Reloads the stored recovery email into the field with the cursor at the end, and offers
		// Delete only when an address already exists.
		case R.id.ll_password_recovery:
			mEmailPasswordRecovery = StoreRecoveryPassword.getInstance(this).getEmail().trim();
			mEdtEmail.setText(mEmailPasswordRecovery);
			mEdtEmail.setSelection(mEmailPasswordRecovery.length());

			if (myDialogRecovery != null) {
				if (mEdtEmail != null && mEmailPasswordRecovery.length() > 0) {
					mBtnOkRecovery.setText(getString(R.string.txt_save));
					mBtnCancelRecovery.setText(getString(R.string.txt_delete));
				} else {
					mBtnOkRecovery.setText(getString(R.string.txt_save));
					mBtnCancelRecovery.setText(getString(R.string.txt_cancel));
				}
				myDialogRecovery.show();
			}
			break;
		// Places the wheel from the current password length, for example 6 characters gives index
		// 2; the dialog is shown before setCurrentItem so the wheel shows that item.
		case R.id.ll_password_length:
			mWhichPassword = mPasswordLength.length() - 4;
			myDialogLengthPass.show();
			myWheel.setCurrentItem(mWhichPassword);
			break;
		case R.id.ll_rechange:
			Intent iPremium = new Intent(this, InAppPurchasesActivity.class);
			startActivity(iPremium);
			break;
		// Toggles the notification flag; off cancels the pending premium alarm, on sets it again
		// for now plus the remaining purchase time, but only when that remaining time is positive.
		case R.id.img_switch_notification:
			StoreSwitchEmail switchNotification = StoreSwitchEmail.getInstance(this);
			if (switchNotification.getNotification()) {
				mImvSwitchNotification.setImageResource(R.drawable.ic_off);
				mTvSwitchNotification.setText(getStringOff());
				switchNotification.setNotification(false);
				cancelAlarmNotification();
				mTvSwitchNotification.setBackgroundResource(R.drawable.ic_off);
				mImvSwitchNotification.requestLayout();
			} else {
				mImvSwitchNotification.setImageResource(R.drawable.ic_on);
				mTvSwitchNotification.setText(getStringOn());
				switchNotification.setNotification(true);
				long remainTime = PurchaseTableAdapter.getInstance(this).getPurchaseRemain();
				if (remainTime > 0)
					createAlarmExpired(this, Calendar.getInstance().getTime().getTime() + remainTime);
				mTvSwitchNotification.setBackgroundResource(R.drawable.ic_on);
				mImvSwitchNotification.requestLayout();
			}
			break;
		// A partner code can be set only once, so a stored code is just shown again with a toast;
		// otherwise the field is cleared before any request starts.
		case R.id.ll_partner_code:
			if (StorePromoteCode.getInstance(this).getStore().length() > 0) {
				myTvPartnerCode.setText(StorePromoteCode.getInstance(this).getStore());
				Toast.makeText(this, getString(R.string.txt_partner_code_set_only), Toast.LENGTH_SHORT).show();
			} else {
				mEdtPartnerCode.setText("");
				// A customer program id of -1 first needs an update-version request; its result in
				// onConnectionDone decides whether to show the code or open the partner-code
				// dialog.
				if (StoreHL3Dot1.getInstance(this).getCustomerProgramId() == -1) {
					if (Utilities.isNetworkAvailable(this)) {
						new UpdateVersionWSControl(this, this).execute();
					} else {
						Toast.makeText(this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (Utilities.isNetworkAvailable(this)) {
						// When an earlier check already found no code on the server, the entry
						// dialog opens at once; otherwise a check request runs first and
						// onConnectionDone opens it if needed.
						if (StoreCheckPartnerCode.getInstance(this).getStore()) {
							mDialogPartnerCode.show();
						} else {
							new CheckPromoteCodeWSControl(this, this).execute();
						}
					} else {
						Toast.makeText(this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		// Opens the intrusion email dialog with the stored address and the Save and Delete
		// captions when one exists, or Save and Cancel when none does.
		case R.id.ll_intrusion_email:
			mEmailIntrusion = StoreIntrusionEmail.getInstance(this).getEmail().trim();
			mEdtEmailIntrusion.setText(mEmailIntrusion);
			mEdtEmailIntrusion.setSelection(mEmailIntrusion.length());

			if (myDialogIntrusionEmail != null) {
				if (mEdtEmailIntrusion != null && mEmailIntrusion.length() > 0) {
					mBtnOkIntrusion.setText(getString(R.string.txt_save));
					mBtnCancelIntrButton.setText(getString(R.string.txt_delete));
				} else {
					mBtnOkIntrusion.setText(getString(R.string.txt_save));
					mBtnCancelIntrButton.setText(getString(R.string.txt_cancel));
				}
				myDialogIntrusionEmail.show();
			}
			break;
		// With no intrusion email stored the switch cannot turn on, so the email dialog opens and
		// mIsSwitchIntrusion records that the switch asked for it; otherwise the stored flag is
		// flipped.
		case R.id.img_switch_intrusion_email:
			if (StoreIntrusionEmail.getInstance(this).getEmail().trim().length() == 0) {
				mIsSwitchIntrusion = true;
				mEdtEmailIntrusion.setText("");
				myDialogIntrusionEmail.show();
			} else {
				StoreSwitchEmail switchIntrusion = StoreSwitchEmail.getInstance(this);
				if (switchIntrusion.getIntrusion()) {
					mImvSwitchIntrusion.setImageResource(R.drawable.ic_off);
					mTvSwitchIntrusion.setText(getStringOff());
					switchIntrusion.setIntrusion(false);

				} else {
					mImvSwitchIntrusion.setImageResource(R.drawable.ic_on);
					mTvSwitchIntrusion.setText(getStringOn());
					switchIntrusion.setIntrusion(true);
				}
			}
			break;
		// Five-password email dialog, prepared the same way as the intrusion dialog.
		case R.id.ll_5_pass_email:
			mEmail5Pass = Store5PasswordEmail.getInstance(this).getEmail().trim();
			mEdt5PassEmail.setText(mEmail5Pass);
			mEdt5PassEmail.setSelection(mEmail5Pass.length());

			if (myDialog5PassEmail != null) {
				if (mEdt5PassEmail != null && mEmail5Pass.length() > 0) {
					mBtnOk5Pass.setText(getString(R.string.txt_save));
					mBtnCancel5Pass.setText(getString(R.string.txt_delete));
				} else {
					mBtnOk5Pass.setText(getString(R.string.txt_save));
					mBtnCancel5Pass.setText(getString(R.string.txt_cancel));
				}
				myDialog5PassEmail.show();
			}
			break;
		// The five-password switch follows the same rule: no stored email opens the dialog,
		// otherwise the flag is flipped.
		case R.id.img_switch_5_pass:
			if (Store5PasswordEmail.getInstance(this).getEmail().trim().length() == 0) {
				mIsSwitchWrongPass = true;
				mEdt5PassEmail.setText("");
				myDialog5PassEmail.show();
			} else {
				StoreSwitchEmail switchRecovery = StoreSwitchEmail.getInstance(this);
				if (switchRecovery.get5Pass()) {
					mImvSwitch5Pass.setImageResource(R.drawable.ic_off);
					mTvSwitch5Pass.setText(getStringOff());
					switchRecovery.set5Pass(false);
				} else {
					mImvSwitch5Pass.setImageResource(R.drawable.ic_on);
					mTvSwitch5Pass.setText(getStringOn());
					switchRecovery.set5Pass(true);
				}
			}
			break;
		case R.id.ll_catch_contact:
			showDialogCatchContact();
			break;
		// When SMS notice is on, the row opens the disable-confirmation dialog; when it is off, it
		// opens SmsNotificationActivity to set it up. The switch image below does the same.
		case R.id.ll_sms_notification:
			if (StoreHL3Dot1.getInstance(this).isNoticeSMS()) {
				mDialogNotice.show();
			} else {
				Intent iSmsNotification = new Intent(this, SmsNotificationActivity.class);
				startActivity(iSmsNotification);
			}
			break;
		case R.id.img_switch_sms_notice:
			if (StoreHL3Dot1.getInstance(this).isNoticeSMS()) {
				mDialogNotice.show();
			} else {
				Intent iSmsNotification = new Intent(this, SmsNotificationActivity.class);
				startActivity(iSmsNotification);
			}
			break;
		case R.id.ll_rechange_pass2:
			Intent iPremiumPass2 = new Intent(this, InAppPurchasesActivity.class);
			startActivity(iPremiumPass2);
			break;
		// Loads the stored language index, then shows the dialog before moving the wheel to that
		// index.
		case R.id.ll_language:
			StoreLanguage store = StoreLanguage.getInstance(this);
			mSelectedItem = store.getStore();
			myDialogLanguage.show();
			myWheelLanguage.setCurrentItem(mSelectedItem);
			break;
		case R.id.ll_rate_app:
			// Tries the market: scheme first and falls back to the Play Store web page when no
			// activity can handle it.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
			}
			break;
		// Opens the access log with LOGIN_FAIL set to false.
		case R.id.ll_log_access:
			Intent iLogAccess = new Intent(this, IntrusionDetectionActivity.class);
			iLogAccess.putExtra("LOGIN_FAIL", false);
			startActivity(iLogAccess);
			break;
		case R.id.ll_help:
			Intent iHelp = new Intent(this, HelpActivity.class);
			startActivity(iHelp);
			break;

		case R.id.ll_about:
			Intent iAbout = new Intent(this, AboutActivity.class);
			startActivity(iAbout);
			break;
		// Saving a valid five-password email also turns that switch on, since the feature has an
		// address to send to.
		case R.id.btn_ok_5_pass:
			if (mEdt5PassEmail.getText().toString().length() == 0) {
				Toast.makeText(this, getString(R.string.txt_input_email), Toast.LENGTH_SHORT).show();
			} else if (!isEmailValid(mEdt5PassEmail.getText().toString())) {
				Toast.makeText(this, getString(R.string.txt_invalid_email_address), Toast.LENGTH_SHORT).show();
			} else {
				myDialog5PassEmail.dismiss();
				Store5PasswordEmail.getInstance(this).setEmail(mEdt5PassEmail.getText().toString());
				mEmail5Pass = mEdt5PassEmail.getText().toString().trim();
				myTv5PasswordEmail.setText(mEmail5Pass);
				myTv5PasswordEmail.setVisibility(View.VISIBLE);

				StoreSwitchEmail switchRecoveryBtn = StoreSwitchEmail.getInstance(this);
				mImvSwitch5Pass.setImageResource(R.drawable.ic_on);
				mTvSwitch5Pass.setText(getStringOn());
				switchRecoveryBtn.set5Pass(true);
				mIsSwitchWrongPass = false;
			}
			break;
		// Any close of the five-password dialog by its cancel button leaves the switch off,
		// whether the email was kept or deleted.
		case R.id.btn_cancel_5_pass:
			mIsSwitchWrongPass = false;
			myDialog5PassEmail.dismiss();
			if (mBtnCancel5Pass.getText().toString().trim().equals(getString(R.string.txt_cancel))) {
				if (Store5PasswordEmail.getInstance(this).getEmail().length() == 0) {
					myTv5PasswordEmail.setVisibility(View.VISIBLE);
					myTv5PasswordEmail.setText(getString(R.string.txt_setting_please_set_5_pass_email));
				} else {
					myTv5PasswordEmail.setVisibility(View.VISIBLE);
				}
			} else { // DELETE
				Store5PasswordEmail.getInstance(this).setEmail("");
				myTv5PasswordEmail.setText(getString(R.string.txt_setting_please_set_5_pass_email));
				myTv5PasswordEmail.setVisibility(View.VISIBLE);
			}

			// Switching off here also covers the case where the switch image opened the dialog and
			// the user backed out without an address.
			mImvSwitch5Pass.setImageResource(R.drawable.ic_off);
			mTvSwitch5Pass.setText(getStringOff());
			StoreSwitchEmail.getInstance(this).set5Pass(false);
			break;
		// Saving a valid intrusion email stores it, shows it and turns the intrusion switch on.
		case R.id.btn_ok_intrusion:
			if (mEdtEmailIntrusion.getText().toString().length() == 0) {
				Toast.makeText(this, getString(R.string.txt_input_email), Toast.LENGTH_SHORT).show();
			} else if (!isEmailValid(mEdtEmailIntrusion.getText().toString())) {
				Toast.makeText(this, getString(R.string.txt_invalid_email_address), Toast.LENGTH_SHORT).show();
			} else {
				myDialogIntrusionEmail.dismiss();
				StoreIntrusionEmail.getInstance(this).setEmail(mEdtEmailIntrusion.getText().toString());
				mEmailIntrusion = mEdtEmailIntrusion.getText().toString().trim();

				myTvIntrusionEmail.setText(mEmailIntrusion);
				myTvIntrusionEmail.setVisibility(View.VISIBLE);

				StoreSwitchEmail switchIntrusionBtn = StoreSwitchEmail.getInstance(this);
				mImvSwitchIntrusion.setImageResource(R.drawable.ic_on);
				mTvSwitchIntrusion.setText(getStringOn());
				switchIntrusionBtn.setIntrusion(true);

				mIsSwitchIntrusion = false;
			}

			break;
		// Cancel or Delete on the intrusion dialog always turns the intrusion switch off; only a
		// Delete caption clears the stored address.
		case R.id.btn_cancel_intrusion:
			mIsSwitchIntrusion = false;
			myDialogIntrusionEmail.dismiss();

			if (mBtnCancelIntrButton.getText().toString().trim().equals(getString(R.string.txt_cancel))) {
				if (StoreIntrusionEmail.getInstance(this).getEmail().length() == 0) {
					myTvIntrusionEmail.setVisibility(View.VISIBLE);
					myTvIntrusionEmail.setText(getString(R.string.txt_setting_please_set_email_intrusion));
				} else {
					myTvIntrusionEmail.setVisibility(View.VISIBLE);
				}
			} else { // DELETE
				StoreIntrusionEmail.getInstance(this).setEmail("");
				myTvIntrusionEmail.setText(getString(R.string.txt_setting_please_set_email_intrusion));
				myTvIntrusionEmail.setVisibility(View.VISIBLE);
			}

			mImvSwitchIntrusion.setImageResource(R.drawable.ic_off);
			mTvSwitchIntrusion.setText(getStringOff());
			StoreSwitchEmail.getInstance(this).setIntrusion(false);
			break;
		// Maps the wheel index to a locale code string; indices outside 0 to 20 fall back to the
		// same code as index 2.
		case R.id.btn_ok_language:
			mSelectedItem = myWheelLanguage.getCurrentItem();

			String strLocale;
			switch (mSelectedItem) {
			case 0:
				strLocale = "en";
				break;
			case 1:
				strLocale = "fr";
				break;
			case 2:
				strLocale = "vn";
				break;
			case 3:
				strLocale = "gm";
				break;
			case 4:
				strLocale = "cr";
				break;
			case 5:
				strLocale = "gr";
				break;
			case 6:
				strLocale = "ma";
				break;
			case 7:
				strLocale = "br";
				break;
			case 8:
				strLocale = "it";
				break;
			case 9:
				strLocale = "in";
				break;
			case 10:
				strLocale = "sl";
				break;
			case 11:
				strLocale = "ru";
				break;
			case 12:
				strLocale = "sp";
				break;
			case 13:
				strLocale = "la";
				break;
			case 14:
				strLocale = "ct";
				break;
			case 15:
				strLocale = "cs";
				break;
			case 16:
				strLocale = "uk";
				break;
			case 17:
				strLocale = "th";
				break;
			case 18:
				strLocale = "ro";
				break;
			case 19:
				strLocale = "ja";
				break;
			case 20:
				strLocale = "af";
				break;
			default:
				strLocale = "vn";
				break;
			}

			// Sets the JVM default locale and pushes a configuration with that locale into both
			// the application and base resources, so strings loaded from now on use it.
			Locale l = new Locale(strLocale);
			Locale.setDefault(l);
			Configuration config = new Configuration();
			config.locale = l;
			getApplicationContext().getResources().updateConfiguration(config, null);
			getBaseContext().getResources().updateConfiguration(config, null);

			StoreLanguage storeLanguage = StoreLanguage.getInstance(this);
			// A changed index is saved and the activity finishes with result code 100; choosing
			// the same index only closes the dialog.
			if (mSelectedItem != storeLanguage.getStore()) {
				storeLanguage.setStore(mSelectedItem);

				setResult(100);
				finish();
			} else {
				myDialogLanguage.dismiss();
			}
			break;
		// Only a changed wheel index opens the password dialog for slot 1; picking the current
		// length just closes the picker.
		case R.id.btn_ok_leng_pass:
			myDialogLengthPass.dismiss();
			mWhichNew = myWheel.getCurrentItem();
			if (mWhichPassword != mWhichNew) {
				mWhichPassword = mWhichNew;
				myType = 1;
				setPassword();
				myDialog.show();
			}
			break;

		// Partner-code dialog buttons: OK validates and submits the code, Skip closes the dialog.
		case R.id.btn_ok_partner_code:
			checkPartnerCode();
			break;
		case R.id.btn_skip_partner_code:
			mDialogPartnerCode.dismiss();
			break;

		// Password dialog buttons: OK runs the full validation in updatePassword, Cancel clears
		// all three fields and closes.
		case R.id.btn_ok_length:
			updatePassword();
			break;
		case R.id.btn_cancel_length:
			myEdtInputPW.setText("");
			myEdtNewPW.setText("");
			myEdtRePW.setText("");
			myDialog.dismiss();
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public void showDialogLanguage() {
		final StoreLanguage store = StoreLanguage.getInstance(this);
		mSelectedItem = store.getStore();
		final CharSequence[] choice = getResources().getStringArray(
				R.array.arr_language);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.txt_setting_language));
		alert.setSingleChoiceItems(choice, mSelectedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						mSelectedItem = which;
					}
				});
		alert.setPositiveButton(getString(R.string.txt_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String strLocale;
						switch (mSelectedItem) {
						case 0:
							strLocale = "en";
							break;
						case 1:
							strLocale = "fr";
							break;
						case 2:
							strLocale = "vn";
							break;
						case 3:
							strLocale = "gm";
							break;
						case 4:
							strLocale = "cr";
							break;
						case 5:
							strLocale = "gr";
							break;
						case 6:
							strLocale = "ma";
							break;
						case 7:
							strLocale = "br";
							break;
						case 8:
							strLocale = "it";
							break;
						case 9:
							strLocale = "in";
							break;
						case 10:
							strLocale = "sl";
							break;
						case 11:
							strLocale = "ru";
							break;
						case 12:
							strLocale = "sp";
							break;
						case 13:
							strLocale = "la";
							break;
						case 14:
							strLocale = "ct";
							break;
						case 15:
							strLocale = "cs";
							break;
						case 16:
							strLocale = "uk";
							break;
						case 17:
							strLocale = "th";
							break;
						case 18:
							strLocale = "ro";
							break;
						case 19:
							strLocale = "ja";
							break;
						case 20:
							strLocale = "af";
							break;
						default:
							strLocale = "vn";
							break;
						}

						Locale l = new Locale(strLocale);
						Locale.setDefault(l);
						Configuration config = new Configuration();
						config.locale = l;
						getApplicationContext().getResources()
								.updateConfiguration(config, null);
						getBaseContext().getResources().updateConfiguration(
								config, null);

						StoreLanguage store = StoreLanguage
								.getInstance(SettingActivity.this);
						// Only a change of language is saved and ends the activity with result
						// 100; the same choice leaves the activity open.
						if (mSelectedItem != store.getStore()) {
							store.setStore(mSelectedItem);

							setResult(100);
							finish();
						}
					}
				});
		alert.show();

	}

	/** dialog email */
	public void initDialogEmail() {
		myDialogRecovery = new Dialog(this);
		myDialogRecovery.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialogRecovery.setContentView(getViewPW());
		Window window = myDialogRecovery.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Clearing FLAG_DIM_BEHIND keeps the settings list undimmed behind the dialog.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialogRecovery.getWindow().setAttributes(wlp);
	}

	/**
	 * Inflates the recovery dialog body and stores its field and buttons in the fields that
	 * onClick reads for btn_ok and btn_cancel.
	 */
	public View getViewPW() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_email_recovery_dialog, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.txt_set_backup_pass);

		mEdtEmail = (EditText) view.findViewById(R.id.edt_email);
		mBtnOkRecovery = (Button) view.findViewById(R.id.btn_ok);
		mBtnCancelRecovery = (Button) view.findViewById(R.id.btn_cancel);

		mBtnOkRecovery.setOnClickListener(this);
		mBtnCancelRecovery.setOnClickListener(this);

		mBtnOkRecovery.setText(getString(R.string.txt_save));

		return view;
	}

	/**
	 * Builds the five-password dialog; the field is assigned before getView5Pass runs, because
	 * that method sets a cancel listener on the dialog.
	 */
	public void initDialog5PassEmail() {
		myDialog5PassEmail = new Dialog(this);
		myDialog5PassEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog5PassEmail.setContentView(getView5Pass());
		Window window = myDialog5PassEmail.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialog5PassEmail.getWindow().setAttributes(wlp);
	}

	/**
	 * Inflates the five-password dialog body; a back-press cancel clears mIsSwitchWrongPass the
	 * same way the cancel button does.
	 */
	public View getView5Pass() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_email_5_pass_dialog, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.txt_setting_5_password_email);
		mEdt5PassEmail = (EditText) view.findViewById(R.id.edt_email);
		mBtnOk5Pass = (Button) view.findViewById(R.id.btn_ok_5_pass);
		mBtnCancel5Pass = (Button) view.findViewById(R.id.btn_cancel_5_pass);

		mBtnOk5Pass.setOnClickListener(this);
		mBtnCancel5Pass.setOnClickListener(this);

		mBtnOk5Pass.setText(getString(R.string.txt_save));

		myDialog5PassEmail.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mIsSwitchWrongPass = false;
			}
		});
		return view;
	}

	/** intrusion detection */
	public void initDialogIntrusionEmail() {
		myDialogIntrusionEmail = new Dialog(this);
		myDialogIntrusionEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialogIntrusionEmail.setContentView(getViewIntrusion());
		Window window = myDialogIntrusionEmail.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialogIntrusionEmail.getWindow().setAttributes(wlp);
	}

	/**
	 * Inflates the intrusion dialog body and wires its save and cancel buttons to onClick by id.
	 */
	public View getViewIntrusion() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_email_intrusion_dialog, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.txt_setting_intrusion_email);

		mEdtEmailIntrusion = (EditText) view.findViewById(R.id.edt_email);
		mBtnOkIntrusion = (Button) view.findViewById(R.id.btn_ok_intrusion);
		mBtnCancelIntrButton = (Button) view.findViewById(R.id.btn_cancel_intrusion);

		mBtnOkIntrusion.setOnClickListener(this);
		mBtnCancelIntrButton.setOnClickListener(this);

		mBtnOkIntrusion.setText(getString(R.string.txt_save));

		myDialogIntrusionEmail.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mIsSwitchIntrusion = false;
			}
		});
		return view;
	}

	/** dialog show password length */
	@SuppressLint("NewApi")
	public void showDialogPasswordLength() {
		mWhichPassword = mPasswordLength.length() - 4;
		// Twelve entries for lengths 4 to 15, so list index i stands for length i + 4.
		String[] arr = new String[12];
		for (int i = 0; i < 12; i++) {
			arr[i] = (i + 4) + "";
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.txt_password_length))
				.setSingleChoiceItems(arr, mWhichPassword, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWhichNew = which;
					}
				}).setNegativeButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mWhichPassword != mWhichNew) {
							mWhichPassword = mWhichNew;
							myType = 1;
							setPassword();
							myDialog.show();
						}
					}
				}).show();
	}

	/**
	 * Builds the dialog used to enter the current, new and repeated password for the slot in
	 * myType.
	 */
	public void initDialogPW1() {
		myDialog = new Dialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(getViewPW1());
		Window window = myDialog.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialog.getWindow().setAttributes(wlp);
	}

	/**
	 * Inflates the password dialog and wires OK and Cancel to the btn_ok_length and
	 * btn_cancel_length branches of onClick.
	 */
	public View getViewPW1() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_reset_password_length, null);

		myTvTitle = (TextView) view.findViewById(R.id.tv_title);
		myEdtInputPW = (EditText) view.findViewById(R.id.edt_input_current);
		myEdtNewPW = (EditText) view.findViewById(R.id.edt_input_pw);
		myEdtRePW = (EditText) view.findViewById(R.id.edt_input_re_pw);
		myBtnOk = (Button) view.findViewById(R.id.btn_ok_length);
		myBtnCancel = (Button) view.findViewById(R.id.btn_cancel_length);
		myBtnOk.setOnClickListener(this);
		myBtnCancel.setOnClickListener(this);
		return view;
	}

	/**
	 * Resets the password dialog for slot myType: clears the fields, sets titles and hints with
	 * the slot number, and focuses the current-password field.
	 */
	public void setPassword() {
		myEdtInputPW.setText("");
		myEdtNewPW.setText("");
		myEdtRePW.setText("");
		myTvTitle.setText(getString(R.string.txt_reset_pw_set, myType + ""));
		myEdtInputPW.setHint(getString(R.string.txt_reset_pw_input_current, myType + ""));
		myEdtNewPW.setHint(getString(R.string.txt_reset_pw_input, myType + ""));
		myEdtRePW.setHint(getString(R.string.txt_reset_pw_re_input, myType + ""));
		myEdtInputPW.setFocusable(true);
		myEdtInputPW.setFocusableInTouchMode(true);
		myEdtInputPW.requestFocus();

		// Must run after the fields are reset, since it hides the current-password field when the
		// slot has no stored password.
		checkPassword();

		// Any edit to the new password clears the repeat field, so a stale confirmation cannot
		// pass the match check.
		myEdtNewPW.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				myEdtRePW.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Loads the stored encrypted password for myType into oldPassword and shows the
	 * current-password field only when one exists.
	 */
	public void checkPassword() {
		PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
		oldPassword = table.checkPassword(myType);
		if (oldPassword == null) {
			myEdtInputPW.setVisibility(View.GONE);
		} else {
			myEdtInputPW.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("DefaultLocale")
	public void updatePassword() {
		if (myEdtInputPW.getText().toString().length() == 0 && myEdtNewPW.getText().toString().length() == 0
				&& myEdtRePW.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.txt_no_data_password), Toast.LENGTH_SHORT).show();
		} else {
			// With no stored password only the new and repeat fields are required; with one, the
			// current password is also required and must match.
			if (oldPassword == null) {
				if (myEdtNewPW.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.txt_new_password) + " " + getString(R.string.txt_cannot_be_empty),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (myEdtRePW.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.txt_repw_not_empty), Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				// The typed current password is encrypted and compared to the stored value
				// ignoring case, so both sides are compared in the same encrypted form.
				String encryptOldPw = new String(EncryptUtils.encryptV1(myEdtInputPW.getText().toString()));
				if (myEdtInputPW.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.txt_pw1_not_empty), Toast.LENGTH_SHORT).show();
					return;
				} else if (myEdtNewPW.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.txt_new_password) + " " + getString(R.string.txt_cannot_be_empty),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (myEdtRePW.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.txt_repw_not_empty), Toast.LENGTH_SHORT).show();
					return;
				} else if (!encryptOldPw.toUpperCase().equals(oldPassword.toUpperCase())) {
					Toast.makeText(this, getString(R.string.txt_input_password_doesn_match), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// The new password must have exactly the length picked on the wheel, for example index
			// 2 requires 6 characters.
			if (myEdtNewPW.getText().toString().length() != mWhichPassword + 4) {
				Toast.makeText(this, getString(R.string.txt_4_characters), Toast.LENGTH_SHORT).show();
			} else if (!myEdtNewPW.getText().toString().toUpperCase().equals(myEdtRePW.getText().toString().toUpperCase())) {
				Toast.makeText(this, getString(R.string.txt_re_password_match), Toast.LENGTH_SHORT).show();
			} else {
				PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
				// A value other than -1 means the new password already exists in the table, which
				// is rejected as a duplicate.
				if (table.checkPassword(myEdtNewPW.getText().toString()) != -1) {
					Toast.makeText(this, getString(R.string.txt_duplicate_password), Toast.LENGTH_SHORT).show();
				} else {
					// An id greater than -1 means the update succeeded; then the cached length,
					// the label and the dialog are updated.
					long id = table.updatePassword(myType, myEdtNewPW.getText().toString());
					if (id > -1) {
						Toast.makeText(this, getString(R.string.txt_changed_successfully), Toast.LENGTH_SHORT).show();
						mPasswordLength = myEdtNewPW.getText().toString();
						mTvPasswordLength.setText(getString(R.string.txt_password_length_characters, (mWhichPassword + 4) + ""));
						myDialog.dismiss();
						// After the length of password 1 changes, the other stored passwords are
						// checked against the new length.
						checkLengthPasswordOther(mWhichPassword + 4);
					} else {
						Toast.makeText(this, getString(R.string.txt_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Clears password 2, password 3 or both when their decrypted, trimmed length differs from the
	 * given length, and shows one message naming what was cleared.
	 */
	public void checkLengthPasswordOther(int length) {
		PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
		String pw2 = EncryptUtils.decryptV1(table.checkPassword(2L));
		String pw3 = EncryptUtils.decryptV1(table.checkPassword(3L));

		boolean isClearPw2 = false;
		boolean isClearPw3 = false;

		// A null decrypted value counts as no stored password, so that slot is kept.
		if (pw2 != null && pw2.trim().length() != length) {
			isClearPw2 = true;
		}
		if (pw3 != null && pw3.trim().length() != length) {
			isClearPw3 = true;
		}

		// Both mismatches together produce the combined message instead of two separate dialogs.
		if (isClearPw2 && isClearPw3) {
			table.clear(2L);
			table.clear(3L);
			showDialogPwLength(getString(R.string.txt_clear_pw_both));
		} else if (isClearPw2) {
			table.clear(2L);
			showDialogPwLength(getString(R.string.txt_clear_pw, "2"));
		} else if (isClearPw3) {
			table.clear(3L);
			showDialogPwLength(getString(R.string.txt_clear_pw, "3"));
		}
	}


	/**
	 * Shows an informational CustomDialog with a single OK button whose handler does nothing
	 * beyond closing.
	 */
	public void showDialogPwLength(String message) {
		CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_message), message);
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {
			@Override
			public void Click() {
			}
		});
		dialog.show();
		dialog.goneBtn2();
		dialog.setTextBtn1(getString(R.string.txt_ok));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApplicationInfo mAppInfo = null;
		String mDefaultSmsApp = null;
		try {
			// Telephony.Sms.getDefaultSmsPackage exists only from API 19; on older systems the
			// NoSuchMethodError is swallowed and the values stay null.
			mDefaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
			mAppInfo = getPackageManager().getApplicationInfo(mDefaultSmsApp, 0);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {

		}

		// The SMS notice row and its divider appear only on KitKat or later when a default SMS
		// package exists and resolves to an installed app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mDefaultSmsApp != null && mAppInfo != null) {
			myViewSecureSmsNotice.setVisibility(View.VISIBLE);
			myViewLineSmsNotice.setVisibility(View.VISIBLE);
			if (StoreHL3Dot1.getInstance(this).isNoticeSMS()) {
				mImvSwitchSmsNotice.setImageResource(R.drawable.ic_on);
				mTvSwitchSmsNotice.setText(getStringOn());
			} else {
				mImvSwitchSmsNotice.setImageResource(R.drawable.ic_off);
				mTvSwitchSmsNotice.setText(getStringOff());
			}
		} else {
			myViewSecureSmsNotice.setVisibility(View.GONE);
			myViewLineSmsNotice.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	public void showDialogCatchContact() {
		final StoreCatchContact store = StoreCatchContact.getInstance(this);
		mSelectedItem = store.getStore();

		// The dialog is themed through a ContextThemeWrapper with FullHeightDialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.FullHeightDialog));

		alert.setSingleChoiceItems(myChooseOnOff, mSelectedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				store.setStore(which);
				myTvCatchContact.setText(myChooseOnOff[which]);
				dialog.dismiss();
			}
		});
		alert.setCancelable(true);
		alert.show();
	}

	/** partner code dialog - mDialogPartnerCode */
	public void initDialogPromoteCode() {
		mDialogPartnerCode = new Dialog(this);
		mDialogPartnerCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogPartnerCode.setContentView(getViewPartnerCode());
		Window window = mDialogPartnerCode.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		mDialogPartnerCode.getWindow().setAttributes(wlp);
	}

	/**
	 * Inflates the partner-code body; both buttons route to onClick by id.
	 */
	public View getViewPartnerCode() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_promode_code_dialog, null);

		mEdtPartnerCode = (EditText) view.findViewById(R.id.edt_partner_code);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok_partner_code);
		Button btnSkip = (Button) view.findViewById(R.id.btn_skip_partner_code);

		btnOk.setOnClickListener(this);
		btnSkip.setOnClickListener(this);
		return view;
	}

	/**
	 * Requires a non-blank code and a network connection before starting the add request with the
	 * trimmed code; its outcome arrives in onConnectionDone as ADD_PROMOTECODE.
	 */
	public void checkPartnerCode() {
		if (mEdtPartnerCode.getText().toString().trim().length() == 0) {
			Toast.makeText(this, getString(R.string.txt_input_partner_code), Toast.LENGTH_SHORT).show();
		} else if (!Utilities.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
		} else {
			new AddPromoteCodeWSControl(this, this, mEdtPartnerCode.getText().toString().trim()).execute();
		}
	}

	/** Chuoi email nhap vao co hop le khong */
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
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		if (flag == WebServiceFlag.CHECK_PROMOTECODE) {
			// For check requests the spinner appears only when mIsCheckLastPromoteCode is true.
			if (mIsCheckLastPromoteCode) {
				myProgressDialogPartnerCode.setMessage(getString(R.string.txt_checking_partner_code));
				myProgressDialogPartnerCode.show();
			}
		} else if (flag == WebServiceFlag.ADD_PROMOTECODE) {
			myProgressDialogPartnerCode.setMessage(getString(R.string.txt_progressing));
			myProgressDialogPartnerCode.show();
		} else if (flag == WebServiceFlag.CREATE_ACCOUNT) {
			myProgressDialogPartnerCode.setMessage(getString(R.string.txt_progressing));
			myProgressDialogPartnerCode.show();
		} else if (flag == WebServiceFlag.UPDATE_VERSION) {
			myProgressDialogPartnerCode.setMessage(getString(R.string.txt_checking_partner_code));
			myProgressDialogPartnerCode.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String message) {
		if (flag == WebServiceFlag.CHECK_PROMOTECODE) {
			myProgressDialogPartnerCode.dismiss();
		} else if (flag == WebServiceFlag.ADD_PROMOTECODE) {
			myProgressDialogPartnerCode.dismiss();
		} else if (flag == WebServiceFlag.UPDATE_VERSION) {
			myProgressDialogPartnerCode.dismiss();
		} else if (flag == WebServiceFlag.CREATE_ACCOUNT) {
			myProgressDialogPartnerCode.dismiss();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, Object result) {
		if (flag == WebServiceFlag.CHECK_PROMOTECODE) {
			myProgressDialogPartnerCode.dismiss();
			if (result != null) {
				myProgressDialogPartnerCode.dismiss();
				try {
					// Parsing errors are only printed, so an unreadable response leaves the label
					// and dialogs unchanged.
					JSONObject object = new JSONObject((String) result);
					if (object.has("partner_code")) {
						// A partner_code field that exists and is not the text NULL, in any case,
						// is stored and shown; a missing or NULL code marks the check as done and
						// opens the entry dialog.
						if (object.getString("partner_code") != null
								&& !object.getString("partner_code").trim().toUpperCase().equals("NULL")) {
							StorePromoteCode.getInstance(this).setStore(object.getString("partner_code"));
							myTvPartnerCode.setText(StorePromoteCode.getInstance(this).getStore());
						} else {
							StoreCheckPartnerCode.getInstance(this).setStore(true);
							mDialogPartnerCode.show();
						}
					} else {
						StoreCheckPartnerCode.getInstance(this).setStore(true);
						mDialogPartnerCode.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (flag == WebServiceFlag.ADD_PROMOTECODE) {
			myProgressDialogPartnerCode.dismiss();
			// Status -1 means a general error and -2 an incorrect code; any other value closes the
			// dialog and shows whatever StorePromoteCode now holds.
			if ((Long) result == -1) {
				Toast.makeText(this, getString(R.string.txt_error), Toast.LENGTH_SHORT).show();
			} else if ((Long) result == -2) {
				Toast.makeText(this, getString(R.string.txt_partner_code_incorrect), Toast.LENGTH_SHORT).show();
			} else {
				mDialogPartnerCode.dismiss();
				myTvPartnerCode.setText(StorePromoteCode.getInstance(this).getStore());
			}
		} else if (flag == WebServiceFlag.UPDATE_VERSION) {
			myProgressDialogPartnerCode.dismiss();
			// Proceeds only when the update did not return -1 and a customer program id is now
			// stored; then it either reports the active code or opens the entry dialog.
			if ((Long) result != -1 && StoreHL3Dot1.getInstance(this).getCustomerProgramId() != -1) {
				if (StorePromoteCode.getInstance(this).getStore().length() > 0) {
					Toast.makeText(this, getString(R.string.txt_partner_code_activeed), Toast.LENGTH_SHORT).show();
					myTvPartnerCode.setText(StorePromoteCode.getInstance(this).getStore());
				} else {
					mDialogPartnerCode.show();
				}
			}
		} else if (flag == WebServiceFlag.CREATE_ACCOUNT) {
			myProgressDialogPartnerCode.dismiss();
			// Account creation statuses: -1 error, -2 invalid email or password, -3 email already
			// exists; on success the dialog closes and the code is shown or checked.
			if ((Long) result == -1) {
				Toast.makeText(this, getString(R.string.txt_error), Toast.LENGTH_SHORT).show();
			} else if ((Long) result == -2) {
				Toast.makeText(this, getString(R.string.txt_email_pass_not_validate), Toast.LENGTH_SHORT).show();
			} else if ((Long) result == -3) {
				Toast.makeText(this, getString(R.string.txt_email_address_exist), Toast.LENGTH_SHORT).show();
			} else {
				mDialogTechAccount.dismiss();
				if (StorePromoteCode.getInstance(this).getStore().length() > 0) {
					myTvPartnerCode.setText(StorePromoteCode.getInstance(this).getStore());
				} else {
					// Without a stored code after account creation, a check request is started and
					// its result comes back through the CHECK_PROMOTECODE branch.
					new CheckPromoteCodeWSControl(this, this).execute();
				}
			}
		}
	}

	@Override
	public void onUpdateData(BaseWSControl wsControl, WebServiceFlag flag, Object data) {

	}

	/**
	 * Schedules the premium-expiry broadcast as an RTC wakeup alarm; remainTime is used as the
	 * absolute trigger time, and the caller passes now plus the remaining purchase time.
	 */
	public void createAlarmExpired(Context cxt, long remainTime) {
		int requestCode = 666;
		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", requestCode);

		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so a non-null result
		// means an alarm with this request code and intent was already registered.
		boolean alarmUp = (PendingIntent.getBroadcast(cxt, requestCode, intent, PendingIntent.FLAG_NO_CREATE) != null);

		if (!alarmUp) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt, requestCode, intent, 0);

			AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, remainTime, pendingIntent);

		} else {

			// An existing alarm is cancelled, and its PendingIntent too, before a new one is set,
			// so only one expiry alarm is pending.
			AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingCancel = PendingIntent.getBroadcast(cxt, requestCode, intent, 0);

			alarmManager.cancel(pendingCancel);
			pendingCancel.cancel();

			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt, requestCode, intent, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, remainTime, pendingIntent);

		}

	}

	/**
	 * Cancels the expiry alarm; it builds the same intent, extra and request code as
	 * createAlarmExpired so the PendingIntent matches the registered one.
	 */
	public void cancelAlarmNotification() {
		int requestCode = 666;
		Intent intent = new Intent(this, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", requestCode);

		PendingIntent pendingCancel = PendingIntent.getBroadcast(this, requestCode, intent, 0);
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pendingCancel);
		pendingCancel.cancel();
	}

	/**
	 * Builds the password length picker dialog, centered, full width and without the dim.
	 */
	public void initDialogLengthPass() {
		myDialogLengthPass = new Dialog(this);
		myDialogLengthPass.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialogLengthPass.setContentView(getViewLengPass());
		Window window = myDialogLengthPass.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialogLengthPass.getWindow().setAttributes(wlp);
	}

	/**
	 * Inflates the length picker; the wheel shows lengths 4 to 15, so its index plus 4 is the
	 * length used in updatePassword.
	 */
	public View getViewLengPass() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_length_pass_dialog, null);
		myWheel = (AbstractWheel) view.findViewById(R.id.wheel);

		String[] arr = new String[12];
		for (int i = 0; i < 12; i++) {
			arr[i] = (i + 4) + "";
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, arr);
		myWheel.setViewAdapter(adapter);

		myWheel.setAllItemsVisible(true);
		// A cyclic wheel wraps from 15 back to 4 while scrolling.
		myWheel.setCyclic(true);

		mBtnOkLengPass = (Button) view.findViewById(R.id.btn_ok_leng_pass);
		mBtnCancelLengPass = (Button) view.findViewById(R.id.btn_cancel_leng_pass);

		mBtnOkLengPass.setOnClickListener(this);
		// Cancel only closes the picker, so mWhichPassword and the stored password stay unchanged.
		mBtnCancelLengPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialogLengthPass.dismiss();
			}
		});

		mBtnOkLengPass.setText(getString(R.string.txt_save));

		return view;
	}

	/**
	 * Builds the language wheel dialog, centered, full width and without the dim.
	 */
	public void initDialogLanguage() {
		myDialogLanguage = new Dialog(this);
		myDialogLanguage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialogLanguage.setContentView(getViewLanguage());
		Window window = myDialogLanguage.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialogLanguage.getWindow().setAttributes(wlp);
	}

	/**
	 * Inflates the language wheel from arr_language; its item index is the same index that
	 * btn_ok_language maps to a locale code and stores.
	 */
	public View getViewLanguage() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_language_dialog, null);
		myWheelLanguage = (AbstractWheel) view.findViewById(R.id.wheel);
		final StoreLanguage store = StoreLanguage.getInstance(this);
		// Loads the stored index into mSelectedItem; the language row click loads it again before
		// moving the wheel.
		mSelectedItem = store.getStore();
		String[] choice = getResources().getStringArray(R.array.arr_language);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, choice);
		myWheelLanguage.setViewAdapter(adapter);

		myWheelLanguage.setAllItemsVisible(true);
		myWheelLanguage.setCyclic(true);

		mBtnOkLanguage = (Button) view.findViewById(R.id.btn_ok_language);
		mBtnCancelLanguage = (Button) view.findViewById(R.id.btn_cancel_language);

		mBtnOkLanguage.setOnClickListener(this);
		mBtnCancelLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialogLanguage.dismiss();
			}
		});

		mBtnOkLanguage.setText(getString(R.string.txt_save));

		return view;
	}

	/**
	 * Builds the account creation dialog; it cannot be cancelled by back press, so it closes only
	 * through Skip or a successful creation.
	 */
	public void initDialogTechAccount() {
		mDialogTechAccount = new Dialog(this);
		mDialogTechAccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogTechAccount.setContentView(getViewTechAccount());
		Window window = mDialogTechAccount.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		mDialogTechAccount.getWindow().setAttributes(wlp);
		mDialogTechAccount.setCancelable(false);
	}

	/**
	 * Inflates the account form; OK validates the fields and, when online, starts the
	 * create-account request, and offline shows the retry dialog.
	 */
	public View getViewTechAccount() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_tech_account_dialog, null);

		mEdtNameAcc = (EditText) view.findViewById(R.id.edt_name);
		mEdtEmailAcc = (EditText) view.findViewById(R.id.edt_email);
		mEdtPassAcc = (EditText) view.findViewById(R.id.edt_password);
		mEdtConfirmPassAcc = (EditText) view.findViewById(R.id.edt_confirm_pass);

		Button btnOk = (Button) view.findViewById(R.id.btn_ok_tech_account);
		Button btnSkip = (Button) view.findViewById(R.id.btn_skip_tech_account);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkAccount()) {
					if (Utilities.isNetworkAvailable(SettingActivity.this)) {
						// Sends name, email and password as typed, untrimmed, although
						// checkAccount validated their trimmed forms.
						new CreateAccountWSControl(SettingActivity.this, SettingActivity.this, mEdtNameAcc.getText().toString(), mEdtEmailAcc.getText()
								.toString(), mEdtPassAcc.getText().toString()).execute();
					} else {
						showDiaLogNetwork();
					}
				}
			}
		});
		btnSkip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogTechAccount.dismiss();
			}
		});
		return view;
	}

	/**
	 * Validates the account form in order (name, email present, email format, password,
	 * confirmation) and returns true only when every check passes; the first failure shows its
	 * toast.
	 */
	public boolean checkAccount() {
		boolean result = false;

		if (mEdtNameAcc.getText().toString().trim().length() == 0) {
			Toast.makeText(this, getString(R.string.txt_input_name), Toast.LENGTH_SHORT).show();
		} else if (mEdtEmailAcc.getText().toString().trim().length() == 0) {
			Toast.makeText(this, getString(R.string.txt_input_email), Toast.LENGTH_SHORT).show();
		} else if (!isEmailValid(mEdtEmailAcc.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.txt_invalid_email_address), Toast.LENGTH_SHORT).show();
		} else if (mEdtPassAcc.getText().toString().trim().length() == 0) {
			Toast.makeText(this, getString(R.string.txt_input_password), Toast.LENGTH_SHORT).show();
		} else if (!mEdtConfirmPassAcc.getText().toString().trim().equals(mEdtPassAcc.getText().toString().trim())) {
			Toast.makeText(this, getString(R.string.txt_re_password_match), Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Shows a non-cancelable network prompt: Try again shows it again while still offline, or
	 * starts a promote-code check once a connection exists; Skip only closes it.
	 */
	public void showDiaLogNetwork() {
		CustomDialog dialog = new CustomDialog(this, getString(R.string.app_name), getString(R.string.txt_please_connect_to_network));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				if (!Utilities.isNetworkAvailable(SettingActivity.this)) {
					showDiaLogNetwork();
				} else {
					new CheckPromoteCodeWSControl(SettingActivity.this, SettingActivity.this).execute();
				}
			}
		});

		dialog.setOnClickNo(new CustomDialog.OnClickNo() {

			@Override
			public void Click() {
			}
		});

		dialog.show();
		dialog.setCancelable(false);
		dialog.setTextBtn(getString(R.string.txt_try_again), getString(R.string.txt_skip));
	}
	
	/**
	 * Builds the non-cancelable confirmation dialog for turning SMS notice off.
	 */
	public void initDialogNotice() {
		mDialogNotice = new Dialog(this);
		mDialogNotice.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogNotice.setContentView(getViewNotice());
		Window window = mDialogNotice.getWindow();
		final WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		mDialogNotice.getWindow().setAttributes(wlp);
		mDialogNotice.setCancelable(false);
	}

	@SuppressLint("ResourceAsColor")
	public View getViewNotice() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.view_dialog_notification_disable, null);

		mBtnOkNotice = (Button) view.findViewById(R.id.btn_ok);
		mBtnOkNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImvSwitchSmsNotice.setImageResource(R.drawable.ic_off);
				mTvSwitchSmsNotice.setText(getStringOff());
				StoreHL3Dot1.getInstance(SettingActivity.this).setNoticeSMS(false);
				mDialogNotice.dismiss();
			}
		});
		Button mBtnCancelNotice = (Button) view.findViewById(R.id.btn_cancel);
		mBtnCancelNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogNotice.dismiss();
			}
		});
		return view;
	}
	
	/**
	 * Returns the first label of arr_catch_contact, used as the on text for every switch on this
	 * screen.
	 */
	public String getStringOn() {
		String[] arr = getResources().getStringArray(R.array.arr_catch_contact);
		return arr[0];
	}

	/**
	 * Returns the second label of arr_catch_contact, used as the off text for every switch.
	 */
	public String getStringOff() {
		String[] arr = getResources().getStringArray(R.array.arr_catch_contact);
		return arr[1];
	}

}
