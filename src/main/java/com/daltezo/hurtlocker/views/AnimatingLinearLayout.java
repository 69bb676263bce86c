package com.daltezo.hurtlocker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * LinearLayout that slides and fades in/out when its visibility changes. The visibility itself
 * changes at once, so isShown() answers the new state straight away.
 */
public class AnimatingLinearLayout extends LinearLayout {
	private static final int DURATION = 250;

	public AnimatingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVisibility(int visibility) {
		if (getVisibility() != visibility && (visibility == View.VISIBLE || getVisibility() == View.VISIBLE)) {
			boolean show = visibility == View.VISIBLE;
			AnimationSet anim = new AnimationSet(true);
			anim.addAnimation(new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f));
			anim.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, show ? 1f : 0f, Animation.RELATIVE_TO_SELF, show ? 0f : 1f));
			anim.setDuration(DURATION);
			startAnimation(anim);
		}
		super.setVisibility(visibility);
	}
}
