/*
 * Lists contacts, showing each contact's name, or its address when the name is empty, and an
 * avatar decoded from stored bytes. Decoding runs on a pool of 20 threads. Results go into an LRU
 * cache keyed by id + name, holding up to half of the app's memory class. In mode 1 a row shows an
 * icon and passes clicks to listeners set by the caller. In any other mode it shows a checkbox,
 * and clicks toggle the row's position in myArrayChecked before the activity's resetButton runs.
 * The context must be a PrivateContactActivity.
 */
package com.daltezo.hurtlocker.adapters;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.PrivateContactActivity;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.objects.ContactObject;
import com.daltezo.hurtlocker.utils.AndroidVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class PrivateContactAdapter extends ArrayAdapter<ContactObject> {
	private PrivateContactActivity myActivity;
	private Executor taskExecutor;
	private OnClickListener myOnClickListener;
	private OnLongClickListener myOnLongClickListener;
	// Holds row positions, not contact ids; setType and clearChecked empty it.
	private ArrayList<Integer> myArrayChecked = new ArrayList<Integer>();
	// 1 selects icon mode with forwarded clicks; any other value selects checkbox mode.
	private int myType;

	public PrivateContactAdapter(Context context, ArrayList<ContactObject> arrayContact) {
		super(context, R.layout.activity_private_contact_item, arrayContact);
		myActivity = (PrivateContactActivity) context;

		final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Counts bytes; a 64 MB memory class gives 1024 * 1024 * 64 / 2 = 33,554,432 bytes of
		// bitmaps.
		final int cacheSize = 1024 * 1024 * memClass / 2;
		taskExecutor = new ScheduledThreadPoolExecutor(20);
		((ScheduledThreadPoolExecutor) taskExecutor).allowCoreThreadTimeOut(true);

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Older platforms lack getByteCount; a 100x100 ARGB_8888 bitmap gives 400 * 100 =
				// 40,000 either way.
				if (AndroidVersion.isHoneycombMr2OrHigher()) {
					return bitmap.getByteCount();
				} else {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_private_contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_select);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every call, because a recycled row may still show another position's state.
		if (myArrayChecked.contains(position)) {
			viewHolder.cb.setChecked(true);
		} else {
			viewHolder.cb.setChecked(false);
		}
		ContactObject object = getItem(position);

		viewHolder.tvAddress.setText(object.getAddress());
		if (object.getName() != null && object.getName().length() > 0) {
			viewHolder.tvName.setText(object.getName());
		} else {
			viewHolder.tvName.setText(object.getAddress());
		}

		// The tag lets the background load check that this row still shows the same contact.
		viewHolder.imgAvatar.setTag(object);
		if (object.getAvatarByte() != null) {
			Bitmap bm = getBitmapFromMemCache(object.getId() + object.getName());
			// A changed contact is reloaded and its flag reset; the placeholder shows until the
			// task posts the new bitmap.
			if (bm == null || object.isChanged()) {
				object.setChanged(false);				
				viewHolder.imgAvatar.setImageResource(R.drawable.ic_avatar_contact);
				taskExecutor.execute(new LoadImageRunable(viewHolder.imgAvatar, object));
			} else {
				if (bm.isRecycled() == false) {
					viewHolder.imgAvatar.setImageBitmap(bm);
				}
			}
		} else {
			viewHolder.imgAvatar.setImageResource(R.drawable.ic_avatar_contact);
		}
		if (myType == 1) {
			viewHolder.imgIcon.setVisibility(View.VISIBLE);
			viewHolder.cb.setVisibility(View.GONE);
		} else {
			viewHolder.imgIcon.setVisibility(View.GONE);
			viewHolder.cb.setVisibility(View.VISIBLE);
		}

		// Listeners are replaced on each call, so a recycled row acts on its current position.
		final int postion = position;
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myArrayChecked.contains(postion)) {
					// The Integer cast removes by value; with [3, 7], remove((Integer) 7) drops 7
					// rather than reading 7 as an index.
					myArrayChecked.remove((Integer) postion);
					viewHolder.cb.setChecked(false);
				} else {
					myArrayChecked.add(postion);
					viewHolder.cb.setChecked(true);
				}
				myActivity.resetButton();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myType == 1) {
					myOnClickListener.onClick(postion);
				} else {

					if (myArrayChecked.contains(postion)) {
						myArrayChecked.remove((Integer) postion);
						viewHolder.cb.setChecked(false);
					} else {
						myArrayChecked.add(postion);
						viewHolder.cb.setChecked(true);
					}
					myActivity.resetButton();

				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (myType == 1) {
					myOnLongClickListener.onLongClick(postion);
				}
				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		});
		return convertView;

	}

	public void setType(int type) {
		myType = type;
		// Changing mode drops every selection.
		myArrayChecked.clear();
	}

	public ArrayList<Integer> getArrayChecks() {
		try {
			// Returns the live list, so callers see and change the adapter's own selections.
			return myArrayChecked;
		} catch (Exception e) {

		}
		return new ArrayList<Integer>();
	}

	public void setOnClickListenerCustomer(OnClickListener onClickListener) {
		this.myOnClickListener = onClickListener;
	}

	public void setOnLongClickListenerCustomer(OnLongClickListener onLongClickListener) {
		this.myOnLongClickListener = onLongClickListener;
	}

	private static class ViewHolder {
		ImageView imgAvatar;
		TextView tvAddress;
		TextView tvName;
		ImageView imgIcon;
		CheckBox cb;

	}

	public int getCountChecked() {
		return myArrayChecked.size();
	}

	public void clearChecked() {
		myArrayChecked.clear();
	}

	private LruCache<String, Bitmap> mMemoryCache;

	public Bitmap getBitmap(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		return bitmap;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Only adds when the key is absent, so an existing entry is kept.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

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
				addBitmapToMemoryCache(myObject.getId() + myObject.getName(), mLoadedBitmap);

				myActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (imageViewReference != null && mLoadedBitmap != null) {
							ImageView imageView = imageViewReference.get();
							// Matching by identity skips the result when the row has been reused
							// for another contact.
							if (imageView != null && imageView.getTag() == myObject) {
								imageView.setImageBitmap(mLoadedBitmap);
							}
						}
					}
				});
			} catch (OutOfMemoryError e) {

			}

		}
	}

	public interface OnClickListener {
		public void onClick(int poisition);
	}

	public interface OnLongClickListener {
		public void onLongClick(int poisition);
	}
}
