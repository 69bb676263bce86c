/*
 * Stand-in for the ad service's banner view (Google Mobile Ads), which no registry here serves.
 * The screens only declare a field of this type; this plain view shows nothing and loads no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
