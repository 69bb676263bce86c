package com.daltezo.hurtlocker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends BaseActivity implements OnClickListener {

	TextView mTvVersion, mTvCopyRight;
	
	private ImageView myImvQrcode;
	private Button myBtnOkQrcode;	
	private Dialog myDialogQrcode;
	
	@Override
	public int setLayout() {
		return R.layout.activity_about;
	}

	@Override
	public void initComponents() {
		mTvVersion = (TextView) findViewById(R.id.tv_version);
		mTvCopyRight = (TextView) findViewById(R.id.txt_copyright);
		mTvVersion.setText(getString(R.string.txt_about_version) + " " + getString(R.string.txt_about_version_number));
		mTvCopyRight.setText(getString(R.string.txt_year_copyright) + " " + getString(R.string.txt_about_2013));
		initDialogQrcode();
	}

	@Override
	public void addListeners() {
		findViewById(R.id.view_mail).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:support@mail.example"));
				// If no installed app can handle the mailto intent, the ActivityNotFoundException
				// is caught and the tap silently does nothing.
				try{
					startActivity(Intent.createChooser(emailIntent, getString(R.string.txt_send_mail_1)));
				}
				catch(ActivityNotFoundException ex){
					
				}
			}
		});
		
		findViewById(R.id.imv_android).setOnClickListener(this);
		findViewById(R.id.imv_apple).setOnClickListener(this);
		findViewById(R.id.imv_windowphone).setOnClickListener(this);
	}
	
	/**
	 * Replaces the action bar title with a custom inflated view on a fixed background colour; its
	 * icon finishes the activity when tapped, acting as a back button. Returning true lets the
	 * menu be shown.
	 */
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
		((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_about));
		ImageView ic = ((ImageView) view.findViewById(R.id.icon));
		ic.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_about_nav));
		ic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	public void onClick(View v) {
		// The three icon cases reuse one dialog and only change its drawable before showing it;
		// the OK button, wired in getViewQrcode, is the only way to close it because the dialog is
		// not cancelable.
		switch (v.getId()) {
		case R.id.imv_android:
			myImvQrcode.setImageResource(R.drawable.ic_qrcode_android);
			myDialogQrcode.show();
			break;
			
		case R.id.imv_apple:
			myImvQrcode.setImageResource(R.drawable.ic_qrcode_apple);
			myDialogQrcode.show();
			break;
			
		case R.id.imv_windowphone:
			myImvQrcode.setImageResource(R.drawable.ic_qrcode_wphone);
			myDialogQrcode.show();
			break;
			
		case R.id.btn_ok:
			myDialogQrcode.dismiss();
			break;

		default:
			break;
		}
	}
	
	public void initDialogQrcode() {
		// Screen metrics are read first so the dialog width can be derived from them: screen width
		// minus 100 pixels, so a 1080 px wide screen gives a 980 px dialog.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		myDialogQrcode = new Dialog(AboutActivity.this);
		myDialogQrcode.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		myDialogQrcode.setContentView(getViewQrcode());
		
		// Back key and outside touches do not close the dialog; only the OK button does.
		myDialogQrcode.setCancelable(false);
		Window window = myDialogQrcode.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = displaymetrics.widthPixels - 100;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialogQrcode.getWindow().setAttributes(wlp);
	}
	

	public View getViewQrcode()
	{
		// Inflates the dialog content and keeps its image view and OK button in fields,
		// registering this activity as the OK listener, so it must run before the dialog is shown
		// or any icon is tapped.
		View view = LayoutInflater.from(AboutActivity.this).inflate(R.layout.view_dialog_qrcode, null);
		myImvQrcode = (ImageView)view.findViewById(R.id.imv_qrcode);
		myBtnOkQrcode = (Button)view.findViewById(R.id.btn_ok);
		myBtnOkQrcode.setOnClickListener(this);
		return view;
	}
}
