/*
 * Base screen that runs the three BaseActivityImpl hooks in order during onCreate and ignores the
 * hardware menu key.
 */
package com.daltezo.hurtlocker;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

public abstract class BaseActivity extends ActionBarActivity implements BaseActivityImpl {
	public static String APP_ID = "YOUR_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout = setLayout();
		// A zero layout skips setContentView. addListeners runs after initComponents, so the views
		// it uses are already looked up.
		if (setLayout() != 0) {
			setContentView(layout);
		}

		initComponents();
		addListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallow the hardware menu key
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
