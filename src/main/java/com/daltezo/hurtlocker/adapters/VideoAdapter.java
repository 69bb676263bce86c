package com.daltezo.hurtlocker.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The vault's videos: thumbnail, name and duration. A tap plays the video (or, while selectable,
 * toggles its selection); a long tap asks the listener for the actions list.
 */
public class VideoAdapter extends BaseAdapter {

	public interface OnActionListener {
		void onClickItem(MediaStorageItem item, int position);

		void onLongClickItem(MediaStorageItem item, int position);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<MediaStorageItem> mItems;
	private ArrayList<MediaStorageItem> mSelectedItems = new ArrayList<MediaStorageItem>();
	private OnActionListener mListener;
	private boolean mSelectable;
	private HashMap<Long, Bitmap> mThumbnails = new HashMap<Long, Bitmap>();
	private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public VideoAdapter(Context context, ArrayList<MediaStorageItem> items, OnActionListener listener) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items != null ? items : new ArrayList<MediaStorageItem>();
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public MediaStorageItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Turns selection mode on or off; either way the selection starts empty. */
	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
		mSelectedItems.clear();
		notifyDataSetChanged();
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	public ArrayList<MediaStorageItem> getSelectedItem() {
		return mSelectedItems;
	}

	public void remove(MediaStorageItem item) {
		mItems.remove(item);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video, parent, false);
		}
		final MediaStorageItem item = getItem(position);
		final ImageView imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
		ImageView imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(formatTime(item.getVideoTime()));
		imgSelected.setVisibility(mSelectable ? View.VISIBLE : View.GONE);
		imgSelected.setSelected(mSelectedItems.contains(item));

		imgThumbnail.setTag(item.getId());
		Bitmap thumbnail = mThumbnails.get(item.getId());
		if (thumbnail != null) {
			imgThumbnail.setImageBitmap(thumbnail);
		} else {
			imgThumbnail.setImageResource(R.drawable.bg_photo);
			if (!mThumbnails.containsKey(item.getId())) {
				mThumbnails.put(item.getId(), null);
				mExecutor.execute(new LoadThumbnail(imgThumbnail, item.getId()));
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectable) {
					if (mSelectedItems.contains(item)) {
						mSelectedItems.remove(item);
					} else {
						mSelectedItems.add(item);
					}
					imgSelected.setSelected(mSelectedItems.contains(item));
				} else if (mListener != null) {
					mListener.onClickItem(item, position);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null) {
					mListener.onLongClickItem(item, position);
				}
				return true;
			}
		});
		return convertView;
	}

	private static String formatTime(long millis) {
		long seconds = millis / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	private class LoadThumbnail implements Runnable {
		private final WeakReference<ImageView> mImageView;
		private final long mId;

		LoadThumbnail(ImageView imageView, long id) {
			mImageView = new WeakReference<ImageView>(imageView);
			mId = id;
		}

		@Override
		public void run() {
			final Bitmap bitmap;
			try {
				bitmap = Utilities.bitmapFromByteArray(VideosTableAdapter.getInstance(mContext).getThumbnail(mId));
			} catch (Throwable e) {
				return;
			}
			if (bitmap == null || !(mContext instanceof Activity)) {
				return;
			}
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mThumbnails.put(mId, bitmap);
					ImageView imageView = mImageView.get();
					if (imageView != null && Long.valueOf(mId).equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
