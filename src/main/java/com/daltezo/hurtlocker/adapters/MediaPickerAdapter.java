package com.daltezo.hurtlocker.adapters;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.objects.MediaItem;
import com.daltezo.hurtlocker.utils.AndroidVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/** The phone's photos (or videos) as a grid to pick from; picked items have isSeleted set. */
public class MediaPickerAdapter extends BaseAdapter {
	private static final int THUMBNAIL_SIZE = 150;

	private Activity mContext;
	private LayoutInflater inflater;
	private ArrayList<MediaItem> data = new ArrayList<MediaItem>();
	private boolean isActionMultiplePick;
	private LruCache<String, Bitmap> mMemoryCache;
	private ScheduledThreadPoolExecutor taskExecutor;

	public MediaPickerAdapter(Activity context) {
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int memClass = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		mMemoryCache = new LruCache<String, Bitmap>(1024 * 1024 * memClass / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return AndroidVersion.isHoneycombMr2OrHigher() ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	public void addAll(ArrayList<MediaItem> files) {
		data.clear();
		if (files != null) {
			data.addAll(files);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MediaItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Toggles the item's pick and shows it on its row v. */
	public void changeSelection(View v, int position) {
		MediaItem item = getItem(position);
		item.isSeleted = !item.isSeleted;
		if (v != null && v.getTag() instanceof ViewHolder) {
			((ViewHolder) v.getTag()).imgQueueMultiSelected.setSelected(item.isSeleted);
		}
	}

	public ArrayList<MediaItem> getSelected() {
		ArrayList<MediaItem> selected = new ArrayList<MediaItem>();
		for (MediaItem item : data) {
			if (item.isSeleted) {
				selected.add(item);
			}
		}
		return selected;
	}

	/** Frees the thumbnails and stops their loading; both start again as rows are shown. */
	public void clearCacher() {
		if (taskExecutor != null) {
			taskExecutor.shutdownNow();
			taskExecutor = null;
		}
		mMemoryCache.evictAll();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, parent, false);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
			holder.imgVideo = (ImageView) convertView.findViewById(R.id.imgVideo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaItem item = getItem(position);
		holder.imgQueueMultiSelected.setVisibility(isActionMultiplePick ? View.VISIBLE : View.GONE);
		holder.imgQueueMultiSelected.setSelected(item.isSeleted);
		holder.imgVideo.setVisibility(item.type == MediaItem.Type.VIDEO ? View.VISIBLE : View.GONE);

		holder.imgQueue.setTag(item.sdcardPath);
		Bitmap bm = mMemoryCache.get(item.sdcardPath);
		if (bm != null && !bm.isRecycled()) {
			holder.imgQueue.setImageBitmap(bm);
		} else {
			holder.imgQueue.setImageResource(R.drawable.bg_photo);
			if (item.sdcardPath != null) {
				if (taskExecutor == null) {
					taskExecutor = new ScheduledThreadPoolExecutor(2);
				}
				taskExecutor.execute(new LoadImageRunable(holder.imgQueue, item));
			}
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView imgQueue, imgQueueMultiSelected, imgVideo;
	}

	private class LoadImageRunable implements Runnable {
		private final WeakReference<ImageView> imageViewReference;
		private final MediaItem mItem;

		public LoadImageRunable(ImageView imageView, MediaItem item) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mItem = item;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try {
				final Bitmap bitmap;
				if (mItem.type == MediaItem.Type.VIDEO) {
					bitmap = ThumbnailUtils.createVideoThumbnail(mItem.sdcardPath, MediaStore.Video.Thumbnails.MINI_KIND);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mItem.sdcardPath, options);
					int sample = 1;
					while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
						sample *= 2;
					}
					options = new BitmapFactory.Options();
					options.inSampleSize = sample;
					bitmap = BitmapFactory.decodeFile(mItem.sdcardPath, options);
				}
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(mItem.sdcardPath, bitmap);
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imageView = imageViewReference.get();
						// the row may show another item by now
						if (imageView != null && mItem.sdcardPath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			} catch (Throwable e) {
			}
		}
	}
}
