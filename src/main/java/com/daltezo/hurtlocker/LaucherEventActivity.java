/*
 * Routes a notification tap to PasswordActivity, first setting MainActivity.ourPremiumNotification
 * or storing the alert Event in MainActivity.ourEventNotification, then finishing.
 */
package com.daltezo.hurtlocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daltezo.hurtlocker.calendar.Event;

public class LaucherEventActivity extends Activity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		
		if(getIntent().getBooleanExtra("PREMIUM_NOTIFICATION", false)){
			MainActivity.ourPremiumNotification= true;
			Intent i= new Intent(this, PasswordActivity.class);
			startActivity(i);
			finish();
		}else{
			
			// Without either extra, nothing is started and this activity stays open showing
			// activity_dashboard.
			if(getIntent().getSerializableExtra("alert")!=null){
				MainActivity.ourEventNotification= (Event) getIntent().getSerializableExtra("alert");
				Intent i= new Intent(this, PasswordActivity.class);
				startActivity(i);
				finish();
			}
			
			
			
			
		}
		
	}

}
