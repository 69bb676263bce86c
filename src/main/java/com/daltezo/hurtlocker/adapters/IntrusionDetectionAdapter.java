/*
 * Shows a list of recorded intrusion entries, each with a date, a password line and an optional
 * photo held as bytes. getView fills reused rows, and when a row's photo is not yet in the memory
 * cache it shows a placeholder and hands decoding to a small thread pool. LoadImageRunable decodes
 * the photo, caches it under the entry's date string and posts it back to the UI thread. The
 * isLoginFail flag chosen at construction picks the placeholder icon and the text templates for
 * every row.
 */
package com.daltezo.hurtlocker.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.IntrusionDetectionActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.objects.IntrusionObject;
import com.daltezo.hurtlocker.utils.AndroidVersion;
import com.daltezo.hurtlocker.utils.StoreLanguage;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class IntrusionDetectionAdapter extends ArrayAdapter<IntrusionObject> {

	private Context myContext;
	/**
	 * Decoded avatars keyed by the entry's date as a decimal string, so two entries with the same
	 * timestamp share one cached bitmap.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * The pool has three threads, so at most three avatar decodes run at once, all off the UI
	 * thread.
	 */
	private Executor taskExecutor;
	private boolean myIsLoginFail;
	private Locale myLocale;

	public IntrusionDetectionAdapter(Context context, List<IntrusionObject> data, boolean isLoginFail) {
		super(context, R.layout.item_intrusion, data);
		myContext = context;
		myIsLoginFail = isLoginFail;
		taskExecutor = new ScheduledThreadPoolExecutor(3);
		((ScheduledThreadPoolExecutor) taskExecutor).allowCoreThreadTimeOut(true);
		final int memClass = ((ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The budget is one eighth of the app's memory class in bytes; a memory class of 64 MB
		// gives 8,388,608 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@TargetApi(12)
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				if (AndroidVersion.isHoneycombMr2OrHigher()) {
					return bitmap.getByteCount();
				} else {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			}
		};

		// Stored language index 0 maps to English, 1 to French, and 2 or any other value to
		// Vietnamese.
		switch (StoreLanguage.getInstance(myContext).getStore()) {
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

	/**
	 * Holds the row's ImageView only weakly, so a pending decode does not keep a scrolled-away row
	 * alive.
	 */
	private class LoadImageRunable implements Runnable {
		private final WeakReference<ImageView> imageViewReference;
		private IntrusionObject myObject;

		public LoadImageRunable(ImageView imageView, IntrusionObject object) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			myObject = object;
		}

		@Override
		public void run() {
			try {
				final Bitmap loadedBitmap = getBitmap(myObject.getAvatar());
				// This key must match the one getView builds from the same date, or the cached
				// bitmap would never be found.
				addBitmapToMemoryCache(new StringBuilder().append(myObject.getDate()).toString(), loadedBitmap);
				((IntrusionDetectionActivity) myContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (imageViewReference != null && loadedBitmap != null) {
							final ImageView imageView = imageViewReference.get();
							// Rows are reused, so the tag is compared by identity with this entry;
							// if the view now shows a different entry, the late bitmap is dropped.
							if (imageView != null && imageView.getTag() == myObject) {
								imageView.setImageBitmap(loadedBitmap);
							}
						}
					}
				});
			} catch (OutOfMemoryError e) {
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_intrusion, parent, false);

			holder = new ViewHolder();

			holder.imvAvatar = (ImageView) convertView.findViewById(R.id.imv_avatar);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.tvPassword = (TextView) convertView.findViewById(R.id.tv_password);

			convertView.setTag(holder);
		} else {
			// get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag set below on the image view is what LoadImageRunable checks before applying its
		// result.
		final IntrusionObject item = getItem(position);
		final Bitmap bm = getBitmapFromMemCache(new StringBuilder().append(getItem(position).getDate()).toString());
		holder.imvAvatar.setTag(item);
		// An empty byte array means there is no photo, so only the placeholder is shown and no
		// decode is started.
		if (item.getAvatar().length > 0) {
			if (bm == null) {
				holder.imvAvatar.setImageResource(myIsLoginFail ? R.drawable.icon_intrusion : R.drawable.ic_avatar_contact);
				// The placeholder is set before the decode is queued, so a reused view does not
				// keep showing the previous entry's photo while loading.
				taskExecutor.execute(new LoadImageRunable(holder.imvAvatar, item));
			} else {
				if (!bm.isRecycled()) {
					holder.imvAvatar.setImageBitmap(bm);
				}
			}
		} else {
			if (myIsLoginFail) {
				holder.imvAvatar.setImageResource(R.drawable.icon_intrusion);
			} else {
				holder.imvAvatar.setImageResource(R.drawable.ic_avatar_contact);
			}
		}
		// The pattern gives day/month/year with a 24-hour clock, e.g. 14:05:09; getDate is read as
		// epoch milliseconds.
		DateFormat writeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		holder.tvDate.setText(writeFormat.format(new Date(item.getDate())));
		// Failed logins show the targeted app and the wrong password; otherwise the app-name line
		// is hidden and only the password used is shown.
		if (myIsLoginFail) {
			holder.tvAppName.setText(myContext.getString(R.string.txt_tried_to_access, item.getAppName()));
			holder.tvPassword.setText(myContext.getString(R.string.txt_wrong_password1, item.getPassword()));
		} else {
			holder.tvAppName.setVisibility(View.GONE);
			holder.tvPassword.setText(myContext.getString(R.string.txt_logined_with_pass, item.getPassword()));
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView imvAvatar;
		TextView tvDate;
		TextView tvAppName;
		TextView tvPassword;
	}

	/**
	 * Decodes the bytes, forces them to 200 by 200, then rotates by -90 degrees. Because the
	 * scaled bitmap is already 200 by 200, both scale factors work out to 200/200 = 1.0, so the
	 * matrix changes only the orientation.
	 */
	public Bitmap getBitmap(byte[] avatar) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length, opts);
		bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = 200;
		int newHeight = 200;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postRotate(-90);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Only the first bitmap stored under a key is kept; later puts for the same key are ignored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Re-reads the stored language into myLocale; unknown values map to English here rather than
	 * to Vietnamese as in the constructor. The method always returns 0.
	 */
	public int getMutilLanguage() {
		switch (StoreLanguage.getInstance(myContext).getStore()) {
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
			myLocale = Locale.ENGLISH;
			break;
		}
		return 0;
	}
}
