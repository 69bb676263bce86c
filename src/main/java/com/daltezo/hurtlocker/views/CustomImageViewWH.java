package com.daltezo.hurtlocker.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * Square ImageView: its height follows its measured width.
 */
public class CustomImageViewWH extends ImageView {

	public CustomImageViewWH(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
