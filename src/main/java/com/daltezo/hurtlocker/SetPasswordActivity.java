/*
 * Runs first-time passcode setup: a four-digit code is typed twice on a keypad, and when the two
 * entries match it is saved to the password table and session, lock and splash flags are set, and
 * MainActivity is started. Unless the launching intent has MUTIL_LANGUAGE set to true, it first
 * wipes hidden media and the local tables in a background task, then shows a language wheel.
 * Keeping the stored language starts a version update call. Through the web service callbacks that
 * call leads to a partner code check or dialog and then an email settings dialog. Choosing another
 * language applies that locale and finishes with RESULT_CANCELED. Keypad input is gated by the
 * ready flag and three one-second timers, and the screen finishes with RESULT_OK when MainActivity
 * returns or back is pressed.
 */
package com.daltezo.hurtlocker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.daltezo.hurtlocker.calendar.Event;
import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.CalendarTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PrivateContactTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.SmsCallLogTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.utils.Preferences;
import com.daltezo.hurtlocker.utils.SessionManager;
import com.daltezo.hurtlocker.utils.Store3Dot0;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreIntrusionEmail;
import com.daltezo.hurtlocker.utils.StoreLanguage;
import com.daltezo.hurtlocker.utils.StoreLockScreen;
import com.daltezo.hurtlocker.utils.StorePromoteCode;
import com.daltezo.hurtlocker.utils.StoreRecoveryPassword;
import com.daltezo.hurtlocker.utils.StoreSplashScreen;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;
import com.daltezo.hurtlocker.utils.Utilities;
import com.daltezo.hurtlocker.utils.network.AddPromoteCodeWSControl;
import com.daltezo.hurtlocker.utils.network.BaseWSControl;
import com.daltezo.hurtlocker.utils.network.BaseWSControl.WebServiceFlag;
import com.daltezo.hurtlocker.utils.network.CheckPromoteCodeWSControl;
import com.daltezo.hurtlocker.utils.network.CheckPurchaseWSControl;
import com.daltezo.hurtlocker.utils.network.CreateAccountWSControl;
import com.daltezo.hurtlocker.utils.network.UpdateVersionWSControl;
import com.daltezo.hurtlocker.utils.network.WebServiceCommunicatorListener;
import com.daltezo.hurtlocker.views.CustomDialog;
import com.daltezo.hurtlocker.views.CustomDialog.OnClickNo;
import com.daltezo.hurtlocker.views.CustomDialog.OnClickOk;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the keypad and partner code buttons and as the listener for
 * each web service control it starts, telling the calls apart by WebServiceFlag.
 */
public class SetPasswordActivity extends Activity implements OnClickListener,WebServiceCommunicatorListener{


	/**
	 * Password
	 */
	private final int MAX_LENGTH = 4;
	/**
	 * Digits of the entry in progress; its length is used as the index of the next dot to fill,
	 * and it is replaced by a new buffer whenever an entry is consumed or rejected.
	 */
	private StringBuffer mPassword =  new StringBuffer();
	/**
	 * Gap in pixels after each dot except the last, read from a string resource in onCreate; it
	 * also shrinks the dot size computed in initComponents.
	 */
	private int mSizeDot = 0;
	/**
	 * First entry of the code: null while the user is on the first step, set by onOk, and the
	 * value the second entry must equal.
	 */
	private String mOldPassword;
	
	/**
	 * Static flag read after a successful partner code check to pick the dialog message; nothing
	 * in this class assigns it.
	 */
	public static boolean DEVICE_EXISTED;
	/**
	 * UI
	 */
	private View myLlBack;
	private TextView mTvTitle;
	private Dialog myDialogLanguage;
	private LinearLayout mLlPassword;
	/**
	 * Width budget for the dots; each dot is mWidthImv / 15 pixels square.
	 */
	private int mWidthImv;
	private AbstractWheel myWheelLanguage;
	private Button mBtnOkLanguage,mBtnCancelLanguage;
	/**
	 * True while a one-second timer is pending after the fourth digit; appendChar ignores digits
	 * until that timer's onFinish clears it.
	 */
	private boolean ready;
	/**
	 * myCDT rejects a mismatched second entry, myCDTCheckOk accepts a first entry, and myCDTDone
	 * saves a matching second entry, each one second after the fourth digit.
	 */
	private CountDownTimer myCDT,myCDTCheckOk,myCDTDone;
	
	/**
	 * new Language
	 */
	private boolean mIsMutilLanguage;
	/**
	 * Language index stored when the screen was built; choosing the same index again continues
	 * setup instead of restarting in a new locale.
	 */
	private int myOldLanguage;
	
	/**
	 * myProgressDialog covers the data wipe; myProgressDialogPartnerCode is reused for every web
	 * service call, and its message is changed per call.
	 */
	private ProgressDialog myProgressDialog,myProgressDialogPartnerCode;
	/**
	 * Index of the language row last chosen, starting from the stored language.
	 */
	public int mSelectedItem;
	
	private Dialog mDialogTechAccount,mDialogPartnerCode,mDialogEmailFunction;
	private EditText mEdtNameAcc,mEdtEmailAcc,mEdtPassAcc,mEdtConfirmPassAcc;
	private TextView mTvEmailIntrusion,mTvMessagePartnerCode;
	private EditText mEdtPartnerCode,mEdtEmailPassRecovery,mEdtEmailIntrusion;
	private ImageView mImvEmailIntrusion,mImvEmailPassRecovery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(setLayout());
		// Falls back to 15 only on null; a non-numeric resource value makes parseInt throw. It
		// must be set before initComponents, which uses it to size the dots.
		mSizeDot = Integer.parseInt((getString(R.string.txt_number_margin_dot)!=null)?getString(R.string.txt_number_margin_dot):"15");
		// Order matters here: initComponents binds mLlPassword, myLlBack and the dialogs that
		// addListeners and addViewPassword rely on.
		initComponents();
		addListeners();
		addViewPassword();
		// Resets the shared PasswordActivity flag that a language change sets to true just before
		// finishing.
		PasswordActivity.mIsMutilLanguage = false;
		
	}

	/**
	 * Layout given to setContentView; it must contain ll_dot, ll_left, tv_title and the keypad
	 * button ids looked up later.
	 */
	public int setLayout(){
		return R.layout.activity_set_password_new;
	}

	protected void onResume() {
		super.onResume();

	}

	/**
	 * Builds the three setup dialogs first, so their EditText and TextView fields exist before any
	 * web service callback touches them. It then creates the timers, sizes the dots, binds the
	 * views, and starts either the data wipe or the version update.
	 */
	public void initComponents(){
		initDialogPromoteCode();
		initDialogEmailFunction();
		initDialogTechAccount();
		myCDT = new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				// Mismatched confirmation: every dot and the buffer are emptied but mOldPassword
				// is kept, so only the second entry has to be retyped.
				ready = false;
				for (int i = 0; i < mLlPassword.getChildCount(); i++) {
					((ImageView)mLlPassword.getChildAt(i)).setBackgroundResource(R.drawable.ic_dot);
				}
				mPassword = new StringBuffer();
				Toast.makeText(SetPasswordActivity.this, getString(R.string.passcode_wrong_password), Toast.LENGTH_SHORT).show();
			}
		};
		
		myCDTCheckOk = new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				// Hands the first four digits to onOk, which stores them as mOldPassword; ready is
				// cleared afterwards so input resumes on the re-enter step.
				onOk();
				ready = false;
			}
		};
		
	myCDTDone = new CountDownTimer(1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			
		}

		@Override
		public void onFinish() {
			ready = false;
			PasswordTableAdapter table = PasswordTableAdapter.getInstance(SetPasswordActivity.this);
			// Saves the confirmed code under id 1; a negative result from addPassword closes the
			// screen without starting MainActivity.
			if (table.addPassword(1, mOldPassword) >= 0) {
				SessionManager.getInstance(SetPasswordActivity.this).setPassword(mOldPassword);
				PasswordTableAdapter.PASSWORD_CURRENT_ID = 1;
				PasswordTableAdapter.PASSWORD_CURRENT_TEXT = mOldPassword;
				StoreLockScreen.getInstance(SetPasswordActivity.this).setLock(true);
				StoreSplashScreen.getInstance(SetPasswordActivity.this).setStore(true);
				PasswordActivity.myIsMainActivity = false;
				// Request code 1234 is matched in onActivityResult, which closes this screen once
				// MainActivity returns.
				startActivityForResult(new Intent(SetPasswordActivity.this,MainActivity.class), 1234);
			}else {
				finish();
			}
			
		}
	};
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Example: a 1080-pixel-wide display with mSizeDot 15 gives 1080 - 225 - 100 = 755, so
		// each dot is 755 / 15 = 50 pixels.
		mWidthImv = displaymetrics.widthPixels - mSizeDot * 15 - 100;
		myOldLanguage = StoreLanguage.getInstance(this).getStore();
		
		mLlPassword = (LinearLayout) findViewById(R.id.ll_dot);
		myLlBack = findViewById(R.id.ll_left);
		mTvTitle = (TextView) findViewById(R.id.tv_title);

		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_cleaning_data));
		myProgressDialog.setCancelable(false);
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		myProgressDialogPartnerCode = new ProgressDialog(this);
		myProgressDialogPartnerCode.setMessage(getString(R.string.txt_checking_partner_code));
		myProgressDialogPartnerCode.setCancelable(false);
		myProgressDialogPartnerCode.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// Without the extra, all stored data is wiped and the language wheel follows. With it, the
		// wipe and the language choice are skipped and the version update starts at once, or the
		// retry prompt appears if there is no network.
		if (!getIntent().getBooleanExtra("MUTIL_LANGUAGE", false)) {
			new AsynDeleteAll().execute();
		}else {
			if (Utilities.isNetworkAvailable(SetPasswordActivity.this)) {
				new UpdateVersionWSControl(SetPasswordActivity.this, SetPasswordActivity.this).execute();
			}else {
				showDiaLogNetworkForUpdateVersion();
			}
		}
		String folder = Preferences.getInstance(SetPasswordActivity.this).getHideRootPath();
		String DB_PATH = folder + "/" +  "PasswordApp";
		File f = new File(DB_PATH);
		final String state = Environment.getExternalStorageState();
		// Nothing happens when the PasswordApp folder exists or storage is mounted; only when both
		// fail is the no-storage notice shown, and that notice finishes the activity.
		if (f.exists() || Environment.MEDIA_MOUNTED.equals(state)) {
			
		}else {
			showDialogNoSDcard();
		}
	}

	public void addListeners(){
		// Routes the back area and the twelve keypad buttons (ten digits, clear and erase) to
		// onClick.
		myLlBack.setOnClickListener(this);
		
		findViewById(R.id.button0).setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
		findViewById(R.id.button5).setOnClickListener(this);
		findViewById(R.id.button6).setOnClickListener(this);
		findViewById(R.id.button7).setOnClickListener(this);
		findViewById(R.id.button8).setOnClickListener(this);
		findViewById(R.id.button9).setOnClickListener(this);
		findViewById(R.id.button_clear).setOnClickListener(this);
		findViewById(R.id.button_erase).setOnClickListener(this);
	}

	/**
	 * Adds MAX_LENGTH dots; only the last gets no right margin, so the row carries no trailing
	 * gap.
	 */
	public void addViewPassword() {
		for (int i = 0; i < MAX_LENGTH; i++) {
			if(i != MAX_LENGTH - 1) {
				mLlPassword.addView(getImv(false));
			}else {
				mLlPassword.addView(getImv(true));
			}
		}
		mLlPassword.requestLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_right:
		case R.id.btn_ok:
			String folder = Preferences.getInstance(SetPasswordActivity.this).getHideRootPath();
			String DB_PATH = folder + "/" +  "PasswordApp";
			File f = new File(DB_PATH);
			final String state = Environment.getExternalStorageState();
			// onOk runs for ll_right and btn_ok only when the PasswordApp folder exists or
			// external storage is mounted; otherwise the no-storage notice closes the screen.
			if (f.exists() || Environment.MEDIA_MOUNTED.equals(state)) {
				
				onOk();
				
			}else {
				showDialogNoSDcard();
			}
			break;

		case R.id.ll_left:
			// Back from the re-enter step: hides the back area, restores the create title and
			// drops the first entry, so the next four digits count as a new first entry.
			myLlBack.setVisibility(View.INVISIBLE);
			mTvTitle.setText(getResources().getString(R.string.txt_create_password));
			mOldPassword = null;
			resetViewPassword();
			mPassword = new StringBuffer();
			break;

		case R.id.button0:
			appendChar('0');
			break;

		case R.id.button1:
			appendChar('1');
			break;

		case R.id.button2:
			appendChar('2');
			break;

		case R.id.button3:
			appendChar('3');
			break;

		case R.id.button4:
			appendChar('4');
			break;

		case R.id.button5:
			appendChar('5');
			break;

		case R.id.button6:
			appendChar('6');
			break;

		case R.id.button7:
			appendChar('7');
			break;

		case R.id.button8:
			appendChar('8');
			break;

		case R.id.button9:
			appendChar('9');
			break;

		case R.id.button_clear:
			// The clear key does not clear input; it only shows a message.
			Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_camera_password), Toast.LENGTH_SHORT).show();
			break;

		case R.id.button_erase:
			// Turns the last filled dot back to empty and drops the last digit; with an empty
			// buffer it does nothing. Unlike appendChar, it does not check ready.
			if (mPassword.length() > 0) {
				((ImageView)mLlPassword.getChildAt(mPassword.length() - 1)).setBackgroundResource(R.drawable.ic_dot);
				mPassword.delete(mPassword.length() - 1, mPassword.length());
				mLlPassword.requestLayout();
			}
			break;
		// Partner code dialog buttons arrive here because getViewPW registers this activity as
		// their listener.
		case R.id.btn_ok_partner_code:
			checkPartnerCode();
			break;
		case R.id.btn_skip_partner_code:
			// Skipping the partner code goes straight to the email settings dialog.
			mDialogPartnerCode.dismiss();
			mDialogEmailFunction.show();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Called by appendChar when a confirmation reaches four digits; on either branch ready blocks
	 * input until the chosen timer finishes one second later.
	 */
	public void checkPassword() {
		String text = mPassword.toString();
			if (text.equals(mOldPassword)) {
				ready = true;
				myCDTDone.start();
			} else {
				ready = true;
				myCDT.start();
			}
	}

	/**
	 * Consumes the current buffer. With no first entry yet, the digits become mOldPassword and the
	 * screen switches to re-enter mode. Otherwise a matching entry is saved and MainActivity is
	 * started, and a mismatch is dropped with no message.
	 */
	private void onOk() {
		String text = mPassword.toString();

		// The buffer is replaced before branching, so every path leaves an empty entry behind.
		mPassword = new StringBuffer();
		if (mOldPassword == null) {
			mOldPassword = text;
			mTvTitle.setText(getString(R.string.txt_reenter_password));
			myLlBack.setVisibility(View.VISIBLE);
			// Only the dots need resetting here; the buffer was already replaced above.
			resetViewPassword();
		} else {
			if (text.equals(mOldPassword)) {
				PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
				// A result of 0 or more counts as saved; on failure the screen finishes without
				// calling setResult.
				if (table.addPassword(1, mOldPassword) >= 0) {
					SessionManager.getInstance(this).setPassword(mOldPassword);
					PasswordTableAdapter.PASSWORD_CURRENT_ID = 1;
					PasswordTableAdapter.PASSWORD_CURRENT_TEXT = mOldPassword;
					StoreLockScreen.getInstance(this).setLock(true);
					StoreSplashScreen.getInstance(this).setStore(true);
					PasswordActivity.myIsMainActivity = false;
					startActivityForResult(new Intent(this,MainActivity.class), 1234);
				}else {
					finish();
				}
				
			} 
		}
	}

	/**
	 * Shows every dot as empty without touching mPassword.
	 */
	public void resetViewPassword() {
		for (int i = 0; i < mLlPassword.getChildCount(); i++) {
			((ImageView)mLlPassword.getChildAt(i)).setBackgroundResource(R.drawable.ic_dot);
		}
	}
	
	/**
	 * Adds a digit while input is open and fills its dot. The fourth digit starts myCDTCheckOk for
	 * a first entry or calls checkPassword for a confirmation. Example: keys 1, 2, 3, 4 on the
	 * first step fill dots 0 to 3, and one second later onOk stores 1234.
	 */
	private void appendChar(char c) {
		// Digits pressed while a timer is pending are dropped, not queued.
		if (!ready) {
			mPassword.append(String.valueOf(c));
			if (mPassword.toString().length() == MAX_LENGTH) {
				if (mOldPassword != null) {
					((ImageView)mLlPassword.getChildAt(mPassword.length() - 1)).setBackgroundResource(R.drawable.ic_dot_selected);
					checkPassword();
				}else {
					((ImageView)mLlPassword.getChildAt(mPassword.length() - 1)).setBackgroundResource(R.drawable.ic_dot_selected);
					ready = true;
					myCDTCheckOk.start();
				}
			}else if(mPassword.toString().length() < MAX_LENGTH){
				((ImageView)mLlPassword.getChildAt(mPassword.length() - 1)).setBackgroundResource(R.drawable.ic_dot_selected);
			}
		}	
	}

	/**
	 * Creates one square dot mWidthImv / 15 pixels wide; isLast drops the mSizeDot right margin.
	 */
	public ImageView getImv(boolean isLast){
		ImageView imv = new ImageView(this);
		imv.setBackgroundResource(R.drawable.ic_dot);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidthImv/15,mWidthImv/15);
		if(isLast) {
			lp.setMargins(0, 0, 0, 0);
		}else {
			lp.setMargins(0, 0, mSizeDot, 0);
		}
		imv.setLayoutParams(lp);

		return imv;
	}
	@Override
	public void onBackPressed() {
		// Back reports RESULT_OK to the caller at either entry step.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the MainActivity launch uses 1234; its return closes this screen with RESULT_OK.
		if (requestCode == 1234) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Recursively deletes files under path but keeps any file named Images or Videos;
	 * subdirectories are emptied the same way but not removed themselves. It returns true in every
	 * case, including a missing path, a null listing or failed deletes.
	 */
	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					if (!files[i].getName().equals("Images") && !files[i].getName().equals("Videos")) {
						files[i].delete();	
					}
				}
			}
		}
		return true;
	}

	/**
	 * AlertDialog form of the language picker; it shares the index-to-locale table and the
	 * same-or-different outcome with the wheel's Save button.
	 */
	public void showDialogLanguage(){
		StoreLanguage store = StoreLanguage.getInstance(this);
		mSelectedItem = store.getStore();

		final CharSequence[] choice = getResources().getStringArray(R.array.arr_language);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.txt_setting_language));
		// mSelectedItem follows the radio choice and is read only when OK is pressed.
		alert.setSingleChoiceItems(choice, mSelectedItem, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSelectedItem = which;
			}
		});
		alert.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strLocale;
				// Maps the array index to the string passed to Locale; indexes outside 0 to 20
				// fall to the default branch.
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
				// The same language as at creation continues setup with the version update, or the
				// offline prompt. A different one is applied to the application and base
				// resources, then stored; PasswordActivity.mIsMutilLanguage is set and the screen
				// finishes with RESULT_CANCELED.
				if (mSelectedItem == myOldLanguage) {
					PasswordActivity.myIsMainActivity = false;
					if (Utilities.isNetworkAvailable(SetPasswordActivity.this)) {
						new UpdateVersionWSControl(SetPasswordActivity.this, SetPasswordActivity.this).execute();
					}else {
						showDiaLogNetworkForUpdateVersion();
					}
				}else {
					Locale l = new Locale(strLocale);
					Locale.setDefault(l);
					Configuration config = new Configuration();
					config.locale = l;
					getApplicationContext().getResources().updateConfiguration(config, null);
					getBaseContext().getResources().updateConfiguration(config, null);

					StoreLanguage store = StoreLanguage.getInstance(SetPasswordActivity.this);
					store.setStore(mSelectedItem);
					PasswordActivity.mIsMutilLanguage = true;
					setResult(RESULT_CANCELED);
					finish(); 
				}
			}
		});

		// Not cancelable, so the dialog closes only through OK.
		alert.setCancelable(false);

		alert.show();
	}


	public void showDialogLanguageWheel(){
		// The dialog gets shown from inside getViewLanguage, so the centered, full-width, no-dim
		// window attributes below are applied after it is already visible.
		myDialogLanguage = new Dialog(this);
		myDialogLanguage.requestWindowFeature(myDialogLanguage.getWindow().FEATURE_NO_TITLE);
		myDialogLanguage.setContentView(getViewLanguage());
		final Window window = myDialogLanguage.getWindow();

		myDialogLanguage.setCancelable(false);

		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = LayoutParams.MATCH_PARENT;

		// Clears the dim flag so the screen behind the dialog is not darkened.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		myDialogLanguage.getWindow().setAttributes(wlp);
	}

	/**
	 * Inflates the wheel, fills it from arr_language positioned at the stored language, wires the
	 * Save button, and shows myDialogLanguage. That field must already be assigned when this runs.
	 */
	public View getViewLanguage(){
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.view_language_dialog, null);

		myWheelLanguage = (AbstractWheel)view.findViewById(R.id.wheel);
		StoreLanguage store = StoreLanguage.getInstance(this);
		mSelectedItem = store.getStore();

		String[] choice = getResources().getStringArray(R.array.arr_language);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, choice);
		myWheelLanguage.setViewAdapter(adapter);
		myWheelLanguage.setAllItemsVisible(true);
		// Cyclic: scrolling past the last language wraps to the first.
		myWheelLanguage.setCyclic(true);
		myWheelLanguage.setCurrentItem(mSelectedItem);

		mBtnOkLanguage = (Button)view.findViewById(R.id.btn_ok_language);
		mBtnOkLanguage.setText(getString(R.string.txt_ok));
		mBtnCancelLanguage = (Button)view.findViewById(R.id.btn_cancel_language);

		mBtnOkLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissed before the wheel is read, so neither outcome below leaves the language
				// dialog open.
				myDialogLanguage.dismiss();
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
				// Example: stored language 0 with the wheel left at 0 continues with the version
				// update; with the wheel at 1 the locale becomes fr, index 1 is stored and the
				// screen finishes.
				if (mSelectedItem == myOldLanguage) {
					PasswordActivity.myIsMainActivity = false;
					if (Utilities.isNetworkAvailable(SetPasswordActivity.this)) {
						new UpdateVersionWSControl(SetPasswordActivity.this, SetPasswordActivity.this).execute();
					}else {
						showDiaLogNetworkForUpdateVersion();
					}
				}else {
					Locale l = new Locale(strLocale);
					Locale.setDefault(l);
					Configuration config = new Configuration();
					config.locale = l;
					getApplicationContext().getResources().updateConfiguration(config, null);
					getBaseContext().getResources().updateConfiguration(config, null);

					StoreLanguage store = StoreLanguage.getInstance(SetPasswordActivity.this);
					store.setStore(mSelectedItem);
					PasswordActivity.mIsMutilLanguage = true;
					setResult(RESULT_CANCELED);
					finish(); 
				}

			}
		});

		// With Cancel hidden and the dialog not cancelable, a language must be saved to leave it.
		mBtnCancelLanguage.setVisibility(View.GONE);

		mBtnOkLanguage.setText(getString(R.string.txt_save));

		myDialogLanguage.setCancelable(false);
		// A failure to show the dialog is swallowed.
		try {
			myDialogLanguage.show();
		}catch (Exception e) {
		}

		return view;
	}

	/**
	 * Wipes hidden media and each local table on a worker thread, between a non-cancelable
	 * progress dialog and the language wheel.
	 */
	public class AsynDeleteAll extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Preferences pref = Preferences.getInstance(SetPasswordActivity.this);
				VideosTableAdapter videoTable = VideosTableAdapter.getInstance(SetPasswordActivity.this);
				// Each table is cleared before its folder is deleted; deleteDirectory keeps files
				// named Images or Videos.
				videoTable.clear();
				String videoPath = pref.getHideVideoRootPath();
				deleteDirectory(new File(videoPath));
				PhotosTableAdapter imageTable = PhotosTableAdapter.getInstance(SetPasswordActivity.this);
				imageTable.clear();
				String imagePath = pref.getHideImageRootPath();
				deleteDirectory(new File(imagePath));
				SmsCallLogTableAdapter.getInstance(SetPasswordActivity.this).clear();
				PrivateContactTableAdapter.getInstance(SetPasswordActivity.this).clear();
				AppLockTableAdapter.getInstance(SetPasswordActivity.this.getApplicationContext()).clear();
				PasswordTableAdapter.getInstance(SetPasswordActivity.this).clear();
				IntrusionDetectionTableAdapter.getInstance(SetPasswordActivity.this).clear();
				CalendarTableAdapter calAdapter = CalendarTableAdapter.getInstance(SetPasswordActivity.this);
				// Scheduled alerts are cancelled by event id before the calendar table is cleared,
				// because the ids are read from its rows.
				List<Event> events = calAdapter.getAll();
				for (Event event : events) {
					int eventId = (int)event.getId();
					CalendarTableAdapter.cancelAlert(SetPasswordActivity.this, eventId);
				}
				calAdapter.clear();

			} catch (Exception e) {
				// Any exception skips the remaining clears and runs updateAlarm instead, still on
				// the worker thread.
				updateAlarm(SetPasswordActivity.this);
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show and dismiss failures are swallowed so the wipe and the wheel still go ahead.
			try {
				myProgressDialog.show();
			}catch (Exception e) {
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				myProgressDialog.dismiss();
			}catch (Exception e) {
			}
			// The language wheel appears only after the wipe has finished.
			showDialogLanguageWheel();
		}
	}
	/**
	 * Sets reminder alarms from the remaining purchase time, once only. It acts when remainTime is
	 * not negative, the premium code is not 300 and the Store3Dot0 flag is still false, and it
	 * sets that flag before scheduling.
	 */
	public void updateAlarm(Context cxt) {
		PurchaseTableAdapter table = PurchaseTableAdapter.getInstance(SetPasswordActivity.this);
		long remainTime = table.getPurchaseRemain();
		int code = table.getCodePremium();
		if (remainTime >= 0){
			
			if (code != 300) {
				if (Store3Dot0.getInstance(SetPasswordActivity.this).getStore() == false) {
					Store3Dot0.getInstance(SetPasswordActivity.this).setStore(true);
					// Whole days left plus one. Example: 20 days left gives 21, so alarm 444 fires
					// in 21 - 7 = 14 days and alarm 555 in 21 - 13 = 8 days; 5 days left gives 6
					// and sets no alarm.
					int date = (int) (remainTime /24 / 3600 /1000) + 1;
					if (date > 7) {
						int remainDate = date - 7;
						createAlarm(cxt, 444, remainDate);
						if (date > 13) {
							remainDate = date - 13;
							createAlarm(cxt, 555, remainDate);
						}
					}
				}
			}
		}
	}

	/**
	 * Schedules an RTC_WAKEUP broadcast to AlarmPremiumBroadcast at 10:00:00 local time,
	 * remainDate days from today. alarmID serves as both the ALARM_ID extra and the PendingIntent
	 * request code, so each id maps to one alarm.
	 */
	public void createAlarm(Context cxt,int alarmID, int remainDate) {
		Intent intent = new Intent(cxt, AlarmPremiumBroadcast.class);
		intent.putExtra("ALARM_ID", alarmID);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this tests for an
		// existing alarm with this id without creating one.
		boolean alarmUp = (PendingIntent.getBroadcast(cxt, alarmID, intent, PendingIntent.FLAG_NO_CREATE) != null);
		if(!alarmUp) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, remainDate);
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);
			AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), pendingIntent);
		}else {
			// An existing alarm is cancelled and its PendingIntent invalidated, then rebuilt and
			// set for the new time, so a repeat call reschedules instead of adding a second alarm.
			AlarmManager alarmManager = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pendingCancel = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);
			alarmManager.cancel(pendingCancel);
			pendingCancel.cancel();
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, remainDate);
			cal.set(Calendar.HOUR_OF_DAY, 10);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt, alarmID, intent, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), pendingIntent);
		}
	}	


	public void showDialogNoSDcard(){
		// Single-button notice; both OK and cancel finish the screen with RESULT_OK.
		final CustomDialog myDialog = new CustomDialog(this, getString(R.string.app_name), getString(R.string.txt_not_sdcard));
		myDialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		myDialog.show();
		// Button text and hiding the second button are applied after show.
		myDialog.setTextBtn1(getString(R.string.txt_ok));
		myDialog.goneBtn2();
		myDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

	}

	/**initDialogPromoteCode**/
	public void initDialogPromoteCode(){
		// Built once at startup: untitled, centered, full width, not dimming and not cancelable.
		// Web service callbacks or the offline Skip show it later.
		mDialogPartnerCode = new Dialog(this);
		mDialogPartnerCode.requestWindowFeature(mDialogPartnerCode.getWindow().FEATURE_NO_TITLE);
		mDialogPartnerCode.setContentView(getViewPW());
		final Window window = mDialogPartnerCode.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = LayoutParams.MATCH_PARENT;

		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		mDialogPartnerCode.getWindow().setAttributes(wlp);
		mDialogPartnerCode.setCancelable(false);
	}
	/**
	 * Binds the code field and message view; both buttons go to this activity's onClick.
	 */
	public View getViewPW(){
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.view_promode_code_dialog, null);

		mEdtPartnerCode = (EditText)view.findViewById(R.id.edt_partner_code);
		mTvMessagePartnerCode = (TextView)view.findViewById(R.id.tv_message);
		Button button1 = (Button)view.findViewById(R.id.btn_ok_partner_code);
		button1.setOnClickListener(this);
		Button button2 = (Button)view.findViewById(R.id.btn_skip_partner_code);
		button2.setOnClickListener(this);

		return view;
	}

	/**
	 * Rejects a blank code with a message and requires a network, then submits the trimmed code;
	 * the outcome arrives in onConnectionDone under ADD_PROMOTECODE.
	 */
	public void checkPartnerCode(){
		if (mEdtPartnerCode.getText().toString().trim().length() == 0) {
			Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_input_partner_code), Toast.LENGTH_SHORT).show();
		}else {
			if (Utilities.isNetworkAvailable(SetPasswordActivity.this)) {
				AddPromoteCodeWSControl addPromoteCodeWSControl = new AddPromoteCodeWSControl(SetPasswordActivity.this, SetPasswordActivity.this, mEdtPartnerCode.getText().toString().trim());
				addPromoteCodeWSControl.execute();
			}else {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
			}
		}
	}


	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		// A null email makes pattern.matcher throw NullPointerException; the callers pass trimmed
		// field text.
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}


	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag flag) {
		// Shows the shared progress dialog with a message per call type; other flags show nothing.
		if (flag == WebServiceFlag.CHECK_PROMOTECODE) {
			myProgressDialogPartnerCode.setMessage(getString(R.string.txt_checking_partner_code));
			myProgressDialogPartnerCode.show();
		}else if (flag == WebServiceFlag.ADD_PROMOTECODE) {
			myProgressDialogPartnerCode.setMessage(getString(R.string.txt_progressing));
			myProgressDialogPartnerCode.show();
		}else if (flag == WebServiceFlag.UPDATE_VERSION) {
			myProgressDialogPartnerCode.setMessage(getString(R.string.txt_updating_version));
			myProgressDialogPartnerCode.show();
		}else if (flag == WebServiceFlag.CREATE_ACCOUNT) {
			myProgressDialogPartnerCode.setMessage(getString(R.string.txt_progressing));
			myProgressDialogPartnerCode.show();
		}
	}


	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag flag, String error) {
		// Every failed call shows the generic error first, then the flag-specific branch decides
		// how setup continues.
		Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_error), Toast.LENGTH_SHORT).show();
		if (flag == WebServiceFlag.CHECK_PROMOTECODE) {
			myProgressDialogPartnerCode.dismiss();
			PurchaseTableAdapter table = PurchaseTableAdapter.getInstance(SetPasswordActivity.this);
			int code = table.getCodePremium();
			long remainTime = table.getPurchaseRemain();
			// The message variant depends on premium code 200 and a remaining time above
			// 1123200000; the partner code dialog is shown either way so setup can continue.
			if ((code == 200) && (remainTime > 1123200000)) {
				mTvMessagePartnerCode.setText(getString(R.string.txt_full_please_enter_promode_code));
			}else {
				mTvMessagePartnerCode.setText(getString(R.string.txt_please_enter_promode_code));
			}
			mDialogPartnerCode.show();
		}else if (flag == WebServiceFlag.ADD_PROMOTECODE) {
			myProgressDialogPartnerCode.dismiss();
		}else if (flag == WebServiceFlag.UPDATE_VERSION) {
			// A failed version update does not block setup; it moves on to the email settings
			// dialog.
			myProgressDialogPartnerCode.dismiss();
			mDialogEmailFunction.show();
		}else if (flag == WebServiceFlag.CREATE_ACCOUNT) {
			myProgressDialogPartnerCode.dismiss();
		}
	}


	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag flag, Object result) {
		if (flag == WebServiceFlag.CHECK_PROMOTECODE) {
			myProgressDialogPartnerCode.dismiss();
			PurchaseTableAdapter table = PurchaseTableAdapter.getInstance(SetPasswordActivity.this);
			int code = table.getCodePremium();
			// The message is picked before parsing, for the case where the partner code dialog
			// ends up shown.
			if (table.getPurchaseRemain() == 1123200000 || DEVICE_EXISTED) {
				mTvMessagePartnerCode.setText(getString(R.string.txt_full_please_enter_promode_code));
			}else {
				mTvMessagePartnerCode.setText(getString(R.string.txt_please_enter_promode_code));
			} 

			try {
				// The result is parsed as a JSON string. A partner_code that is neither absent nor
				// the text null is stored and setup moves to email settings; otherwise the partner
				// code dialog is shown.
				JSONObject object = new JSONObject((String) result);
				if (object.has("partner_code")) {
					// Example: a partner_code of ABC is stored, while " null " trims and
					// upper-cases to NULL and counts as no code.
					if (object.getString("partner_code") != null && !object.getString("partner_code").trim().toUpperCase().equals("NULL")) {
						StorePromoteCode.getInstance(SetPasswordActivity.this).setStore(object.getString("partner_code"));
						mDialogEmailFunction.show();
					}else {
						mDialogPartnerCode.show();
					}
				}else {
					mDialogPartnerCode.show();
				}
			} catch (JSONException e) {
				// A parse failure only logs, and no dialog follows the closed progress dialog.
				e.printStackTrace();
			}
		}else if (flag == WebServiceFlag.ADD_PROMOTECODE) {
			myProgressDialogPartnerCode.dismiss();
			// The result is a Long code: -1 means a general error and -2 a wrong code. Any other
			// value closes the partner dialog and opens email settings. A null result only closes
			// the progress dialog.
			if (result != null) {
				if ((Long)result == - 1) {
					Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_error), Toast.LENGTH_SHORT).show();
				}else if ((Long)result == - 2) {
					Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_partner_code_incorrect), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_partnercode_success), Toast.LENGTH_SHORT).show();
					mDialogPartnerCode.dismiss();
					mDialogEmailFunction.show();
				}
			}
		}else if (flag == WebServiceFlag.UPDATE_VERSION) {
			myProgressDialogPartnerCode.dismiss();
			// A result other than -1, with a customer program id set, leads to the partner code
			// check unless a code is already stored; every other path opens email settings.
			if ((Long)result != -1) {
				if (StoreHL3Dot1.getInstance(SetPasswordActivity.this).getCustomerProgramId() != -1) {
					if (StorePromoteCode.getInstance(SetPasswordActivity.this).getStore().length() > 0) {
						mDialogEmailFunction.show();
					}else {
						CheckPromoteCodeWSControl checkControl = new CheckPromoteCodeWSControl(SetPasswordActivity.this, SetPasswordActivity.this);
						checkControl.execute();
					}
				}else {
					mDialogEmailFunction.show();
				}
				
			}else {
				mDialogEmailFunction.show();
			}
		}else if (flag == WebServiceFlag.CREATE_ACCOUNT) {
			myProgressDialogPartnerCode.dismiss();
			// Account codes: -1 is an error, and -2 and -3 show the same validation message. Other
			// values close the account dialog and continue as after a successful version update.
			if ((Long)result == -1) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_error), Toast.LENGTH_SHORT).show();
			}else if ((Long)result == -2) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_email_pass_not_validate), Toast.LENGTH_SHORT).show();
			}else if ((Long)result == -3) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_email_pass_not_validate), Toast.LENGTH_SHORT).show();
			}else {
				mDialogTechAccount.dismiss();
				if (StorePromoteCode.getInstance(SetPasswordActivity.this).getStore().length() > 0) {
					mDialogEmailFunction.show();
				}else {
					CheckPromoteCodeWSControl checkControl = new CheckPromoteCodeWSControl(SetPasswordActivity.this, SetPasswordActivity.this);
					checkControl.execute();
				}
			}
		}
	}


	/**
	 * Progress updates are ignored.
	 */
	@Override
	public void onUpdateData(BaseWSControl wsControl, WebServiceFlag flag,
			Object data) {
		
	}

	/**
	 * Starts a purchase check only when online, with a listener that ignores all four callbacks,
	 * so nothing here reacts to its result.
	 */
	public void checkPurchase(){
		if (Utilities.isNetworkAvailable(this)) {
			CheckPurchaseWSControl control = new CheckPurchaseWSControl(this, new WebServiceCommunicatorListener() {
				
				@Override
				public void onUpdateData(BaseWSControl wsControl, WebServiceFlag flag, Object data) {
					
				}
				
				@Override
				public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
					
				}
				
				@Override
				public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
					
				}
				
				@Override
				public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, Object result) {
					
				}
			});
			control.execute();
		}
	}
	
	//show dialog when no network
	public void showDiaLogNetwork(){
		// Offline prompt for the partner code check. Try again tests the network and either opens
		// a fresh copy of this prompt or starts the check. Skip shows the partner code dialog with
		// its message chosen as in onConnectionError.
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.app_name), getString(R.string.txt_please_connect_to_network));
		dialog.setOnClickOk(new OnClickOk() {
			
			@Override
			public void Click() {
				if (!Utilities.isNetworkAvailable(SetPasswordActivity.this)) {
					showDiaLogNetwork();
				}else {
					CheckPromoteCodeWSControl checkControl = new CheckPromoteCodeWSControl(SetPasswordActivity.this, SetPasswordActivity.this);
					checkControl.execute();
				}
				
			}
		});
		dialog.setOnClickNo(new OnClickNo() {
			
			@Override
			public void Click() {
				PurchaseTableAdapter table = PurchaseTableAdapter.getInstance(SetPasswordActivity.this);
				int code = table.getCodePremium();
				long remainTime = table.getPurchaseRemain();
				if ((code == 200) && (remainTime > 1123200000)) {
					mTvMessagePartnerCode.setText(getString(R.string.txt_full_please_enter_promode_code));
				}else {
					mTvMessagePartnerCode.setText(getString(R.string.txt_please_enter_promode_code));
				}
				mDialogPartnerCode.show();
			}
		});
		dialog.show();
		// Cancelable is turned off and the button texts are set after show, so only the two
		// buttons close it.
		dialog.setCancelable(false);
		dialog.setTextBtn(getString(R.string.txt_try_again), getString(R.string.txt_skip));
	}
	
	//show dialog when no network
	public void showDiaLogNetworkForUpdateVersion(){
		// Offline prompt for the version update. Try again repeats the network test and either
		// reopens this prompt or starts the update. Skip goes to email settings.
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.app_name), getString(R.string.txt_please_connect_to_network));
		dialog.setOnClickOk(new OnClickOk() {
			
			@Override
			public void Click() {
				if (!Utilities.isNetworkAvailable(SetPasswordActivity.this)) {
					showDiaLogNetworkForUpdateVersion();
				}else {
					new UpdateVersionWSControl(SetPasswordActivity.this, SetPasswordActivity.this).execute();
				}
				
			}
		});
		dialog.setOnClickNo(new OnClickNo() {
			
			@Override
			public void Click() {
				mDialogEmailFunction.show();
			}
		});
		dialog.show();
		dialog.setCancelable(false);
		dialog.setTextBtn(getString(R.string.txt_try_again), getString(R.string.txt_skip));
	}
	
		/**initDialogTechAccount**/
		public void initDialogTechAccount(){
			// Same window setup as the other dialogs; it is dismissed after a successful
			// CREATE_ACCOUNT or by Skip.
			mDialogTechAccount = new Dialog(this);
			mDialogTechAccount.requestWindowFeature(mDialogTechAccount.getWindow().FEATURE_NO_TITLE);
			mDialogTechAccount.setContentView(getViewTechAccount());
			final Window window = mDialogTechAccount.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER;
			wlp.width = LayoutParams.MATCH_PARENT;

			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);

			mDialogTechAccount.getWindow().setAttributes(wlp);
			mDialogTechAccount.setCancelable(false);
		}
		public View getViewTechAccount(){
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.view_tech_account_dialog, null);

			mEdtNameAcc = (EditText)view.findViewById(R.id.edt_name);
			mEdtEmailAcc = (EditText)view.findViewById(R.id.edt_email);
			mEdtPassAcc = (EditText)view.findViewById(R.id.edt_password);
			mEdtConfirmPassAcc = (EditText)view.findViewById(R.id.edt_confirm_pass);
			
			Button button1 = (Button)view.findViewById(R.id.btn_ok_tech_account);
			button1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Fields are validated trimmed, but the name, email and password are sent
					// untrimmed. Offline, the partner code network prompt is shown instead.
					if (checkAccount()) {
						if (Utilities.isNetworkAvailable(SetPasswordActivity.this)) {
							CreateAccountWSControl createAccountWSControl = new CreateAccountWSControl(SetPasswordActivity.this, SetPasswordActivity.this,mEdtNameAcc.getText().toString(),mEdtEmailAcc.getText().toString(),mEdtPassAcc.getText().toString());
							createAccountWSControl.execute();
						}else {
							showDiaLogNetwork();
						}
					}
				}	
			});
			Button button2 = (Button)view.findViewById(R.id.btn_skip_tech_account);
			button2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Skipping account creation goes straight to email settings.
					mDialogTechAccount.dismiss();
					mDialogEmailFunction.show();
				}	
			});

			return view;
		}
		
		/**
		 * Checks in a fixed order and stops at the first failure, showing its message. The order
		 * is name, email, email format, password, confirmation, and finally that both passwords
		 * match after trimming.
		 */
		public boolean checkAccount(){
			boolean isValid = false;
			if (mEdtNameAcc.getText().toString().trim().length() == 0) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_input_name), Toast.LENGTH_SHORT).show();
			}else if (mEdtEmailAcc.getText().toString().trim().length() == 0) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_input_email), Toast.LENGTH_SHORT).show();
			}else if (!isEmailValid(mEdtEmailAcc.getText().toString().trim())) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_invalid_email_address), Toast.LENGTH_SHORT).show();
			}else if (mEdtPassAcc.getText().toString().trim().length() == 0) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_input_password), Toast.LENGTH_SHORT).show();
			}else if (mEdtConfirmPassAcc.getText().toString().trim().length() == 0) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_confirm_pass_not_blank), Toast.LENGTH_SHORT).show();
			}else if (!mEdtConfirmPassAcc.getText().toString().trim().equals(mEdtPassAcc.getText().toString().trim())) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_re_password_match), Toast.LENGTH_SHORT).show();
			}else {
				isValid = true;
			}
			
			
			return isValid;
		}
		
		/**initDialogEmailFunction**/
		public void initDialogEmailFunction(){
			// Builds the email settings dialog, which several setup paths end in; Skip and a valid
			// OK close it.
			mDialogEmailFunction = new Dialog(this);
			mDialogEmailFunction.requestWindowFeature(mDialogEmailFunction.getWindow().FEATURE_NO_TITLE);
			mDialogEmailFunction.setContentView(getViewEmailFunction());
			final Window window = mDialogEmailFunction.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER;
			wlp.width = LayoutParams.MATCH_PARENT;

			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);

			mDialogEmailFunction.getWindow().setAttributes(wlp);
			mDialogEmailFunction.setCancelable(false);
		}
		public View getViewEmailFunction(){
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.view_email_function_dialog, null);
		
			mEdtEmailPassRecovery = (EditText)view.findViewById(R.id.edt_email_password_recovery);
			mEdtEmailIntrusion = (EditText)view.findViewById(R.id.edt_email_intrusion);
			mImvEmailPassRecovery = (ImageView)view.findViewById(R.id.img_switch_email_pass_recovery);
			mImvEmailIntrusion = (ImageView)view.findViewById(R.id.img_switch_email_intrustion);
			mTvEmailIntrusion = (TextView)view.findViewById(R.id.tv_switch_email_intrustion);
			// The intrusion switch starts unselected, so its label starts on the off text.
			mTvEmailIntrusion.setText(getStringOff());
			Button button1 = (Button)view.findViewById(R.id.btn_ok);
			button1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only valid input closes the dialog and saves the intrusion email, the
					// intrusion switch state and the recovery email; Skip closes it without saving
					// anything.
					if (checkEmailFunction()) {
						mDialogEmailFunction.dismiss();
						StoreIntrusionEmail.getInstance(SetPasswordActivity.this).setEmail(mEdtEmailIntrusion.getText().toString().trim());
						StoreSwitchEmail.getInstance(SetPasswordActivity.this).setIntrusion(mImvEmailIntrusion.isSelected());
						StoreRecoveryPassword.getInstance(SetPasswordActivity.this).setEmail(mEdtEmailPassRecovery.getText().toString().trim());
					}
					
				}	
			});
			Button button2 = (Button)view.findViewById(R.id.btn_skip);
			button2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mDialogEmailFunction.dismiss();
				}	
			});
			
			mImvEmailIntrusion.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the intrusion switch and keeps its label in step through getStringOn
					// and getStringOff.
					if (mImvEmailIntrusion.isSelected()) {
						mImvEmailIntrusion.setSelected(false);
						mTvEmailIntrusion.setText(getStringOff());
					}else {
						mImvEmailIntrusion.setSelected(true);
						mTvEmailIntrusion.setText(getStringOn());
					}
				}
			});
			
			mImvEmailPassRecovery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles only the selected state; this switch updates no label and no store.
					if (mImvEmailPassRecovery.isSelected()) {
						mImvEmailPassRecovery.setSelected(false);
					}else {
						mImvEmailPassRecovery.setSelected(true);
					}
				}
			});
			
			return view;
		}
		
		/**
		 * Requires both addresses, recovery first. Each must be non-blank and pass isEmailValid,
		 * and the first failure shows its message and returns false.
		 */
		public boolean checkEmailFunction(){
			boolean isValid = false;
			if (mEdtEmailPassRecovery.getText().toString().trim().length() == 0) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_input_email_pass_recovery), Toast.LENGTH_SHORT).show();
			}else if (!isEmailValid(mEdtEmailPassRecovery.getText().toString().trim())) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_invalid_email_address), Toast.LENGTH_SHORT).show();
			}else if (mEdtEmailIntrusion.getText().toString().trim().length() == 0) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_input_email_intrusion_detection), Toast.LENGTH_SHORT).show();
			}else if (!isEmailValid(mEdtEmailIntrusion.getText().toString().trim())) {
				Toast.makeText(SetPasswordActivity.this, getString(R.string.txt_invalid_email_address), Toast.LENGTH_SHORT).show();
			}
			else {
				isValid = true;
			}
			
			
			return isValid;
		}
		
		public String getStringOn() {
			// The on and off labels are entries 0 and 1 of arr_catch_contact, so the array needs
			// at least two entries.
			return getResources().getStringArray(R.array.arr_catch_contact)[0];
		}

		public String getStringOff() {
			return getResources().getStringArray(R.array.arr_catch_contact)[1];
		}
}
