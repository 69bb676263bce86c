package com.daltezo.hurtlocker;

import android.support.v4.view.ViewPager;

import com.daltezo.hurtlocker.adapters.PhotoPagerAdapter;
import com.daltezo.hurtlocker.objects.MediaStorageItem;

import java.util.ArrayList;

/**
 * Pages through the vault's photos (extra "MediaStore"), starting at extra "Position". The pager's
 * adapter shows readable copies; ImageLockActivity hides them again when it comes back.
 */
public class ViewPhotosActivity extends BaseActivity {
	private ViewPager mPager;
	private PhotoPagerAdapter mAdapter;
	private int mPosition;

	@Override
	public int setLayout() {
		return R.layout.activity_view_photos;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initComponents() {
		ArrayList<MediaStorageItem> items = (ArrayList<MediaStorageItem>) getIntent().getSerializableExtra("MediaStore");
		if (items == null) {
			items = new ArrayList<MediaStorageItem>();
		}
		mPosition = getIntent().getIntExtra("Position", 0);
		mPager = (ViewPager) findViewById(R.id.pager_photos);
		mAdapter = new PhotoPagerAdapter(this, items);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mPosition);
	}

	@Override
	public void addListeners() {
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// the adapter keeps one rotated bitmap for all pages: show the page left unrotated again
				mAdapter.resetView(mPosition);
				mPosition = position;
			}
		});
	}
}
