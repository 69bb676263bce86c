/*
 * Pages through intrusion entries full screen, one page per entry, showing the date, a password
 * line and the photo when there is one. instantiateItem inflates and fills a page, adds it to the
 * ViewPager and returns the view itself as the page key. isViewFromObject matches that key by
 * identity, and destroyItem removes the page. Photos not yet cached are decoded and rotated on a
 * three-thread pool, cached under the entry id, and set on the page from the UI thread. The
 * isLoginFail flag fixed at construction picks the texts and fallback icons for every page.
 */
package com.daltezo.hurtlocker.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.objects.IntrusionObject;
import com.daltezo.hurtlocker.utils.AndroidVersion;
import com.daltezo.hurtlocker.utils.StoreLanguage;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@TargetApi(12)
public class PhotoIntrusionPagerAdapter extends PagerAdapter {
	/**
	 * This is replaced by the list passed to the constructor, so clear() empties the caller's list
	 * as well.
	 */
	private ArrayList<IntrusionObject> data = new ArrayList<IntrusionObject>();
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * Keyed by the entry id, unlike the list adapter, which keys by date string.
	 */
	private LruCache<Long, Bitmap> mMemoryCache;
	private Executor taskExecutor;
	private boolean myIsLoginFail;
	private Locale myLocale;

	public PhotoIntrusionPagerAdapter(Activity context, ArrayList<IntrusionObject> data,
			boolean isLoginFail) {
		mContext = context;
		this.data = data;
		myIsLoginFail = isLoginFail;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		taskExecutor = new ScheduledThreadPoolExecutor(3);
		((ScheduledThreadPoolExecutor) taskExecutor).allowCoreThreadTimeOut(true);

		final int memClass = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The budget is a quarter of the memory class in bytes; a memory class of 64 MB gives
		// 16,777,216 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 4;
		mMemoryCache = new LruCache<Long, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Long key, Bitmap bitmap) {
				// The cache size is measured in bytes rather than
				// number of items.
				if (AndroidVersion.isHoneycombMr2OrHigher()) {
					return bitmap.getByteCount();
				} else {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			}

		};
		// Index 0 maps to English, 1 to French, and 2 or anything else to Vietnamese.
		switch (StoreLanguage.getInstance(context).getStore()) {
		case 0:
			myLocale = Locale.ENGLISH;
			break;
		case 1:
			myLocale = Locale.FRENCH;
			break;
		case 2:
			myLocale = new Locale("vi", "VN");
			break;
		default:
			myLocale = new Locale("vi", "VN");
			break;
		}
	}

	public class ViewHolder {
		ImageView imvPhoto;
		TextView tvDate;
		TextView tvPsas;
		TextView tvTriesAccess;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own root view, so comparing by identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// The page is inflated without a parent; it is attached at match-parent size further down.
		View itemView = inflater.inflate(R.layout.view_dialog_custom_photo, null, false);

		TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);
		TextView tvPsas = (TextView) itemView.findViewById(R.id.tv_password);
		ImageView imvPhoto = (ImageView) itemView.findViewById(R.id.imv_photo);
		TextView tvTriesAccess = (TextView) itemView.findViewById(R.id.tv_tried_access);

		final IntrusionObject object = data.get(position);

		DateFormat writeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		tvDate.setText(writeFormat.format(new Date(object.getDate())));

		// Failed attempts show the app that was targeted and the wrong password; successful logins
		// hide the app line and show the password used.
		if (myIsLoginFail) {
			tvTriesAccess.setText(mContext.getString(R.string.txt_tried_to_access, object.getAppName()));
			tvPsas.setText(mContext.getString(R.string.txt_wrong_password1, object.getPassword()));
			tvTriesAccess.setVisibility(View.VISIBLE);
		} else {
			tvPsas.setText(mContext.getString(R.string.txt_logined_with_pass, object.getPassword()));
			tvTriesAccess.setVisibility(View.GONE);
		}

		if (object.getAvatar().length > 0) {
			// Clears any drawable, so the image stays blank until the decode posts its bitmap.
			imvPhoto.setImageResource(0);
			// Looked up by entry id, the same key LoadImageRunable stores under.
			final Bitmap bm = getBitmapFromMemCache(object.getId());
			if (bm == null) {
				taskExecutor.execute(new LoadImageRunable(imvPhoto, object));
				// FIT_XY stretches the photo to the view's bounds without keeping its aspect
				// ratio.
				imvPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				if (!bm.isRecycled()) {
					imvPhoto.setImageBitmap(bm);
					imvPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		} else {
			// With no photo bytes, a large icon is centered and shrunk to fit if needed; which
			// icon is used depends on whether the attempt failed.
			if (myIsLoginFail) {
				imvPhoto.setImageResource(R.drawable.icon_intrusion_big);
				imvPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				imvPhoto.setImageResource(R.drawable.icon_intrusion_big_success);
				imvPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		}

		((ViewPager) container).addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Empties the shared list and tells the pager to refresh its pages.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	private class LoadImageRunable implements Runnable {
		private final WeakReference<ImageView> imageViewReference;
		private IntrusionObject myItem;

		public LoadImageRunable(ImageView imageView, IntrusionObject item) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			myItem = item;

		}

		@Override
		public void run() {
			try {
				// Decode the photo and rotate it upright
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The photo is decoded at full resolution, unlike the 200 by 200 thumbnails in the
				// list adapter.
				Bitmap bitmap = BitmapFactory.decodeByteArray(myItem.getAvatar(), 0, myItem.getAvatar().length, opts);

				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				// Rotating by -90 degrees swaps width and height, so a 640 by 480 decode becomes
				// 480 by 640.
				final Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The unrotated source is no longer needed once the rotated copy exists, so its
				// pixel memory is released right away.
				bitmap.recycle();

				addBitmapToMemoryCache(myItem.getId(), bm);

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (imageViewReference != null && bm != null) {
							final ImageView imageView = imageViewReference.get();
							// Each page inflates its own ImageView, so the weakly held view
							// belongs to this entry's page and no tag check is made.
							if (imageView != null) {
								imageView.setImageBitmap(bm);
							}
						}
					}
				});
			} catch (OutOfMemoryError e) {
				// An out-of-memory decode is logged and skipped, which leaves the page blank.
				Log.d("Out of", "Out of");
			}

		}
	}

	public void addBitmapToMemoryCache(Long key, Bitmap bitmap) {
		// Only the first bitmap per id is stored; any exception from the put is swallowed, so the
		// page still receives its bitmap.
		if (getBitmapFromMemCache(key) == null) {
			try {
				mMemoryCache.put(key, bitmap);
			} catch (Exception e) {

			}
		}
	}

	public Bitmap getBitmapFromMemCache(Long key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Drops every cached photo, so later pages decode their photos again.
	 */
	public void clearCacher() {
		mMemoryCache.evictAll();
	}

}
