package com.daltezo.hurtlocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.utils.EncryptUtils;

/**
 * Sets passcode 1, 2 or 3 (extra TYPE) as a pattern: the dots of a 3x3 grid, numbered 1 to 9, are
 * joined one after another and the pattern is kept as the sequence of their numbers, stored like a
 * typed passcode (so the keypad takes it too). The rules are the text ones of ResetPasswordActivity:
 * the current pattern first when the slot has one, then the new one twice, as long as passcode 1,
 * and no other slot's.
 */
@SuppressLint("DefaultLocale")
public class ResetPatternPasswordActivity extends BaseActivity implements View.OnClickListener {

	private static final int STEP_CURRENT = 0;
	private static final int STEP_NEW = 1;
	private static final int STEP_CONFIRM = 2;

	private static final int[] DOTS = { R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5, R.id.dot_6, R.id.dot_7,
			R.id.dot_8, R.id.dot_9 };

	private int myType;
	private int mStep;
	private String oldPassword, mNewPattern;
	private StringBuffer mPattern = new StringBuffer();
	private TextView myTvTitle;

	@Override
	public int setLayout() {
		return R.layout.activity_reset_pattern_password;
	}

	@Override
	public void initComponents() {
		myType = getIntent().getIntExtra("TYPE", 1);
		myTvTitle = (TextView) findViewById(R.id.tv_title);
		oldPassword = PasswordTableAdapter.getInstance(this).checkPassword(myType);
		setStep(oldPassword == null ? STEP_NEW : STEP_CURRENT);
	}

	@Override
	public void addListeners() {
		for (int dot : DOTS) {
			findViewById(dot).setOnClickListener(this);
		}
		findViewById(R.id.btn_redraw).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_setting_reset_parttern) + " " + myType);
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_nav));
		ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	private void setStep(int step) {
		mStep = step;
		if (step == STEP_CURRENT) {
			myTvTitle.setText(getString(R.string.txt_reset_pw_input_current, myType + ""));
		} else if (step == STEP_NEW) {
			myTvTitle.setText(getString(R.string.txt_reset_pw_input, myType + ""));
		} else {
			myTvTitle.setText(getString(R.string.txt_reset_pw_re_input, myType + ""));
		}
		clearPattern();
	}

	private void clearPattern() {
		mPattern = new StringBuffer();
		for (int dot : DOTS) {
			((ImageView) findViewById(dot)).setImageResource(R.drawable.ic_dot);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_redraw) {
			clearPattern();
			return;
		}
		if (v.getId() == R.id.btn_next) {
			onNext();
			return;
		}
		for (int i = 0; i < DOTS.length; i++) {
			if (v.getId() == DOTS[i]) {
				String number = String.valueOf(i + 1);
				// Each dot joins the pattern once
				if (mPattern.indexOf(number) == -1) {
					mPattern.append(number);
					((ImageView) v).setImageResource(R.drawable.ic_dot_selected);
				}
			}
		}
	}

	private void onNext() {
		String pattern = mPattern.toString();
		if (pattern.length() < 4) {
			Toast.makeText(this, getString(R.string.txt_pattern_too_short), Toast.LENGTH_SHORT).show();
			return;
		}
		PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
		if (mStep == STEP_CURRENT) {
			if (EncryptUtils.encryptV1(pattern).toUpperCase().equals(oldPassword.toUpperCase())) {
				setStep(STEP_NEW);
			} else {
				clearPattern();
				Toast.makeText(this, getString(R.string.txt_input_password_doesn_match), Toast.LENGTH_SHORT).show();
			}
		} else if (mStep == STEP_NEW) {
			String pw1 = table.checkPassword(1L);
			int check = table.checkPassword(pattern);
			if (pw1 != null && pattern.length() != EncryptUtils.decryptV1(pw1).trim().length()) {
				clearPattern();
				Toast.makeText(this, getString(R.string.txt_4_characters), Toast.LENGTH_SHORT).show();
			} else if (check == myType) {
				clearPattern();
				Toast.makeText(this, getString(R.string.txt_not_same_pass), Toast.LENGTH_SHORT).show();
			} else if (check != -1) {
				clearPattern();
				Toast.makeText(this, getString(R.string.txt_duplicate_password_setting, check + ""), Toast.LENGTH_SHORT).show();
			} else {
				mNewPattern = pattern;
				setStep(STEP_CONFIRM);
			}
		} else {
			if (!pattern.equals(mNewPattern)) {
				Toast.makeText(this, getString(R.string.txt_re_password_match), Toast.LENGTH_SHORT).show();
				setStep(STEP_NEW);
			} else if (table.updatePassword(myType, pattern) > -1L) {
				Toast.makeText(this, getString(R.string.txt_changed_successfully), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, getString(R.string.txt_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
