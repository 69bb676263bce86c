/*
 * Lets the user change any of three stored passwords, either as text through a dialog inside this
 * activity or as patterns by starting ResetPatternPasswordActivity with TYPE 1 to 3. The
 * TYPE_PASSWORD extra, which defaults to TEXT_PASSWORD, decides which of these paths the three
 * rows take and which labels they show. For text, a row click stores the slot number in myType,
 * setPassword resets the dialog, and checkPassword loads that slot's stored value into
 * oldPassword. The OK button then runs updatePassword, which checks the fields against oldPassword
 * and the other slots before writing through PasswordTableAdapter. The dialog views are built once
 * in initDialogPW and reused for every slot.
 */
package com.daltezo.hurtlocker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.utils.EncryptUtils;

@SuppressLint("DefaultLocale") public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private View myViewPW1, myViewPW2, myViewPW3;
	private Dialog myDialog;
	// @dialog
	private Button myBtnOk, myBtnCancel;
	private EditText myEdtInputPW, myEdtNewPW, myEdtRePW;
	private TextView myTvTitle;
	/**
	 * Stored, encrypted value of the slot being edited, or null when that slot has none;
	 * checkPassword sets it and updatePassword reads it to decide which fields are required.
	 */
	private String oldPassword;
	/**
	 * myType is the slot, 1 to 3, being edited in the dialog; mTypeTextOrPattern holds
	 * TEXT_PASSWORD or PATTERN_PASSWORD taken from the intent.
	 */
	private int myType, mTypeTextOrPattern;
	
	public static final int TEXT_PASSWORD = 1;
	public static final int PATTERN_PASSWORD = 2;

	@Override
	public int setLayout() {
		return R.layout.activity_reset_password;
	}
	
	@Override
	public void initComponents() {
		mTypeTextOrPattern = getIntent().getIntExtra("TYPE_PASSWORD", TEXT_PASSWORD);
		// Builds the dialog and assigns its field references before any row can be clicked, so
		// setPassword and onClick can use them later.
		initDialogPW();
		myViewPW1 = findViewById(R.id.ll_reset_pw_1);
		myViewPW2 = findViewById(R.id.ll_reset_pw_2);
		myViewPW3 = findViewById(R.id.ll_reset_pw_3);		
		TextView pass1 = (TextView) findViewById(R.id.tv_pass_1);
		TextView pass2 = (TextView) findViewById(R.id.tv_pass_2);
		TextView pass3 = (TextView) findViewById(R.id.tv_pass_3);
		if (mTypeTextOrPattern == TEXT_PASSWORD) {
			pass1.setText(getString(R.string.txt_setting_reset_password) + " 1");
			pass2.setText(getString(R.string.txt_setting_reset_password) + " 2");
			pass3.setText(getString(R.string.txt_setting_reset_password) + " 3");
		} else {
			pass1.setText(getString(R.string.txt_setting_reset_parttern) + " 1");
			pass2.setText(getString(R.string.txt_setting_reset_parttern) + " 2");
			pass3.setText(getString(R.string.txt_setting_reset_parttern) + " 3");			
		}
	}
	
	@Override
	public void addListeners() {
		
		myViewPW1.setOnClickListener(this);
		myViewPW2.setOnClickListener(this);
		myViewPW3.setOnClickListener(this);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_actiobar_title_black,	null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f25d62")));	
		if (mTypeTextOrPattern == TEXT_PASSWORD) {
			TextView myTvTitle = (TextView) view.findViewById(R.id.tv_title);
			myTvTitle.setText(getString(R.string.txt_setting_reset_password));	
		}
		else {
			TextView myTvTitle = (TextView) view.findViewById(R.id.tv_title);
			myTvTitle.setText(getString(R.string.txt_setting_reset_parttern));				
		}
		ImageView ic = (ImageView)view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_setting_nav));
		ic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();					
			}
		});		
		return true;
	}
	
	public void initDialogPW() {
		myDialog = new Dialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(getViewPW());
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Clearing FLAG_DIM_BEHIND leaves the activity behind the dialog undimmed.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialog.getWindow().setAttributes(wlp);
		
	}
	
	public View getViewPW() {
		View view = LayoutInflater.from(this).inflate(R.layout.view_reset_password, null);
		myTvTitle = (TextView) view.findViewById(R.id.tv_title);
		myEdtInputPW = (EditText) view.findViewById(R.id.edt_input_current);
		myEdtNewPW = (EditText) view.findViewById(R.id.edt_input_pw);
		myEdtRePW = (EditText) view.findViewById(R.id.edt_input_re_pw);
		myBtnOk = (Button) view.findViewById(R.id.btn_ok);
		myBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		// OK and cancel use the same onClick as the three rows, so their ids are handled in the
		// same switch.
		myBtnOk.setOnClickListener(this);
		myBtnCancel.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_reset_pw_1: {
			// Text slots open the shared dialog once setPassword has prepared it; pattern slots
			// leave this screen and pass the slot number as TYPE.
			if (mTypeTextOrPattern == TEXT_PASSWORD) {
				myType = 1;
				setPassword();
				myDialog.show();
			}
			else {
				Intent i = new Intent(this, ResetPatternPasswordActivity.class);
				i.putExtra("TYPE", 1);
				startActivity(i);
			}
			break;
		}
		case R.id.ll_reset_pw_2: {
			PurchaseTableAdapter.getInstance(this);
			
			if (mTypeTextOrPattern == TEXT_PASSWORD) {
				myType = 2;
				setPassword();
				myDialog.show();
			}
			else {
				Intent i = new Intent(this, ResetPatternPasswordActivity.class);
				i.putExtra("TYPE", 2);
				startActivity(i);
			}
			break;
		}
		case R.id.ll_reset_pw_3: {
			PurchaseTableAdapter.getInstance(this);
			
			if (mTypeTextOrPattern == TEXT_PASSWORD) {
				myType = 3;
				setPassword();
				myDialog.show();
			}
			else {
				Intent i = new Intent(this, ResetPatternPasswordActivity.class);
				i.putExtra("TYPE", 3);
				startActivity(i);
			}
			break;
		}
		case R.id.btn_ok:
			updatePassword();
			break;
		case R.id.btn_cancel:
			myEdtInputPW.setText("");
			myEdtNewPW.setText("");
			myEdtRePW.setText("");
			myDialog.dismiss();
			break;
		}
	}
	
	public void setPassword() {
		myEdtInputPW.setText("");
		myEdtNewPW.setText("");
		myEdtRePW.setText("");
		myTvTitle.setText(getString(R.string.txt_setting_reset_password) + " " + myType);
		myEdtInputPW.setHint(getString(R.string.txt_reset_pw_input_current, myType + ""));
		myEdtNewPW.setHint(getString(R.string.txt_reset_pw_input, myType + ""));
		myEdtRePW.setHint(getString(R.string.txt_reset_pw_re_input, myType + ""));
		// Any edit of the new password clears the confirmation field, so the confirmation has to
		// be typed after the final new password.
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
		// Runs last, after the fields are reset, because it decides which field is visible and
		// gets focus.
		checkPassword();
	}
	
	public void checkPassword() {
		PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
		oldPassword = table.checkPassword(myType);
		// With no stored value the current-password field is hidden and focus goes to the new one;
		// otherwise the current password has to be entered first.
		if (oldPassword == null) {
			myEdtInputPW.setVisibility(View.GONE);
			myEdtNewPW.setFocusable(true);
			myEdtNewPW.setFocusableInTouchMode(true);
			myEdtNewPW.requestFocus();
		} else {
			myEdtInputPW.setVisibility(View.VISIBLE);
			myEdtInputPW.setFocusable(true);
			myEdtInputPW.setFocusableInTouchMode(true);
			myEdtInputPW.requestFocus();
		}
	}
	
	@SuppressLint("DefaultLocale") public void updatePassword() {
		// The general no-data toast appears only when all three fields are empty; any partial
		// input falls through to the checks for each field.
		if (myEdtInputPW.getText().toString().length() == 0
				&& myEdtNewPW.getText().toString().length() == 0
				&& myEdtRePW.getText().toString().length() == 0) {
			Toast.makeText(this, getString(R.string.txt_no_data_password), Toast.LENGTH_SHORT)
					.show();
		} else {
			// A slot with no stored password needs only the new and confirmation fields.
			if (oldPassword == null) {
				if (myEdtNewPW.getText().toString().length() == 0) {
					Toast.makeText(
							this,
							getString(R.string.txt_new_password) + " "
									+ getString(R.string.txt_cannot_be_empty), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (myEdtRePW.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.txt_repw_not_empty), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
			} else {
				
				if (myEdtInputPW.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.txt_pw1_not_empty), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (myEdtNewPW.getText().toString().length() == 0) {
					Toast.makeText(
							this,
							getString(R.string.txt_new_password) + " "
									+ getString(R.string.txt_cannot_be_empty), Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (myEdtRePW.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.txt_repw_not_empty), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The entered current password is encrypted and then compared with the stored
				// value ignoring case, by upper-casing both sides.
				String encript = new String(EncryptUtils.encryptV1(myEdtInputPW.getText().toString()));
				if (!encript.toUpperCase().equals(oldPassword.toUpperCase())) {
					Toast.makeText(this, getString(R.string.txt_input_password_doesn_match),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (myEdtInputPW.getText().toString().length() < 4) {
					myEdtInputPW.setText("");
					Toast.makeText(this, getString(R.string.txt_4_characters), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			
			// New and confirmation must each be 4 to 15 characters, and every out-of-range case
			// shows the same txt_4_characters message: 3 or 16 characters are rejected, while 4
			// and 15 pass.
			if (myEdtNewPW.getText().toString().length() < 4) {
				Toast.makeText(this, getString(R.string.txt_4_characters), Toast.LENGTH_SHORT)
						.show();
				
			} else if (myEdtNewPW.getText().toString().length() > 15) {
				Toast.makeText(this, getString(R.string.txt_4_characters), Toast.LENGTH_SHORT)
						.show();
			} else if (myEdtRePW.getText().toString().length() < 4) {
				Toast.makeText(this, getString(R.string.txt_4_characters), Toast.LENGTH_SHORT)
						.show();
			} else if (myEdtRePW.getText().toString().length() > 15) {
				Toast.makeText(this, getString(R.string.txt_4_characters), Toast.LENGTH_SHORT)
						.show();
			} else {
				PasswordTableAdapter mPTA = PasswordTableAdapter.getInstance(this);
				// When slot 1 has a stored password, the new one must have exactly its decrypted,
				// trimmed length: if slot 1 holds 6 characters, a 5-character new password is
				// rejected for every slot, slot 1 included.
				String pw1 = mPTA.checkPassword(1L);
				if (pw1 != null) {
					String pw = EncryptUtils.decryptV1(pw1);
					if (myEdtNewPW.getText().toString().length() != pw.trim().length()) {
						Toast.makeText(this, getString(R.string.txt_4_characters),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (!myEdtNewPW.getText().toString()
						.equals(myEdtRePW.getText().toString())) {
					Toast.makeText(this, getString(R.string.txt_re_password_match),
							Toast.LENGTH_SHORT).show();
				} else {
					PasswordTableAdapter table = PasswordTableAdapter.getInstance(this);
					// Any result other than -1 is taken to mean the new password is already
					// stored, and that value is put into the duplicate message.
					int check = table.checkPassword(myEdtNewPW.getText().toString());
					String pass1 = table.checkPassword(1L);
					String pass2 = table.checkPassword(2L);
					String pass3 = table.checkPassword(3L);
					if (check != -1) {
						// If the match is the slot being edited, meaning its decrypted value
						// equals the new text, the not-same message is shown instead; for example,
						// re-entering slot 2's own password while editing slot 2.
						if ((pass1 != null
								&& myEdtNewPW.getText().toString().equals(
										EncryptUtils.decryptV1(pass1)) && myType == 1)
								|| (pass2 != null
										&& myEdtNewPW.getText().toString().equals(
												EncryptUtils.decryptV1(pass2)) && myType == 2)
								|| (pass3 != null
										&& myEdtNewPW.getText().toString().equals(
												EncryptUtils.decryptV1(pass3)) && myType == 3)) {
							Toast.makeText(this, getString(R.string.txt_not_same_pass),
									Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(this,
									getString(R.string.txt_duplicate_password_setting, check + ""),
									Toast.LENGTH_SHORT).show();
					} else {
						// A result above -1 counts as success, and only then is the dialog closed;
						// on error the fields keep their input.
						if (table.updatePassword(myType, myEdtNewPW.getText().toString()) > -1L) {
							
							Toast.makeText(this, getString(R.string.txt_changed_successfully),
									Toast.LENGTH_SHORT).show();
							myDialog.dismiss();
							
						} else {
							Toast.makeText(this, getString(R.string.txt_error), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		}
	}
}
