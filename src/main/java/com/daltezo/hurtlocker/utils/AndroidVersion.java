package com.daltezo.hurtlocker.utils;

import android.os.Build;

public class AndroidVersion {

	public static boolean isHoneycombMr2OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}
}
