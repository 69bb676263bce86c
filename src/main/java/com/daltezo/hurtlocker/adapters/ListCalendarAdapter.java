/*
 * Lists calendar events as rows that show the event title and its start date as month/day/year.
 * getView builds each row directly from the Event at that position. The adapter also keeps a list
 * of checked Integer values, which is cleared whenever the type changes. It holds a byte-budgeted
 * bitmap cache and a task that decodes a contact's avatar bytes on a background thread, caches the
 * bitmap under the id plus the name, and posts it to the UI thread.
 */
package com.daltezo.hurtlocker.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.calendar.Event;
import com.daltezo.hurtlocker.calendar.ListCalendarActivity;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.utils.AndroidVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class ListCalendarAdapter extends ArrayAdapter<Event> {
	private Context myContext;
	private ArrayList<Integer> myArrayChecked;
	private int myType;
	private LruCache<String, Bitmap> mMemoryCache;
	private Executor taskExecutor;
	private ListCalendarActivity myActivity;

	public ListCalendarAdapter(Context context, List<Event> arrEvent) {
		super(context, R.layout.activity_list_calendar_item, arrEvent);
		myContext = context;
		myArrayChecked = new ArrayList<Integer>();
		// The context must be a ListCalendarActivity; any other context fails this cast during
		// construction.
		myActivity = (ListCalendarActivity) myContext;
		// A pool of twenty threads for background avatar decodes.
		taskExecutor = new ScheduledThreadPoolExecutor(20);
		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// The budget is half the app's memory class in bytes; a memory class of 64 MB gives
		// 33,554,432 bytes.
		final int cacheSize = 1024 * 1024 * memClass / 2;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				if (AndroidVersion.isHoneycombMr2OrHigher()) {
					return bitmap.getByteCount();
				} else {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			}
		};
	}

	private static class ViewHolder {
		TextView tvTitle;
		TextView tvStartDate;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is not reused and no holder is
		// stored as a tag.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.activity_list_calendar_item, null);
		ViewHolder holder = new ViewHolder();
		holder.tvTitle = (TextView) v.findViewById(R.id.tv_title);
		holder.tvStartDate = (TextView) v.findViewById(R.id.tv_start_date);

		Event event = getItem(position);
		holder.tvTitle.setText(new StringBuilder().append(myActivity.getString(R.string.txt_title)).append(": ")
				.append(event.getTitle()).toString());
		// Start date
		Calendar startCal = Calendar.getInstance();
		startCal.clear();
		startCal.setTimeInMillis(event.getStartDate());
		int mYearStart = startCal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so March reads as 2 and is printed as 3 after the +1
		// below.
		int mMonthStart = startCal.get(Calendar.MONTH);
		int mDayStart = startCal.get(Calendar.DAY_OF_MONTH);
		holder.tvStartDate.setText(new StringBuilder().append(myActivity.getString(R.string.txt_start_date))
				.append(": ").append(mMonthStart + 1).append("/").append(mDayStart).append("/").append(mYearStart)
				.toString());

		return v;
	}

	// Changing the type also drops every checked entry, so selections from the previous type do
	// not carry over.
	public void setType(int type) {
		myType = type;
		myArrayChecked.clear();
	}

	// Returns the live list, so a caller that modifies it changes the adapter's selection
	// directly.
	public ArrayList<Integer> getArrayChecks() {
		try {
			return myArrayChecked;
		} catch (Exception e) {
			return new ArrayList<Integer>();
		}
	}

	public int getCountChecked() {
		return myArrayChecked.size();
	}

	public void clearChecked() {
		myArrayChecked.clear();
	}

	// Decodes the bytes at full size with default options; the result is null if the bytes are not
	// a decodable image.
	public Bitmap getBitmap(byte[] avatar) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length, opts);
		return bitmap;
	}

	// Keeps the first bitmap stored under a key and ignores later ones for the same key.
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	// Removing the entry lets a fresh decode replace it, since addBitmapToMemoryCache will not
	// overwrite an existing key.
	public void clearBitmap(String key) {
		mMemoryCache.remove(key);
	}

	private class LoadImageRunable implements Runnable {
		private final WeakReference<ImageView> imageViewReference;
		private ContactObject myObject;

		public LoadImageRunable(ImageView imageView, ContactObject object) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			myObject = object;
		}

		@Override
		public void run() {
			try {
				final Bitmap mLoadedBitmap = getBitmap(myObject.getAvatarByte());
				// The key is the contact id followed directly by its name, e.g. id 7 and name Ann
				// give "7Ann".
				addBitmapToMemoryCache(new StringBuilder().append(myObject.getId()).append(myObject.getName())
						.toString(), mLoadedBitmap);
				((Activity) myContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (imageViewReference != null && mLoadedBitmap != null) {
							final ImageView imageView = imageViewReference.get();
							// Unlike the intrusion list, there is no tag check here, so any view
							// that is still alive receives the bitmap.
							if (imageView != null) {
								imageView.setImageBitmap(mLoadedBitmap);
							}
						}
					}
				});
			} catch (OutOfMemoryError e) {
			}
		}
	}
}
