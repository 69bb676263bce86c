package com.daltezo.hurtlocker;

import android.support.v4.view.ViewPager;

import com.daltezo.hurtlocker.adapters.PhotoIntrusionPagerAdapter;

/**
 * Pages through the records IntrusionDetectionActivity put in myArrayObject, starting at the
 * "Position" extra; "LOGIN_FAIL" tells intrusions from logins.
 */
public class ViewPhotosIntrusionActivity extends BaseActivity{

	private ViewPager myViewPager;
	private PhotoIntrusionPagerAdapter myAdapter;

	@Override
	public int setLayout() {
		return R.layout.activity_intrusion_view_photo;
	}

	@Override
	public void initComponents() {
		myViewPager = (ViewPager) findViewById(R.id.pager_intrusion);
		myAdapter = new PhotoIntrusionPagerAdapter(this, IntrusionDetectionActivity.myArrayObject,
				getIntent().getBooleanExtra("LOGIN_FAIL", true));
		myViewPager.setAdapter(myAdapter);
		myViewPager.setCurrentItem(getIntent().getIntExtra("Position", 0));
	}

	@Override
	public void addListeners() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myAdapter.clearCacher();
	}

}
