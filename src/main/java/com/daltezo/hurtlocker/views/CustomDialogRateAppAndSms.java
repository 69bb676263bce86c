/*
 * Abstract variant of the rating prompt with the same layout, window setup and stored choices, for
 * flows that must continue once the prompt closes. Each of the three buttons dismisses the dialog,
 * stores its choice in StoreHL3Dot1 and then calls onFinish, so the subclass decides what comes
 * next. Rate marks the app as rated and asked and opens the store page, with a web fallback; No
 * thanks only marks it as asked; Not now stores nothing.
 */
package com.daltezo.hurtlocker.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;

public abstract class CustomDialogRateAppAndSms extends Dialog {

	private Button myBtnRate, myBtnNotNow, myBtnNoThanks;
	private Context mContext;

	public CustomDialogRateAppAndSms(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dialog_rate_app);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		getWindow().setAttributes(wlp);
		init();
	}

	public void init() {
		myBtnRate = (Button) findViewById(R.id.btn_rate_this_app);
		myBtnNotNow = (Button) findViewById(R.id.btn_not_now);

		myBtnNoThanks = (Button) findViewById(R.id.btn_no_thanks);

		myBtnRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogRateAppAndSms.this.dismiss();
				StoreHL3Dot1.getInstance(mContext).setRatedApp(true);
				// the screens ask again only while getRateApp() is false
				StoreHL3Dot1.getInstance(mContext).setRateApp(true);

				Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mContext.startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
							+ mContext.getPackageName())));
				}

				// onFinish runs only after the store launch returns; if the web fallback also
				// throws, the exception leaves this handler before onFinish is reached.
				onFinish();
			}
		});

		myBtnNotNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CustomDialogRateAppAndSms.this.dismiss();
				// Not now stores no choice, so the prompt can be offered again later.
				onFinish();
			}
		});

		myBtnNoThanks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogRateAppAndSms.this.dismiss();
				StoreHL3Dot1.getInstance(mContext).setRateApp(true);
				onFinish();
			}
		});

	}

	/**
	 * Called from each button handler after dismissal and after that button's choice is stored.
	 */
	public abstract void onFinish();

}
