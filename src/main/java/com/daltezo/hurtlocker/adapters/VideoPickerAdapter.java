package com.daltezo.hurtlocker.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.VideoPickerActivity;
import com.daltezo.hurtlocker.objects.MediaItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The phone's videos as a list to pick from. A tap on a row toggles its pick and has the picker
 * update its import button.
 */
public class VideoPickerAdapter extends BaseAdapter {
	private Activity mContext;
	private LayoutInflater mInflater;
	private ArrayList<MediaItem> mItems;
	private HashMap<String, Bitmap> mThumbnails = new HashMap<String, Bitmap>();
	private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public VideoPickerAdapter(Activity context, ArrayList<MediaItem> items) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items != null ? items : new ArrayList<MediaItem>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public MediaItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<MediaItem> getSelectedItem() {
		ArrayList<MediaItem> selected = new ArrayList<MediaItem>();
		for (MediaItem item : mItems) {
			if (item.isSeleted) {
				selected.add(item);
			}
		}
		return selected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_video_picker, parent, false);
		}
		final MediaItem item = getItem(position);
		final ImageView imgSelected = (ImageView) convertView.findViewById(R.id.img_selected);
		ImageView imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.sdcardPath == null ? "" : new File(item.sdcardPath).getName());
		imgSelected.setSelected(item.isSeleted);

		imgThumbnail.setTag(item.sdcardPath);
		Bitmap thumbnail = mThumbnails.get(item.sdcardPath);
		if (thumbnail != null) {
			imgThumbnail.setImageBitmap(thumbnail);
		} else {
			imgThumbnail.setImageResource(R.drawable.bg_photo);
			if (item.sdcardPath != null && !mThumbnails.containsKey(item.sdcardPath)) {
				mThumbnails.put(item.sdcardPath, null);
				mExecutor.execute(new LoadThumbnail(imgThumbnail, item.sdcardPath));
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.isSeleted = !item.isSeleted;
				imgSelected.setSelected(item.isSeleted);
				if (mContext instanceof VideoPickerActivity) {
					((VideoPickerActivity) mContext).resetButtonNext();
				}
			}
		});
		return convertView;
	}

	private class LoadThumbnail implements Runnable {
		private final WeakReference<ImageView> mImageView;
		private final String mPath;

		LoadThumbnail(ImageView imageView, String path) {
			mImageView = new WeakReference<ImageView>(imageView);
			mPath = path;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			final Bitmap bitmap;
			try {
				bitmap = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Video.Thumbnails.MICRO_KIND);
			} catch (Throwable e) {
				return;
			}
			if (bitmap == null) {
				return;
			}
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mThumbnails.put(mPath, bitmap);
					ImageView imageView = mImageView.get();
					if (imageView != null && mPath.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
