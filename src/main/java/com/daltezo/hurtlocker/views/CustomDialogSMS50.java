/*
 * Non-cancellable confirmation dialog with a thumbnail, a checkbox and two buttons whose actions
 * the caller supplies. The checkbox mirrors a persisted notice setting in StoreHL3Dot1: it starts
 * from the stored value and writes each change back immediately. Yes and No dismiss the dialog,
 * then call OnClickOk or OnClickNo when set. The button and image helpers use views looked up in
 * init, so they work only after onCreate has run, which happens the first time the dialog is
 * shown.
 */
package com.daltezo.hurtlocker.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.Utilities;

public class CustomDialogSMS50 extends Dialog {
	private Button myBtnYes, myBtnNo;
	private String title, message;
	private ImageView myImgPhoto;
	private CheckBox mCheckBox;
	/**
	 * Public callbacks, also settable through the setters; when null, the matching button only
	 * dismisses.
	 */
	public OnClickOk OnClickOk;
	public OnClickNo OnClickNo;
	private StoreHL3Dot1 mStoreHL3Dot1;

	public CustomDialogSMS50(Context context) {
		super(context);
		mStoreHL3Dot1 = StoreHL3Dot1.getInstance(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dialog_custom_sms_5);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		// With cancelling off, the back key and outside touches cannot close the dialog, so only
		// the buttons do.
		setCancelable(false);
		getWindow().setAttributes(wlp);
		init();
	}

	/**
	 * INIT
	 */
	public void init() {
		myBtnYes = (Button) findViewById(R.id.btn_yes);
		myBtnNo = (Button) findViewById(R.id.btn_no);

		myImgPhoto = (ImageView) findViewById(R.id.img_dialog);

		mCheckBox = (CheckBox) findViewById(R.id.cb_check);

		// The stored value is applied before the listener is attached, so this initial setChecked
		// does not write it back.
		mCheckBox.setChecked(mStoreHL3Dot1.isCheckNoticeSms5());

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mStoreHL3Dot1.setCheckNoticeSms5(isChecked);
			}
		});

		myBtnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogSMS50.this.dismiss();
				if (OnClickOk != null) {
					OnClickOk.Click();
				}
			}
		});

		myBtnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogSMS50.this.dismiss();
				if (OnClickNo != null) {
					OnClickNo.Click();
				}
			}
		});

	}

	/**
	 * set Text btn
	 * 
	 * @param btn1
	 * @param btn2
	 */
	public void setTextBtn(String btn1, String btn2) {
		// Both buttons must already exist, so this needs onCreate to have run first.
		myBtnYes.setText(btn1);
		myBtnNo.setText(btn2);
	}

	public void setTextBtn1(String text) {
		myBtnYes.setText(text);
	}

	/**
	 * Hiding with GONE removes the No button from the layout, leaving Yes as the only way to close
	 * the dialog.
	 */
	public void goneBtn2() {
		myBtnNo.setVisibility(View.GONE);
	}

	public interface OnClickOk {
		public void Click();
	}

	public interface OnClickNo {
		public void Click();
	}

	public void setOnClickOk(OnClickOk onClickOk) {
		OnClickOk = onClickOk;
	}

	public void setOnClickNo(OnClickNo onClickNo) {
		OnClickNo = onClickNo;
	}

	@Override
	public void show() {

		// Only delegates to Dialog.show, which triggers onCreate on the first call.
		super.show();
	}

	/**
	 * Loads the stored thumbnail bytes for the item's id from the photo or video table and decodes
	 * them into the image view.
	 */
	public void showImage(MediaStorageItem item, int type) {
		PhotosTableAdapter photoTable = PhotosTableAdapter.getInstance(getContext());
		VideosTableAdapter videoAdapter = VideosTableAdapter.getInstance(getContext());
		// type 1 is a photo, anything else a video
		if (type == 1)
			myImgPhoto.setImageBitmap(Utilities.bitmapFromByteArray(photoTable.getThumbnail(item.getId())));
		else
			myImgPhoto.setImageBitmap(Utilities.bitmapFromByteArray(videoAdapter.getThumbnail(item.getId())));
		// The image view is made visible only here, so a dialog that never calls showImage keeps
		// the layout's default visibility.
		myImgPhoto.setVisibility(View.VISIBLE);
	}
}
