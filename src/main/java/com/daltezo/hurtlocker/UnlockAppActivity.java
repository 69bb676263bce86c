package com.daltezo.hurtlocker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.applocker.IntrusionRecorder;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.utils.StorePackageName;

/**
 * The lock screen put over a locked app by ActivityStartingHandler (extras "locked package name"
 * and "locked activity name"). A 4-digit passcode keypad like SetPasswordActivity's: the right
 * passcode closes it and shows the app; a wrong one is refused and recorded as an intrusion. Back
 * goes to the home screen, since the app is already on the allowed list.
 */
public class UnlockAppActivity extends Activity implements OnClickListener {

	private final int MAX_LENGTH = 4;
	private StringBuffer mPassword = new StringBuffer();
	private LinearLayout mLlPassword;
	private TextView mTvTitle;
	private ImageView mImvIcon;
	private String myAppName;
	private IntrusionRecorder myRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unlock_app);
		myRecorder = new IntrusionRecorder(this);
		initComponents();
		addListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initComponents();
	}

	public void initComponents() {
		mLlPassword = (LinearLayout) findViewById(R.id.ll_dot);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mImvIcon = (ImageView) findViewById(R.id.imv_app_icon);

		String packageName = getIntent().getStringExtra("locked package name");
		if (packageName == null) {
			packageName = StorePackageName.getInstance(this).getStore();
		}
		myAppName = packageName;
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			myAppName = info.loadLabel(pm).toString();
			mImvIcon.setImageDrawable(info.loadIcon(pm));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTvTitle.setText(getString(R.string.txt_enter_password_to_unlock, myAppName));

		mPassword = new StringBuffer();
		mLlPassword.removeAllViews();
		for (int i = 0; i < MAX_LENGTH; i++) {
			ImageView imv = new ImageView(this);
			imv.setImageResource(R.drawable.bg_unlock_dot);
			imv.setPadding(12, 0, 12, 0);
			mLlPassword.addView(imv);
		}
	}

	public void addListeners() {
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_clear) {
			mPassword = new StringBuffer();
		} else if (id == R.id.button_erase) {
			if (mPassword.length() > 0) {
				mPassword.delete(mPassword.length() - 1, mPassword.length());
			}
		} else {
			mPassword.append(((TextView) v).getText());
			if (mPassword.length() == MAX_LENGTH) {
				checkPassword();
			}
		}
		resetViewPassword();
	}

	private void checkPassword() {
		String text = mPassword.toString();
		mPassword = new StringBuffer();
		if (PasswordTableAdapter.getInstance(this).checkPassword(text) != -1) {
			myRecorder.onLoginSuccess(text, myAppName);
			finish();
		} else {
			Toast.makeText(this, getString(R.string.txt_wrong_passcode_intrusion), Toast.LENGTH_SHORT).show();
			myRecorder.onLoginFail(text, myAppName);
		}
	}

	public void resetViewPassword() {
		for (int i = 0; i < mLlPassword.getChildCount(); i++) {
			mLlPassword.getChildAt(i).setSelected(i < mPassword.length());
		}
	}

	@Override
	public void onBackPressed() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		finish();
	}
}
