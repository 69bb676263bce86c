/*
 * Backs a grid of stored media items, showing a thumbnail per item, a video marker and, in
 * multi-pick mode, a selection marker. Thumbnails come from the photo table as bytes keyed by item
 * ID and are decoded and scaled on a three-thread executor. They are stored in a byte-sized LRU
 * cache keyed by the ID string and posted to the row's image view on the UI thread. Selection is a
 * list kept beside the data list, and clearMemory empties the cache but keeps loading possible,
 * while clearMemoryCache stops both.
 */
package com.daltezo.hurtlocker.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.AndroidVersion;
import com.daltezo.hurtlocker.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class EncryptMediaAdapter extends BaseAdapter {

	private Activity mContext;
	private PhotosTableAdapter mDBAdapter;
	private ArrayList<MediaStorageItem> data = new ArrayList<MediaStorageItem>();
	private LayoutInflater inflater;
	private LruCache<String, Bitmap> mMemoryCache;
	private ScheduledThreadPoolExecutor taskExecutor;
	/**
	 * Selected items, matched against data with contains; cleared whenever multi-pick mode
	 * changes.
	 */
	private ArrayList<MediaStorageItem> selectedItems;
	private boolean isActionMultiplePick;

	public EncryptMediaAdapter(Activity context) {
		this.mContext = context;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
		mDBAdapter = PhotosTableAdapter.getInstance(context);
		this.selectedItems = new ArrayList<MediaStorageItem>();
		
	}

	/**
	 * After this, getView starts no loads and every cache lookup misses, so rows show only the
	 * placeholder until init runs again.
	 */
	public void clearMemoryCache() {
		if (taskExecutor != null) {
			taskExecutor.shutdown();
		}
		taskExecutor = null;

		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
		mMemoryCache = null;
	}

	/**
	 * Empties the cache while keeping thumbnail loading possible; tasks already queued on the old
	 * executor still run after shutdown.
	 */
	public void clearMemory() {
		if (taskExecutor != null) {
			taskExecutor.shutdown();
			// a shut down executor rejects the next thumbnail load: take a fresh one
			taskExecutor = new ScheduledThreadPoolExecutor(3);
		}
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}
	
	public void init() {
		taskExecutor = new ScheduledThreadPoolExecutor(3);
		final int memClass = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
		// Use half of the app's memory class for this memory cache.
		final int cacheSize = 1024 * 1024 * memClass / 2;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			// For example, a 150x300 bitmap at 4 bytes per pixel counts as 180,000 bytes against
			// the limit.
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return AndroidVersion.isHoneycombMr2OrHigher() ? bitmap
						.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MediaStorageItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<MediaStorageItem> getAllData() {
		return data;
	}
	
	public void setMultiplePick(boolean isMultiplePick){
		this.isActionMultiplePick = isMultiplePick;
		selectedItems.clear();
	}
	
	public void selectAll(boolean selection){
		selectedItems.clear();
		if(selection){
			selectedItems.addAll(data);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns true for empty data, since the loop never finds a missing item.
	 */
	public boolean isAllSelected(){
		boolean isAllSelected = true;
		
		for(int i=0;i<data.size();i++){
			if(!selectedItems.contains(data.get(i))){
				isAllSelected = false;
				break;
			}
		}
		
		return isAllSelected;
	}
	
	public boolean isAnySelected(){
		return selectedItems.size() > 0;
	}
	
	public ArrayList<MediaStorageItem> getSelected(){
		return selectedItems;
	}

	/**
	 * Replaces rather than appends, since the old items are cleared first. A null list changes
	 * nothing and does not redraw.
	 */
	public void addAll(ArrayList<MediaStorageItem> files) {
		if (files != null) {
			try {
				data.clear();
				for(MediaStorageItem item:files){
					data.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sets a fixed state; the contains check keeps an item from being added twice.
	 */
	public void changeSelection(int position,boolean isSelected){
		MediaStorageItem item = getItem(position);
		if(!isSelected){
			selectedItems.remove(item);
		}else{
			if(!selectedItems.contains(item)){
				selectedItems.add(item);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Flips the item's current selection state.
	 */
	public void changeSelection(int position){
		MediaStorageItem item = getItem(position);
		if(selectedItems.contains(item)){
			selectedItems.remove(item);
		}else{
			selectedItems.add(item);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Removes from the data only; the selection list and the grid stay as they are until a later
	 * redraw.
	 */
	public void remove(MediaStorageItem file){
		data.remove(file);
	}

	public void remove(int position) {
		data.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, parent, false);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView
					.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
			holder.imgVideo = (ImageView)convertView.findViewById(R.id.imgVideo);
			holder.imgQueueMultiSelected.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(isActionMultiplePick){
			holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
		}else{
			holder.imgQueueMultiSelected.setVisibility(View.GONE);
		}

		// The position tag lets LoadImageRunable tell whether this view still shows the same row
		// when its bitmap arrives.
		holder.imgQueue.setTag(position);

		// The placeholder clears any thumbnail left from the row this recycled view showed before.
		holder.imgQueue.setImageResource(R.drawable.bg_photo);

		MediaStorageItem item = getItem(position);
		
		// type 2 marks a video item
		if(item.getType()==2){
			holder.imgVideo.setVisibility(View.VISIBLE);
		}else{
			holder.imgVideo.setVisibility(View.GONE);
		}

		// A cache miss queues a background load, while a hit is set only if the bitmap has not
		// been recycled.
		Bitmap bm = getBitmapFromMemCache(item.getId() + "");

		if ((bm == null) && (item != null) && (taskExecutor != null)) {
		
			taskExecutor.execute(new LoadImageRunable(holder.imgQueue, item.getId()));
		} else {
			if (bm!=null && !bm.isRecycled()) {
				holder.imgQueue.setImageBitmap(bm);
			}
		}
		holder.imgQueueMultiSelected.setSelected(selectedItems.contains(item));
		return convertView;
	}

	public class ViewHolder {
		ImageView imgQueue, imgQueueMultiSelected,imgVideo;
	}
	
	public void clear(){
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Keeps the first bitmap stored for a key, so later puts for the same ID are ignored, and
	 * nothing is stored once the cache is gone.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			if (mMemoryCache != null) {
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache == null ? null : mMemoryCache.get(key);
	}

	/**
	 * Loads a thumbnail like LoadImageRunable but as an AsyncTask, scaling to a fixed 150x150
	 * regardless of aspect ratio.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private long mID = -1;

		public BitmapWorkerTask(ImageView imageView, long id) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mID = id;
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap myBitmap = null;
			try {
				Bitmap loadedBitmap = Utilities.bitmapFromByteArray(mDBAdapter.getThumbnail(mID));
				myBitmap = Bitmap.createScaledBitmap(loadedBitmap, 150,150, true);
				loadedBitmap.recycle();
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
			addBitmapToMemoryCache(String.valueOf(mID), myBitmap);
			return myBitmap;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	/**
	 * Runs on the executor: it loads the thumbnail bytes for mID, scales them so the shorter side
	 * is 150 pixels, caches the result and posts it to the view. Errors, including out-of-memory,
	 * are swallowed and the placeholder stays.
	 */
	private class LoadImageRunable implements Runnable{

		private final WeakReference<ImageView> imageViewReference;
		private Bitmap mLoadedBitmap;
		private Bitmap myBitmap;
		private long mID = -1;
		private final Object mTag;
		
		public LoadImageRunable(ImageView imageView, long id) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mID = id;
			// Captured now so the UI-thread check can compare it with the view's tag at delivery
			// time.
			mTag = imageView.getTag();
		}
		
		
		@Override
		public void run() {
			try {
				mLoadedBitmap = Utilities.bitmapFromByteArray(mDBAdapter.getThumbnail(mID));
				int w = mLoadedBitmap.getWidth();
				int h = mLoadedBitmap.getHeight();
				float bitmapRatio = ((float) w/(float)h);
				
				// Example: a 300x600 image has ratio 0.5, giving 150x300; an 800x400 image has
				// ratio 2, giving 300x150.
				if(bitmapRatio <=1){
					w = 150;
					h = (int) (w / bitmapRatio);
				} else {
					h = 150;
					w = (int) (h * bitmapRatio);
				}
				
				myBitmap = Bitmap.createScaledBitmap(mLoadedBitmap, w,h, true);
			
				addBitmapToMemoryCache(String.valueOf(mID), myBitmap);
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if (imageViewReference != null && myBitmap != null) {
							final ImageView imageView = imageViewReference.get();
							// the view may have been reused for another position meanwhile
							if (imageView != null && mTag.equals(imageView.getTag())) {
								imageView.setImageBitmap(myBitmap);
							}
						}
					}
				});
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
	}
}
