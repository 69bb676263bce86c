/*
 * Shows a multi-select grid of device photos or videos and returns the chosen items to the caller.
 * initComponents reads the media type extra (1 for photos, any other value for videos), turns
 * MediaStore rows into MediaItem objects ordered newest first, and hands them to
 * MediaPickerAdapter, which keeps the selection state. Grid taps toggle a selection in the adapter
 * and refresh the import counter, and the next button calls onDone, which puts the selected list
 * under "all_path" in the result intent. When nothing is found, a dialog closes the activity; the
 * adapter's cache is cleared on destroy and under moderate memory pressure.
 */
package com.daltezo.hurtlocker;

import android.content.ContentResolver;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.MediaPickerAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.objects.MediaItem;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.views.CustomDialog;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiMediaPickerActivity extends BaseActivity implements View.OnClickListener {
	
	public static final int MAX_FILES = 30;
	/**
	 * Intent extra that picks the media kind: 1 loads photos and any other value loads videos,
	 * with 1 used when the extra is absent.
	 */
	public static final String EXTRA_TYPE = "media_type";
	public static final String ACTION_MULTIPLE_PICK = "MultiImagePicker.ACTION_MULTIPLE_PICK";
	
	private MediaPickerAdapter mAdapter;
	private GridView mMediaGrid;
	private View myBtnBack, myBtnNext;
	private CustomDialog myDialog;
	private TextView myTvImport;
	/**
	 * Copy of the EXTRA_TYPE value, read again in onCreateOptionsMenu to choose the title text and
	 * icon.
	 */
	private int mType;
	
	/**
	 * While loading, any item whose sdcardPath matches an entry here (ignoring case) starts out
	 * selected; while this is null nothing is preselected.
	 */
	private List<MediaItem> selectedFiles;
	
	String action;
	@Override
	protected void onDestroy() {
		mAdapter.clearCacher();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		PurchaseTableAdapter tablePch = PurchaseTableAdapter.getInstance(this);
		// The upsell dialog appears only when there is no purchase record, no permanent purchase,
		// and the caller passed UNWCS as true; any one of these failing suppresses it.
		if(!tablePch.getPurchase() && !StoreHL3Dot1.getInstance(this).isPurchasePermanent() && getIntent().getBooleanExtra("UNWCS", false)) {		
			CustomDialogUNW mDialogUNW = new CustomDialogUNW(this, true);
			mDialogUNW.show();
		}
	}
	@Override
	public int setLayout() {
		return R.layout.activity_multi_media_picker;
	}
	
	@Override
	public void initComponents() {
		//bar
		myBtnBack = findViewById(R.id.btn_cancel);
		myBtnNext = findViewById(R.id.btn_next);
		myTvImport = (TextView) findViewById(R.id.tv_next);
		//media
		mType = getIntent().getIntExtra(EXTRA_TYPE, 1);
		mMediaGrid = (GridView) findViewById(R.id.media_grid);
		mAdapter = new MediaPickerAdapter(this);
		mAdapter.setMultiplePick(true);
		mMediaGrid.setAdapter(mAdapter);
		
		// Both loaders return their list already reversed, so the grid shows the highest
		// MediaStore IDs first.
		ArrayList<MediaItem> list = (mType == 1) ? getGalleryPhotos()
				: getGalleryVideos();
		mAdapter.addAll(list);
		// An empty adapter means the query found no rows or failed, since both loaders swallow
		// exceptions and return what they collected.
		if (mAdapter.getCount() == 0)
			showDialogNoVideos();
	}
	
	/**
	 * Used for both media kinds; OK and cancel (back or an outside touch) both finish the
	 * activity, so an empty picker never stays open.
	 */
	public void showDialogNoVideos() {
		myDialog = new CustomDialog(this, getString(R.string.txt_no_photos),
				getString(R.string.txt_no_photos_message));
		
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
		mMediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// The tapped cell view is passed so the adapter can update its look along with its
				// selected list; the label is then recomputed from that list.
				mAdapter.changeSelection(v, position);
			resetButtonNext();
				
			}
		});
		
		myBtnBack.setOnClickListener(this);
		myBtnNext.setOnClickListener(this);
		
	}
	
	/**
	 * Example: with 3 items selected the label reads the import string followed by "(3)", and with
	 * none it is the bare string; requestLayout lets the button resize to the new text width.
	 */
	public void resetButtonNext() {
		if (mAdapter.getSelected().size() > 0) {
			myTvImport.setText(getString(R.string.txt_import) + "(" + mAdapter.getSelected().size() + ")");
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

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_actiobar_title_black,
				null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#f25d62")));
		// Only the title text and icon differ between the two kinds; in both, tapping the icon
		// closes the picker the way back would.
		if (mType == 1) {
			TextView myTvTitle = (TextView) view.findViewById(R.id.tv_title);
			myTvTitle.setText(getString(R.string.txt_select_photos));	
			ImageView ic = (ImageView)view.findViewById(R.id.icon);
			ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_nav));
			ic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();					
				}
			});
		}
		else {
			TextView myTvTitle = (TextView) view.findViewById(R.id.tv_title);
			myTvTitle.setText(getString(R.string.txt_select_videos));
			ImageView ic = (ImageView)view.findViewById(R.id.icon);
			ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_nav));
			ic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();					
				}
			});
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_done) {
			return true;
		} else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reached from the next button: with at least one selection the list goes back as RESULT_OK
	 * under "all_path" and the picker closes, and with none a toast appears and the picker stays
	 * open.
	 */
	private void onDone() {
		ArrayList<MediaItem> selectedMedias = mAdapter.getSelected();
		if (selectedMedias.size() > 0) {
			Intent data = new Intent().putExtra("all_path", selectedMedias);			
			setResult(RESULT_OK, data);
			finish();
		} else {
			Toast.makeText(MultiMediaPickerActivity.this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
		}
	}
	
	private ArrayList<MediaItem> getGalleryPhotos() {
		ArrayList<MediaItem> galleryList = new ArrayList<MediaItem>();
		try {
			// DATE_MODIFIED is fetched only for photos; video items get neither a date nor a
			// solution value.
			final String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATE_MODIFIED };
			// Rows arrive in ascending _ID order, and the list is reversed at the end so the
			// highest IDs come first.
			final String orderBy = MediaStore.Images.Media._ID;
			ContentResolver cr = getContentResolver();
			// Stores all the images from the gallery in Cursor
			Cursor imagecursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					columns, null, null, orderBy);
			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					MediaItem item = new MediaItem();
					int dataColumnIndex = imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					item.id = imagecursor.getInt(imagecursor
							.getColumnIndex(MediaStore.Images.Media._ID));
					item.date = imagecursor
							.getLong(imagecursor
									.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
					// solution is the same fixed text for every photo; it is not read from the
					// row.
					item.solution = "1200 x 1200";
					item.type = MediaItem.Type.IMAGE;
					item.sdcardPath = imagecursor.getString(dataColumnIndex);
					
					// Linear scan for each row: n gallery rows against m preselected files costs
					// n×m comparisons, and a match sets isSeleted while the scan continues.
					if(selectedFiles != null) {
						for(int i = 0; i < selectedFiles.size(); i++) {								
							if(item.sdcardPath.equalsIgnoreCase(selectedFiles.get(i).sdcardPath)) {
								item.isSeleted = true;
							}
						}
					}
					
					galleryList.add(item);
				}
			}
			if (imagecursor != null) {
				imagecursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(galleryList);
		return galleryList;
	}
	
	private ArrayList<MediaItem> getGalleryVideos() {
		ArrayList<MediaItem> galleryList = new ArrayList<MediaItem>();
		try {
			final String[] columns = { MediaStore.Video.Media.DATA,
					MediaStore.Video.Media._ID };
			final String orderBy = MediaStore.Video.VideoColumns._ID;
			// Stores all the videos from the gallery in Cursor
			Cursor videoCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					columns, null, null, orderBy);
			if (videoCursor != null && videoCursor.getCount() > 0) {
				while (videoCursor.moveToNext()) {
					MediaItem item = new MediaItem();
					int dataColumnIndex = videoCursor
							.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
					item.id = videoCursor.getInt(videoCursor
							.getColumnIndex(MediaStore.Video.VideoColumns._ID));
					item.type = MediaItem.Type.VIDEO;
					item.sdcardPath = videoCursor.getString(dataColumnIndex);
					
					if(selectedFiles != null) {
						for(int i = 0; i < selectedFiles.size(); i++) {								
							if(item.sdcardPath.equalsIgnoreCase(selectedFiles.get(i).sdcardPath)) {
								item.isSeleted = true;
							}
						}
					}
					galleryList.add(item);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(galleryList); // Show the list in revered view(Newest to oldest)
		return galleryList;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_next:
			onDone();
			break;
		}
		
	}
	
	@Override
	public void onTrimMemory(int level) {
		// TRIM_MEMORY_MODERATE and the higher levels such as TRIM_MEMORY_COMPLETE clear the
		// adapter cache, while lighter levels keep it.
		if (level >= TRIM_MEMORY_MODERATE) {
			mAdapter.clearCacher();
		}
		
	}
	
}
