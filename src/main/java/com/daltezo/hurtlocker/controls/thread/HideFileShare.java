package com.daltezo.hurtlocker.controls.thread;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.daltezo.hurtlocker.objects.MediaItem;

import java.util.ArrayList;

/**
 * Hides what other apps share into the vault: photos into the photo vault, videos into the video
 * vault (see HideFile), tells an open vault to reload, then calls finish(), which the caller
 * overrides to close itself.
 */
public class HideFileShare extends AsyncTask<Void, Void, Void> {
	private Context mContext;
	private ArrayList<MediaItem> mItems;
	private boolean mPhotosHidden, mVideosHidden;

	public HideFileShare(Context context, ArrayList<MediaItem> items) {
		mContext = context;
		mItems = new ArrayList<MediaItem>(items);
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (MediaItem item : mItems) {
			if (item.type == MediaItem.Type.VIDEO) {
				mVideosHidden |= HideFile.hide(mContext, item, 2);
			} else if (item.type == MediaItem.Type.IMAGE) {
				mPhotosHidden |= HideFile.hide(mContext, item, 1);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mPhotosHidden) {
			mContext.sendBroadcast(new Intent(HideFile.ACTION_ENCRYPTED).putExtra("TYPE", 1));
		}
		if (mVideosHidden) {
			mContext.sendBroadcast(new Intent(HideFile.ACTION_ENCRYPTED).putExtra("TYPE", 2));
		}
		finish();
	}

	/** Called once everything has been hidden. */
	public void finish() {
	}
}
