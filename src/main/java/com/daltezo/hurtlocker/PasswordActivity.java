package com.daltezo.hurtlocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltezo.hurtlocker.applocker.IntrusionRecorder;
import com.daltezo.hurtlocker.controls.dbadapters.InstallFirstTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.utils.EncryptUtils;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreLanguage;
import com.daltezo.hurtlocker.utils.StoreRecoveryPassword;
import com.daltezo.hurtlocker.utils.Utilities;
import com.daltezo.hurtlocker.utils.network.BaseWSControl;
import com.daltezo.hurtlocker.utils.network.BaseWSControl.WebServiceFlag;
import com.daltezo.hurtlocker.utils.network.SendMailForgotPasswordWSControl;
import com.daltezo.hurtlocker.utils.network.WebServiceCommunicatorListener;

import java.util.Locale;

/**
 * The app's lock screen and launcher. With no passcode stored (first run) it hands over to
 * SetPasswordActivity; otherwise a keypad takes as many digits as passcode 1 has. Passcode 1 opens
 * the vault, passcodes 2 and 3 open their own (decoy) vaults; a wrong one is refused and recorded
 * as an intrusion.
 */
public class PasswordActivity extends Activity implements OnClickListener, WebServiceCommunicatorListener {

	public static final int REQUEST_SET_PASSWORD = 1;

	/** Language codes of arr_language / StoreLanguage, in the order SetPasswordActivity and SettingActivity use */
	public static final String[] LANGUAGE_CODES = { "en", "fr", "vn", "gm", "cr", "gr", "ma", "br", "it", "in", "sl", "ru",
			"sp", "la", "ct", "cs", "uk", "th", "ro", "ja", "af" };

	/** Set by SetPasswordActivity when the user chose another language: it is started again in that language */
	public static boolean mIsMutilLanguage;
	/** true while MainActivity is open: the right passcode then just returns to it */
	public static boolean myIsMainActivity;

	private LinearLayout mLlPassword;
	private StringBuffer mPassword = new StringBuffer();
	private int mLengthPassword = 4;
	private int mSizeDot, mWidthImv;
	private ProgressDialog myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyLanguage(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
		mSizeDot = Integer.parseInt(getString(R.string.txt_number_margin_dot));
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mWidthImv = displaymetrics.widthPixels - mSizeDot * 15 - 100;

		mLlPassword = (LinearLayout) findViewById(R.id.ll_dot);
		int[] keys = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
				R.id.button7, R.id.button8, R.id.button9, R.id.button_clear, R.id.button_erase, R.id.tv_forgot_password };
		for (int key : keys) {
			findViewById(key).setOnClickListener(this);
		}

		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_sending));
		myProgressDialog.setCancelable(false);

		InstallFirstTableAdapter install = InstallFirstTableAdapter.getInstance(this);
		String password1 = PasswordTableAdapter.getInstance(this).checkPassword(1L);
		if (!install.getDB() || password1 == null) {
			// First run: no passcode yet (or a new install over old data, which SetPasswordActivity wipes)
			if (!install.getDB()) {
				install.setDB();
			}
			startSetPassword(false);
		} else {
			String pw = EncryptUtils.decryptV1(password1);
			if (pw != null) {
				mLengthPassword = pw.trim().length();
			}
		}
		addViewPassword();
	}

	/** Applies the language stored by SetPasswordActivity / SettingActivity to the app's resources */
	public static void applyLanguage(Context context) {
		int language = StoreLanguage.getInstance(context).getStore();
		if (language < 0 || language >= LANGUAGE_CODES.length) {
			return;
		}
		Locale l = new Locale(LANGUAGE_CODES[language]);
		Locale.setDefault(l);
		Configuration config = new Configuration();
		config.locale = l;
		context.getApplicationContext().getResources().updateConfiguration(config, null);
		context.getResources().updateConfiguration(config, null);
	}

	private void startSetPassword(boolean isMutilLanguage) {
		Intent i = new Intent(this, SetPasswordActivity.class);
		if (isMutilLanguage) {
			i.putExtra("MUTIL_LANGUAGE", true);
		}
		startActivityForResult(i, REQUEST_SET_PASSWORD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SET_PASSWORD) {
			if (resultCode == RESULT_CANCELED && mIsMutilLanguage) {
				// The language changed during the first run: set up again in the new language
				startSetPassword(true);
			} else {
				finish();
			}
		}
	}

	public void addViewPassword() {
		mLlPassword.removeAllViews();
		for (int i = 0; i < mLengthPassword; i++) {
			ImageView imv = new ImageView(this);
			imv.setBackgroundResource(R.drawable.ic_dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidthImv / 15, mWidthImv / 15);
			lp.setMargins(0, 0, i == mLengthPassword - 1 ? 0 : mSizeDot, 0);
			imv.setLayoutParams(lp);
			mLlPassword.addView(imv);
		}
	}

	public void resetViewPassword() {
		mPassword = new StringBuffer();
		for (int i = 0; i < mLlPassword.getChildCount(); i++) {
			mLlPassword.getChildAt(i).setBackgroundResource(R.drawable.ic_dot);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_clear:
			resetViewPassword();
			break;
		case R.id.button_erase:
			if (mPassword.length() > 0) {
				mPassword.deleteCharAt(mPassword.length() - 1);
				mLlPassword.getChildAt(mPassword.length()).setBackgroundResource(R.drawable.ic_dot);
			}
			break;
		case R.id.tv_forgot_password:
			forgotPassword();
			break;
		default:
			appendChar(((android.widget.TextView) v).getText().charAt(0));
			break;
		}
	}

	private void appendChar(char c) {
		if (mPassword.length() >= mLengthPassword) {
			return;
		}
		mPassword.append(c);
		mLlPassword.getChildAt(mPassword.length() - 1).setBackgroundResource(R.drawable.ic_dot_selected);
		if (mPassword.length() == mLengthPassword) {
			checkPassword(mPassword.toString());
		}
	}

	private void checkPassword(String text) {
		IntrusionRecorder recorder = new IntrusionRecorder(this);
		int id = PasswordTableAdapter.getInstance(this).checkPassword(text);
		if (id == -1) {
			resetViewPassword();
			Toast.makeText(this, getString(R.string.passcode_wrong_password), Toast.LENGTH_SHORT).show();
			recorder.onLoginFail(text, getString(R.string.app_name));
			return;
		}
		recorder.onLoginSuccess(text, getString(R.string.app_name));
		PasswordTableAdapter.PASSWORD_CURRENT_ID = id;
		PasswordTableAdapter.PASSWORD_CURRENT_TEXT = text;
		StoreHL3Dot1.getInstance(this).setCurrentPassword(id);
		if (!myIsMainActivity) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	/** Sends passcodes 1, 2 and 3 to the recovery email */
	private void forgotPassword() {
		String email = StoreRecoveryPassword.getInstance(this).getEmail().trim();
		if (email.length() == 0) {
			Toast.makeText(this, getString(R.string.txt_forgot_pw_not_set), Toast.LENGTH_SHORT).show();
		} else if (!Utilities.isNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
		} else {
			PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
			new SendMailForgotPasswordWSControl(this, this, email, EncryptUtils.decryptV1(table.checkPassword(1L)),
					EncryptUtils.decryptV1(table.checkPassword(2L)), EncryptUtils.decryptV1(table.checkPassword(3L))).execute();
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		myProgressDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		myProgressDialog.dismiss();
		Toast.makeText(this, getString(R.string.txt_mail_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, Object result) {
		myProgressDialog.dismiss();
		if (Boolean.TRUE.equals(result)) {
			Toast.makeText(this, getString(R.string.txt_mail_success), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.txt_mail_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUpdateData(BaseWSControl wsControl, WebServiceFlag flag, Object data) {

	}
}
