package com.daltezo.hurtlocker.controls.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.daltezo.hurtlocker.R;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts vault photos (type 1) or videos (type 2) back to their original path, readable again, drops
 * their rows and vault files, has the media scanner list them again, then sends
 * "com.daltezo.hurtlocker.Decypted" (TYPE) so the open vault reloads. The list is copied: callers
 * clear their selection right after execute().
 */
public class RestoreFile extends AsyncTask<Void, Void, Void> {
	public static final String ACTION_DECRYPTED = "com.daltezo.hurtlocker.Decypted";

	private Context mContext;
	private List<MediaStorageItem> mItems;
	private int mType;
	private ProgressDialog mDialog;

	public RestoreFile(Context context, List<MediaStorageItem> items, int type) {
		mContext = context;
		mItems = new ArrayList<MediaStorageItem>(items);
		mType = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mContext instanceof Activity) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setCancelable(false);
			mDialog.setMessage(mContext.getString(R.string.txt_restoring));
			mDialog.show();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (MediaStorageItem item : mItems) {
			restore(item);
		}
		return null;
	}

	private void restore(MediaStorageItem item) {
		// A vault file is scrambled at its path; with its extension added it lies open (being viewed)
		File hidden = new File(item.getNewPath());
		boolean scrambled = true;
		if (!hidden.exists()) {
			hidden = new File(item.getNewPath() + "." + item.getExtention());
			scrambled = false;
		}
		if (!hidden.exists()) {
			return;
		}
		File target = getFreeFile(new File(item.getOrgPath()));
		target.getParentFile().mkdirs();
		if (!HideFile.copyFile(hidden, target)) {
			target.delete();
			return;
		}
		if (scrambled) {
			FileUtils.changeAcessFile(target.getAbsolutePath());
		}
		if (mType == 1) {
			PhotosTableAdapter.getInstance(mContext).remove(item.getId());
		} else {
			VideosTableAdapter.getInstance(mContext).remove(item.getId());
		}
		hidden.delete();
		MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[] { target.getAbsolutePath() }, null, null);
	}

	/** The file itself, or when another file already lies there, "name_1.ext", "name_2.ext", ... */
	private static File getFreeFile(File file) {
		if (!file.exists()) {
			return file;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String extention = dot > 0 ? name.substring(dot) : "";
		File free = file;
		for (int i = 1; free.exists(); i++) {
			free = new File(file.getParentFile(), base + "_" + i + extention);
		}
		return free;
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
		Intent intent = new Intent(ACTION_DECRYPTED);
		intent.putExtra("TYPE", mType);
		mContext.sendBroadcast(intent);
	}
}
