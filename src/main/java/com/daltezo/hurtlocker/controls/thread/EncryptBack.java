/*
 * Puts stored photos or videos back at their hidden paths in the background. Type 1 loads all
 * photo records and any other type loads video records; if loading throws, the list stays empty.
 * For each record whose new path is missing, the extension-suffixed file is renamed back to that
 * path. FileUtils.changeAcessFile is then applied unless the suffixed name matches the given
 * path's file name.
 */
package com.daltezo.hurtlocker.controls.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EncryptBack extends AsyncTask<Void, Void, Void> {
	private List<MediaStorageItem> mItems;
	private File mFile;

	public EncryptBack(Context context, int type, String path) {
		if (path != null)
			mFile = new File(path);
		mItems = new ArrayList<MediaStorageItem>();
		try {
			if (type == 1)
				mItems.addAll(PhotosTableAdapter.getInstance(context).getAll());
			else
				mItems.addAll(VideosTableAdapter.getInstance(context).getAll());
		} catch (Exception e) {

		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (MediaStorageItem item : mItems) {
			File file = new File(item.getNewPath());
			if (!file.exists()) {
				// Strip the extension again so the stored file is back at its hidden path
				File dFile = new File(file.getAbsolutePath() + "." + item.getExtention());
				dFile.renameTo(file);
				// A null path means no file is excluded, so every renamed record gets the access
				// change.
				if (mFile == null || !dFile.getName().equalsIgnoreCase(mFile.getName()))
					FileUtils.changeAcessFile(item.getNewPath());
			}
		}
		return null;
	}
}
