package com.daltezo.hurtlocker.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daltezo.hurtlocker.InAppPurchasesActivity;
import com.daltezo.hurtlocker.R;

/**
 * "Upgrade now" dialog shown by every premium check: Upgrade opens the in-app purchase screen,
 * Cancel only closes it. It unlocks nothing itself.
 */
public class CustomDialogUNW extends Dialog {
	private Button myBtnUpgrade, myBtnCancel;
	private boolean mCancelable;

	public CustomDialogUNW(Context context, boolean cancelable) {
		super(context);
		mCancelable = cancelable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dialog_upgrade);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		setCancelable(mCancelable);

		myBtnUpgrade = (Button) findViewById(R.id.btn_upgrade);
		myBtnCancel = (Button) findViewById(R.id.btn_cancel_upgrade);

		myBtnUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(getContext(), InAppPurchasesActivity.class);
				getContext().startActivity(intent);
			}
		});

		myBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
