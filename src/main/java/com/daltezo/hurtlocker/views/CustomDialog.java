package com.daltezo.hurtlocker.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.Utilities;

/**
 * The app's common message dialog: a title, a message, an OK and a Cancel button and an optional
 * thumbnail. Same shape as CustomDialogSMS50; callers set the button texts after show().
 */
public class CustomDialog extends Dialog {
	private Button myBtnYes, myBtnNo;
	private TextView myTvTitle, myTvMessage;
	private String title, message;
	private ImageView myImgPhoto;
	public OnClickOk OnClickOk;
	public OnClickNo OnClickNo;

	public CustomDialog(Context context, String title, String message) {
		super(context);
		this.title = title;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dialog_custom);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		init();
	}

	/**
	 * INIT
	 */
	public void init() {
		myTvTitle = (TextView) findViewById(R.id.tv_title);
		myTvMessage = (TextView) findViewById(R.id.tv_message);
		myBtnYes = (Button) findViewById(R.id.btn_yes);
		myBtnNo = (Button) findViewById(R.id.btn_no);

		myImgPhoto = (ImageView) findViewById(R.id.img_dialog);

		myTvTitle.setText(title);
		myTvMessage.setText(message);

		myBtnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.this.dismiss();
				if (OnClickOk != null) {
					OnClickOk.Click();
				}
			}
		});

		myBtnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.this.dismiss();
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
		myBtnYes.setText(btn1);
		myBtnNo.setText(btn2);
	}

	public void setTextBtn1(String text) {
		myBtnYes.setText(text);
	}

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

	public void showImage(MediaStorageItem item, int type) {
		// type 1 is a photo, anything else a video
		if (type == 1)
			myImgPhoto.setImageBitmap(Utilities.bitmapFromByteArray(PhotosTableAdapter.getInstance(getContext()).getThumbnail(item.getId())));
		else
			myImgPhoto.setImageBitmap(Utilities.bitmapFromByteArray(VideosTableAdapter.getInstance(getContext()).getThumbnail(item.getId())));
		myImgPhoto.setVisibility(View.VISIBLE);
	}
}
