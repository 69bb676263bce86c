package com.daltezo.hurtlocker.controls.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.objects.MediaItem;
import com.daltezo.hurtlocker.utils.FileUtils;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Hides the chosen photos (type 1) or videos (type 2): copies each into its vault folder under a
 * name without extension, scrambles it, writes its row with a thumbnail, then sends
 * "com.daltezo.hurtlocker.Encrypted" (TYPE, DELETE) so the open vault reloads and asks whether to
 * delete the originals. The originals are left where they are.
 */
public class HideFile extends AsyncTask<Void, Void, Void> {
	public static final String ACTION_ENCRYPTED = "com.daltezo.hurtlocker.Encrypted";
	private static final int THUMBNAIL_SIZE = 200;

	private Context mContext;
	private List<MediaItem> mItems;
	private int mType;
	private ProgressDialog mDialog;

	public HideFile(Context context, List<MediaItem> items, int type) {
		mContext = context;
		mItems = new ArrayList<MediaItem>(items);
		mType = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mContext instanceof Activity) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setCancelable(false);
			mDialog.setMessage(mContext.getString(R.string.txt_hiding));
			mDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (MediaItem item : mItems) {
			hide(mContext, item, mType);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
		Intent intent = new Intent(ACTION_ENCRYPTED);
		intent.putExtra("TYPE", mType);
		intent.putExtra("DELETE", true);
		mContext.sendBroadcast(intent);
	}

	/** Puts one file into the vault of the type (1 photo, 2 video); false when it could not. */
	public static boolean hide(Context context, MediaItem item, int type) {
		if (item == null || item.sdcardPath == null) {
			return false;
		}
		File source = new File(item.sdcardPath);
		if (!source.isFile()) {
			return false;
		}
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		String extention = dot > 0 ? name.substring(dot + 1) : "";

		Preferences pref = Preferences.getInstance(context);
		String folder = type == 1 ? pref.getHideImageRootPath() : pref.getHideVideoRootPath();
		String base = String.valueOf(System.currentTimeMillis());
		File target = new File(folder, base);
		for (int i = 1; target.exists(); i++) {
			target = new File(folder, base + "_" + i);
		}

		byte[] thumb = type == 1 ? getPhotoThumbnail(source) : getVideoThumbnail(source);
		if (!copyFile(source, target)) {
			target.delete();
			return false;
		}
		FileUtils.changeAcessFile(target.getAbsolutePath());

		String orgPath = toStoredPath(pref, source.getAbsolutePath());
		String newPath = toStoredPath(pref, target.getAbsolutePath());
		long id;
		if (type == 1) {
			id = PhotosTableAdapter.getInstance(context).add(orgPath, newPath, name, System.currentTimeMillis(), extention, thumb);
		} else {
			id = VideosTableAdapter.getInstance(context).add(orgPath, newPath, name, getVideoTime(source), extention, thumb);
		}
		if (id <= 0) {
			target.delete();
			return false;
		}
		return true;
	}

	/** The table adapters add the external storage directory back to paths that lack a storage root. */
	private static String toStoredPath(Preferences pref, String path) {
		String root = pref.getExternalStorageDirectory();
		if (path.startsWith(root + "/")) {
			return path.substring(root.length());
		}
		return path;
	}

	/** Copies source over dest (dest is replaced, not appended to). */
	public static boolean copyFile(File source, File dest) {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private static byte[] getPhotoThumbnail(File source) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(source.getAbsolutePath(), options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return toBytes(BitmapFactory.decodeFile(source.getAbsolutePath(), options));
		} catch (Throwable e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private static byte[] getVideoThumbnail(File source) {
		try {
			return toBytes(ThumbnailUtils.createVideoThumbnail(source.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND));
		} catch (Throwable e) {
			return null;
		}
	}

	private static byte[] toBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		bitmap.recycle();
		return stream.toByteArray();
	}

	/** Duration in milliseconds, 0 when the file gives none. */
	private static long getVideoTime(File source) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(source.getAbsolutePath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
