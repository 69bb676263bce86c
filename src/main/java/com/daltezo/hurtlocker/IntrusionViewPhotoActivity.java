package com.daltezo.hurtlocker;

public class IntrusionViewPhotoActivity extends BaseActivity{

	@Override
	public int setLayout() {
		return R.layout.activity_intrusion_view_photo;
	}

	@Override
	public void initComponents() {
		
	}

	@Override
	public void addListeners() {
		
	}



}
