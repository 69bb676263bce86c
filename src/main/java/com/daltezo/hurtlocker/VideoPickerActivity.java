/*
 * Lets the user pick videos from the device's external media store and returns them to the caller.
 * initComponents queries the store through getGalleryVideos and hands the list to
 * VideoPickerAdapter. When that list is empty, it opens a dialog that closes the screen. The Next
 * button and the done menu item both go through onDone, which returns the adapter's current
 * selection as the result. Cancel, back and the action bar icon finish with no result set, and
 * onCreate may show a dialog based on purchase state and an intent flag.
 */
package com.daltezo.hurtlocker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.VideoPickerAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.objects.MediaItem;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.views.CustomDialog;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import java.util.ArrayList;
import java.util.Collections;

public class VideoPickerActivity extends BaseActivity implements View.OnClickListener{

	public static final int MAX_FILES = 30;
	private View 			myBtnBack, myBtnNext;
	private ListView 		mListVideo;
	private TextView 		myTvImport;
	/**
	 * Selects the action bar title and icon in onCreateOptionsMenu: 1 gives the photo variant, and
	 * any other value gives the video variant.
	 */
	private int 			mType;
	private VideoPickerAdapter 	mAdapter;

	private CustomDialog 	myDialog;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Show the UNW dialog when nothing has been purchased and the intent asks for it
		PurchaseTableAdapter tablePch = PurchaseTableAdapter.getInstance(this);
		// A missing UNWCS extra counts as false, so the dialog appears only when the caller sets
		// it and both purchase sources report nothing.
		if (!tablePch.getPurchase() && !StoreHL3Dot1.getInstance(this).isPurchasePermanent()) {
			if (getIntent().getBooleanExtra("UNWCS", false)) {
				
				CustomDialogUNW mDialogUNW = new CustomDialogUNW(this, true);
				mDialogUNW.show();
			}
		}
	}
	
	@Override
	public int setLayout() {
		return R.layout.activity_video_picker;
	}

	@Override
	public void initComponents() {
		myBtnBack = findViewById(R.id.btn_cancel);
		myBtnNext = findViewById(R.id.btn_next);
		myTvImport = (TextView)findViewById(R.id.tv_next);
		mListVideo = (ListView) findViewById(R.id.list_video);
		// The gallery query runs here, before the list has an adapter, so an empty result is known
		// at once and can trigger the no-videos dialog.
		mAdapter = new VideoPickerAdapter(this, getGalleryVideos());
		mListVideo.setAdapter(mAdapter);
		if (mAdapter.getCount() == 0) {
			showDialogNoVideos();
		}
	}

	/**
	 * Pressing OK and cancelling the dialog both finish the activity, so the user never stays on
	 * an empty picker.
	 */
	public void showDialogNoVideos() {
		myDialog = new CustomDialog(this, getString(R.string.txt_no_videos),
				getString(R.string.txt_no_videos_message));
		myDialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				finish();
			}
		});
		myDialog.show();
		myDialog.setTextBtn1(getString(R.string.txt_ok));
		myDialog.goneBtn2();
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@Override
	public void addListeners() {
		myBtnBack.setOnClickListener(this);
		myBtnNext.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	};

	
	/**
	 * Shows the selection count on the import label; for example, three selected items give the
	 * import text followed by "(3)", and with none the plain text returns.
	 */
	public void resetButtonNext(){
		if (mAdapter.getSelectedItem().size() > 0) {
			myTvImport.setText(getString(R.string.txt_import) + "("
					+ mAdapter.getSelectedItem().size() + ")");
		} else {
			myTvImport.setText(getString(R.string.txt_import));
		}
		myBtnNext.requestLayout();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customView = inflater.inflate(
				R.layout.view_actiobar_title_black, null);

		getSupportActionBar().setCustomView(customView, layout);

		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f25d62")));
		if (mType == 1) {
			((TextView) customView.findViewById(R.id.tv_title))
					.setText(getString(R.string.txt_select_photos));
			ImageView ic = (ImageView) customView.findViewById(R.id.icon);
			ic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_photo_nav));
			ic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
		} else {
			((TextView) customView.findViewById(R.id.tv_title))
					.setText(getString(R.string.txt_select_videos));
			ImageView ic = (ImageView) customView.findViewById(R.id.icon);
			ic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_video_nav));
			ic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The done action is consumed here; the home button finishes the screen but still falls
		// through to the superclass handler.
		if (id == R.id.action_done) {
			onDone();
			return true;
		}
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the selection to the caller as RESULT_OK with the list under the "all_path" extra,
	 * where ArrayList binds to the Serializable overload of putExtra. With nothing selected, a
	 * toast is shown and the activity stays open.
	 */
	private void onDone() {
		if (mAdapter.getSelectedItem().size() > 0) {
			ArrayList<MediaItem> selectedMedias = mAdapter.getSelectedItem();
			Intent data = new Intent().putExtra("all_path", selectedMedias);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.txt_no_item_selected),Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Reads the DATA path and _ID of each external video, sorted by ascending _ID. Any exception
	 * is printed and the rows read so far are still returned, so a failed query yields a short or
	 * empty list, and an empty one leads to the no-videos dialog.
	 */
	private ArrayList<MediaItem> getGalleryVideos() {
		ArrayList<MediaItem> galleryList = new ArrayList<MediaItem>();
		try {
			final String[] columns = { MediaStore.Video.Media.DATA,
					MediaStore.Video.Media._ID };

			final String orderBy = MediaStore.Video.Media._ID;
			Cursor videoCursor = managedQuery(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, orderBy);
			if (videoCursor != null && videoCursor.getCount() > 0) {
				while (videoCursor.moveToNext()) {
					MediaItem item = new MediaItem();

					int dataColumnIndex = videoCursor
							.getColumnIndex(MediaStore.Video.Media.DATA);

					item.id = videoCursor.getInt(videoCursor
							.getColumnIndex(MediaStore.Video.Media._ID));
					item.type = MediaItem.Type.VIDEO;
					item.sdcardPath = videoCursor.getString(dataColumnIndex);

					galleryList.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reversal puts the highest ID first; for example, ascending IDs 5, 9, 12 become 12, 9, 5.
		Collections.reverse(galleryList);
		return galleryList;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		 // Cancel finishes without a result, while Next behaves like the done menu item.
		 case R.id.btn_cancel:{
			 finish();
			 break;
		 }
		 case R.id.btn_next:{
			 onDone();
			 break;
		 }
		}
	}

}
