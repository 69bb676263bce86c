package com.daltezo.hurtlocker.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.thread.HideFile;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.FileUtils;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

@SuppressLint("NewApi")
public class PhotoPagerAdapter extends PagerAdapter {
	/**
	 * Must be an Activity, because LoadImageRunable casts it to post back to the UI thread; it
	 * also supplies the Preferences that hold the viewing directory.
	 */
	Context context;

	ArrayList<MediaStorageItem> myItems;
	HashMap<String, String> mPaths;
	LayoutInflater inflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options; 
	/**
	 * One worker thread, so file copies run one at a time in the order pages are built.
	 */
	private ScheduledThreadPoolExecutor taskExecutor;

	/**
	 * True from a rotate click until the timer's onFinish, so clicks in between are ignored.
	 */
	private boolean isRotate;
	private CountDownTimer myCDT;

	/**
	 * The page last rotated and the bitmap it now shows; shared across pages and cleared only by
	 * resetView.
	 */
	private ImageView mImvCurrent;
	private Bitmap mBitmapCurrent;

	public PhotoPagerAdapter(Context context, ArrayList<MediaStorageItem> items) {
		this.context = context;
		this.myItems = items;
		this.mPaths = new HashMap<String, String>();
		this.imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build(); 
		// Creates the executor before any page can be built.
		init();
		inflater = (LayoutInflater)	context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Blocks further rotate clicks for one second
		myCDT		= new CountDownTimer(1000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				isRotate = false;
			}
		};
	}

	public void init(){
		taskExecutor = new ScheduledThreadPoolExecutor(1);
		// Lets the single worker thread end when idle instead of staying alive between loads.
		taskExecutor.allowCoreThreadTimeOut(true);
	}

	@Override
	public int getCount() {
		return myItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	public String getPath(MediaStorageItem item){
		// Strips the scheme to give a plain filesystem path, or null while the item's copy has not
		// been made yet.
		String strKey		= item.getName() + item.getDate();
		String path	= mPaths.get(strKey);
		return path != null ? path.replace("file://", "") : null;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View itemView 					= inflater.inflate(R.layout.view_photo, null, false);
		final ImageView imgPhoto 			= (ImageView) itemView.findViewById(R.id.img_photo);
		final ProgressBar progress  = (ProgressBar) itemView.findViewById(R.id.pgr_bar);
		final MediaStorageItem item   = myItems.get(position);

		String strKey			= item.getName() + item.getDate();
		String path 			= mPaths.get(strKey);
		// No URI yet means the file has not been copied, so the copy runs off the UI thread;
		// otherwise ImageLoader shows the cached URI, with the progress bar visible until a
		// callback hides it.
		if(path == null){
			taskExecutor.execute(new LoadImageRunable(itemView, item, progress));
		}else{
			imageLoader.displayImage(path, imgPhoto, options,
					new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progress.setVisibility(View.GONE);
				}
			});
		}
		ImageView imvRotateLeft		= (ImageView) itemView.findViewById(R.id.imv_rotate_left);
		ImageView imvRotateRight		= (ImageView) itemView.findViewById(R.id.imv_rotate_right);

		imvRotateLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isRotate){
					isRotate = true;
					myCDT.start();
					mImvCurrent			= imgPhoto;
					String strKey			= item.getName() + item.getDate();
					String path = mPaths.get(strKey);
					if(path != null){
						// The first rotation decodes from the file; after that each click turns
						// the in-memory bitmap again, so a 400x300 image becomes 300x400.
						if(mBitmapCurrent == null){
							rotateImage(path, imgPhoto , 0);
						}else{
							Matrix matrix = new Matrix();
							matrix.postRotate(-90);
							// The -90 matrix yields a new bitmap with width and height swapped;
							// the old one is just replaced, not recycled.
							mBitmapCurrent = Bitmap.createBitmap(mBitmapCurrent, 0, 0, mBitmapCurrent.getWidth(), mBitmapCurrent.getHeight(), matrix, true);
							imgPhoto.setImageBitmap(mBitmapCurrent);
						}
					}
				}


			}
		});

		imvRotateRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!isRotate){
					isRotate = true;
					myCDT.start();
					mImvCurrent			= imgPhoto;
					String strKey			= item.getName() + item.getDate();
					String path = mPaths.get(strKey);
					if(path != null){
						if(mBitmapCurrent == null){
							rotateImage(path,  imgPhoto, 1);
						}else{
							Matrix matrix = new Matrix();
							matrix.postRotate(90);
							mBitmapCurrent = Bitmap.createBitmap(mBitmapCurrent, 0, 0, mBitmapCurrent.getWidth(), mBitmapCurrent.getHeight(), matrix, true);
							imgPhoto.setImageBitmap(mBitmapCurrent);
						}
					}
				}
			}
		});
		// The page was inflated without a parent, so it joins the pager here with wrap_content
		// sizes.
		container.addView(itemView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return itemView;
	}

	public void resetView(int initPostion){
		if(mImvCurrent != null){
			mImvCurrent.setImageBitmap(null);
		}
		// Reloads the unrotated image only for a valid position, then drops the rotation state so
		// the next click starts again from the file.
		if(mImvCurrent != null && initPostion > -1 && initPostion < myItems.size()){
			this.imageLoader.displayImage(this.mPaths.get(myItems.get(initPostion).getName() + myItems.get(initPostion).getDate()), mImvCurrent, this.options);
		}
		mImvCurrent = null;
		mBitmapCurrent = null;
	}

	public ImageView getImageViewCurrent(){
		return mImvCurrent;
	}

	public Bitmap getBitmapCurrent(){
		return mBitmapCurrent;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public class ViewHolder {
		ImageView imgQueue;
		ImageView imvRotateLeft;
		ImageView imvRotateRight;
	}

	private class LoadImageRunable implements Runnable {
		/**
		 * Weak, so a queued copy does not keep a destroyed page's view alive.
		 */
		private final WeakReference<View> imageViewReference;
		private String myPath;
		private MediaStorageItem myMediaItem;
		private ProgressBar mPgrBar;
		public LoadImageRunable(View imageView, MediaStorageItem item, ProgressBar pgr) {
			imageViewReference = new WeakReference<View>(imageView);
			myMediaItem	= item;
			mPgrBar				= pgr;
		}

		@Override
		public void run() {
			myPath	= getPathPhotos(myMediaItem);
			if(myPath != null){
				myPath = "file://"+myPath;
			}
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					try{
						if (imageViewReference != null  && myPath != null) {
							// If the page view was collected, get() returns null and the call
							// throws; the empty catch below then leaves the page without an image.
							ImageView imageView = (ImageView) imageViewReference.get().findViewById(R.id.img_photo);
							if (imageView != null) {
								String strKey			= myMediaItem.getName() + myMediaItem.getDate();
								// Stored before display so rotate handlers, resetView and later
								// pages find the path.
								mPaths.put(strKey, myPath);
								imageLoader.displayImage(myPath, imageView, options,
										new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										mPgrBar.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
										mPgrBar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) {
										mPgrBar.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										mPgrBar.setVisibility(View.GONE);
									}
								});
							}
						}
					}catch (Exception e){

					}
				}
			});
		}
	}

	/**
	 * Tries getNewPath as given, then with "." + extension. For a missing "/x/a" with extension
	 * "jpg" it copies "/x/a.jpg" to the viewing directory as name + ".jpg". Returns the copy's
	 * absolute path, or null when neither file exists or the copy fails.
	 */
	public String getPathPhotos(MediaStorageItem item){

		String path		= null;

		File file = new File(item.getNewPath());
		if(file.exists()){

			File dFile = new File(Preferences.getInstance(context).getViewImageRootPath() + "/" + item.getName());
			if(!HideFile.copyFile(file, dFile)){
				return null;
			}
			FileUtils.changeAcessFile(dFile.getAbsolutePath());
			path	= dFile.getAbsolutePath();
		}else{
			file = new File(item.getNewPath() + "." + item.getExtention());
			if(file.exists()){
				File dFile = new File(Preferences.getInstance(context).getViewImageRootPath() + "/" + item.getName() + "." + item.getExtention());

				if(!HideFile.copyFile(file, dFile)){
					return null;
				}
				FileUtils.changeAcessFile(dFile.getAbsolutePath());
				path	= dFile.getAbsolutePath();

			}
		}
		return path;

	}

	/**
	 * Type 0 adds 90 degrees and any other type -90, on top of the EXIF turn; an EXIF ROTATE_90
	 * photo with type 0 ends at 180.
	 */
	private void rotateImage(String path, ImageView imv, int type){
		path 			= path.replace("file://", "");
		File f 				= new File(path);
		if (f.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			Bitmap rotatedBitmap 	= null;
			try {
				if (f.exists()) {
					ExifInterface exif = new ExifInterface(f.getAbsolutePath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					Matrix matrix = new Matrix();
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						bitmap.recycle();
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						bitmap.recycle();
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						bitmap.recycle();
						break;
					// Any other orientation value, including normal, is turned 180 degrees here.
					default:
						matrix.postRotate(180);
						rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						bitmap.recycle();
						break;
					}
				}
			}catch (Throwable e){
				e.printStackTrace();
			}
			float degree;
			if(type == 0){
				degree = 90;
			}else{
				degree = -90;
			}

			if(rotatedBitmap != null){
				// The intermediate bitmap is recycled once the final one exists; only the final
				// one is kept for later clicks.
				mBitmapCurrent = RotateBitmap(rotatedBitmap, degree);
				rotatedBitmap.recycle();
				imv.setImageBitmap(mBitmapCurrent);
			}

		}
	}

	/**
	 * Returns a new bitmap and leaves the source to the caller, which recycles it after this call.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
