/*
 * Shows the videos held in the app's video table and lets the user add, view, rename, share,
 * restore and delete them. Adding goes through VideoPickerActivity under request code 1000: the
 * list it returns is handed to HideFile, and the broadcast receiver reloads the list when an
 * intent with TYPE 2 arrives, then may offer to delete the imported originals from the media
 * store. onResume and onDestroy each start an EncryptBack task kept in mTask, and viewVideo and
 * SharePhoto wait on it before they touch a file. Selection mode, toggled from the edit menu item,
 * shows the bottom bar and sends restore and delete to the adapter's selected items. A long press
 * outside that mode opens an action dialog for a single item.
 */
package com.daltezo.hurtlocker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.daltezo.hurtlocker.adapters.VideoAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.controls.thread.EncryptBack;
import com.daltezo.hurtlocker.controls.thread.HideFile;
import com.daltezo.hurtlocker.controls.thread.RestoreFile;
import com.daltezo.hurtlocker.objects.MediaItem;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.FileUtils;
import com.daltezo.hurtlocker.utils.Preferences;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreLanguage;
import com.daltezo.hurtlocker.views.CustomDialog;
import com.daltezo.hurtlocker.views.CustomDialogRateApp;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoLockActivity extends BaseActivity implements View.OnClickListener, VideoAdapter.OnActionListener {
	private ListView mListVideo;
	private TextView mTvMessage;
	private View myViewBottom, myBtnRestore, myBtnDelete, myBtnCancel;
	private VideoAdapter mAdapter;
	/**
	 * Latest EncryptBack task, replaced on every onResume and onDestroy; viewVideo and SharePhoto
	 * wait on whichever instance is stored here.
	 */
	private EncryptBack mTask;
	private TextView myTvTitle;
	private AlertDialog.Builder myDialogAction;
	private Dialog myDialogRename;
	/**
	 * Adapter position of the item last long-pressed; the action dialog callbacks and the rename
	 * save button both read it.
	 */
	private int myPositionVideo;
	private EditText mEdtRename;
	private Button mBtnCancelRename;
	private Button mBtnSaveRename;
	/**
	 * Extension, including its leading dot, split off the current name when the rename dialog
	 * opens and appended again on save.
	 */
	private String mExtentionFileCurrent;
	private LinearLayout myViewAdmob;
	private AdView adView;
	private CountDownTimer myCDT;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.imagelock_menu, menu);
		
		// Replaces the default title with a custom view; myTvTitle is assigned only here, and the
		// other methods that retitle the bar rely on it.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        LayoutInflater myInflaterActionBar = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View myViewActionBar = myInflaterActionBar.inflate(R.layout.view_actiobar_title_black, null);
        
        getSupportActionBar().setCustomView(myViewActionBar, layout);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
        myTvTitle = (TextView)myViewActionBar.findViewById(R.id.tv_title);
        myTvTitle.setText(getString(R.string.txt_video));
        
        // Tapping the custom icon closes the activity, as the home item does.
        ImageView ic = (ImageView)myViewActionBar.findViewById(R.id.icon);
        ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_nav));
        ic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Request code 1000 is the one onActivityResult checks to pick up the chosen videos.
		if (id == R.id.action_add) {
			Intent intent = new Intent(this, VideoPickerActivity.class);
			startActivityForResult(intent, 1000);
			return true;
		} else if (id == R.id.action_restore_all) {
			// Restores every row in the table, not just the rows the adapter shows or has
			// selected.
			RestoreFile rf = new RestoreFile(this,VideosTableAdapter.getInstance(getApplicationContext()).getAll(), 2);
			rf.execute();
			return true;
		} else if (id == R.id.action_edit) {
			// Toggles selection mode: the bottom bar's visibility is the flag, and the title and
			// the adapter's selectable state follow it; with no videos only a toast appears.
			if (mAdapter.getCount() > 0) {
				if (myViewBottom.isShown()) {
					myTvTitle.setText(getString(R.string.txt_video));
					myViewBottom.setVisibility(View.GONE);
					mAdapter.setSelectable(false);
				} else {
					myTvTitle.setText(getString(R.string.txt_manage_videos));
					myViewBottom.setVisibility(View.VISIBLE);
					mAdapter.setSelectable(true);
				}
			} else {
				Toast.makeText(this, getString(R.string.txt_no_video_manage),
						Toast.LENGTH_SHORT).show();
			}
		}else if(id == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean mReturnedFromShare;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1212 is the share chooser's request code; the flag is set whatever the result, so
		// onDestroy keeps the shared copies.
		if(requestCode == 1212) {
			mReturnedFromShare = true;
		}else{
			if (resultCode == RESULT_OK) {
				// Leaves selection mode before importing, then keeps the returned list so the
				// media store originals can be offered for deletion after hiding finishes.
				if (requestCode == 1000 && data != null) {
					try {
						myTvTitle.setText(getString(R.string.txt_video));
						myViewBottom.setVisibility(View.GONE);
						mAdapter.setSelectable(false);
						mListItemsDeleteImported = (List<MediaItem>)data.getSerializableExtra("all_path");
						if(mListItemsDeleteImported!=null){
							HideFile hf = new HideFile(this,mListItemsDeleteImported, 2);
							hf.execute();
						}
					} catch (Exception e) {
						
					}
				}
			}
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_lock_video;
	}

	@Override
	public void initComponents() {
		mListVideo = (ListView) findViewById(R.id.list_video);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
		myBtnRestore = findViewById(R.id.btn_restore);
		myBtnDelete = findViewById(R.id.btn_delete);
		myBtnCancel = findViewById(R.id.btn_cancel);
		myViewBottom = findViewById(R.id.ll_bottom);

		// Both dialogs are built before reload, so a long press or rename can never find them
		// unset.
		initDialogAction();
		initDialogRename();
		reload();

		// The same receiver is registered for both actions, and onDestroy unregisters it once.
		registerReceiver(fileEncryptDecryted, new IntentFilter("com.daltezo.hurtlocker.Encrypted"));
		registerReceiver(fileEncryptDecryted, new IntentFilter("com.daltezo.hurtlocker.Decypted"));
		
		// With an empty table the picker opens at once, with the UNWCS extra set; otherwise the
		// CustomDialogUNW dialog appears unless the purchase table or the permanent purchase store
		// records a purchase.
		if(VideosTableAdapter.getInstance(this).getCount()==0){
			Intent intent = new Intent(this, VideoPickerActivity.class);
			intent.putExtra("UNWCS",true);
			startActivityForResult(intent, 1000);
		}else{
			PurchaseTableAdapter tablePch = PurchaseTableAdapter.getInstance(this);
			boolean isPurchase = tablePch.getPurchase();
			if(isPurchase == false && !StoreHL3Dot1.getInstance(this).isPurchasePermanent()){
				CustomDialogUNW mDialogUNW = new CustomDialogUNW(this, true);
				mDialogUNW.show();
			}
		}
		
	}

	@Override
	public void addListeners() {
		myBtnCancel.setOnClickListener(this);
		myBtnDelete.setOnClickListener(this);
		myBtnRestore.setOnClickListener(this);

	}

	private void viewVideo(MediaStorageItem item) {
		// The stored file may sit at getNewPath with no extension, or with "." plus the extension
		// if an earlier view already renamed it; both cases are handled below.
		File file = new File(item.getNewPath());
		/** Wait until the background encryption task has finished **/
		if (mTask != null) {
			try {
				// get() blocks the calling thread until the task completes, and any exception from
				// it is ignored.
				mTask.get();
			} catch (Exception e) {
			}
		}
		if (file.exists()) {
			File dFile = new File(file.getAbsolutePath() + "." + item.getExtention());
			// Renames the stored file in place so it carries its extension, for example "/x/abc"
			// becomes "/x/abc.mp4", before the viewer is asked to open it.
			file.renameTo(dFile);
			FileUtils.changeAcessFile(dFile.getAbsolutePath());
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(dFile), "video/*");
				startActivity(Intent.createChooser(intent, getString(R.string.txt_choose_application)));
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
			}
		} else {
			// Already renamed by an earlier view, so it is opened as is; if neither path exists
			// nothing happens.
			File fileWithExtension = new File(item.getNewPath() + "." + item.getExtention());
			if (fileWithExtension.exists()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(fileWithExtension), "video/*");
					startActivity(Intent.createChooser(intent, getString(R.string.txt_choose_application)));
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	private BroadcastReceiver fileEncryptDecryted = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent!=null){
					// Acts only on TYPE 2, the same value this activity passes to EncryptBack,
					// HideFile and RestoreFile; the DELETE extra decides whether reload then
					// prompts to delete the imported originals.
					if(intent.getIntExtra("TYPE", -1) == 2){
						mIsShowDeleteImported = intent.getBooleanExtra("DELETE", false);
						reload();
					}
				}
			} catch (Exception e) {
				
			}
		}
	};
	
	private boolean mIsShowDeleteImported;

	/**
	 * Rebuilds the adapter from the table on every call, so selection state and any items removed
	 * only in memory are reset; the empty message replaces the list when no storage is mounted or
	 * no rows exist.
	 */
	public void reload() {
		try {
			boolean isSdcardAvailable = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (isSdcardAvailable) {
				mListVideo.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
				mAdapter = new VideoAdapter(this, getEncryptedVideos(2),this);
				mListVideo.setAdapter(mAdapter);
				if (mAdapter.getCount() > 0) {
					mListVideo.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);
				} else {
					mListVideo.setVisibility(View.GONE);
					mTvMessage.setVisibility(View.VISIBLE);
				}
				// The flag is cleared before the dialog opens, so one broadcast yields at most one
				// prompt.
				if(mIsShowDeleteImported){
					mIsShowDeleteImported = false;
					showDiaLogDeleteItemsImported();
				}
			} else {
				mTvMessage.setVisibility(View.VISIBLE);
				mListVideo.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The type argument is not used; every row of the video table is returned.
	 */
	private ArrayList<MediaStorageItem> getEncryptedVideos(int type) {
		return  VideosTableAdapter.getInstance(this).getAll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a new task, and the old reference is dropped.
		mTask = new EncryptBack(this, 2,null);
		mTask.execute();
		Log.d("TEST", "onResum");
	}
	
	/**
	 * Walks the tree recursively and deletes files only, so the directories themselves stay in
	 * place; the result is always true, even when the path is missing or a delete fails.
	 */
	public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            } else if (files != null){
	            for (int i = 0; i < files.length; i++) {
	                if (files[i].isDirectory()) {
	                    deleteDirectory(files[i]);
	                } else {
	                    files[i].delete();
	                }
	            }
            }
        }
        return true;
    }
	
	@Override
	public void onDestroy() {
		unregisterReceiver(fileEncryptDecryted);
		// Another EncryptBack runs after the receiver is unregistered; it is started with the
		// activity as its context.
		mTask = new EncryptBack(this, 2,null);
		mTask.execute();
		// Empties the directory that SharePhoto copies into, off the main thread, unless the share
		// chooser has returned, in which case the copies stay in place.
		if (!mReturnedFromShare) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					deleteDirectory(new File(Preferences.getInstance(VideoLockActivity.this).getViewVideoRootPath()));
					return null;
				}
			}.execute();
		}
		Log.d("TEST", "OnDestroy");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			myTvTitle.setText(getString(R.string.txt_video));
			myViewBottom.setVisibility(View.GONE);
			mAdapter.setSelectable(false);
			break;
		case R.id.btn_restore:
			if (mAdapter.getSelectedItem().size() > 0) {
				showDiaLogRestore();
			} else
				Toast.makeText(this,
						getString(R.string.txt_no_item_selected),
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_delete:
			if (mAdapter.getSelectedItem().size() > 0) {
				showDiaLogDeleteItems();
			} else
				Toast.makeText(this,
						getString(R.string.txt_no_item_selected),
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_save_rename:
			// Save flow: a blank name gives a toast; then the regex check; then an unchanged name
			// just closes the dialog; then a name already in the table gives a toast; otherwise
			// the database and the in-memory item are both updated.
			if(mEdtRename.getText().toString().trim().length()>0){
				if(!isFileValid(mEdtRename.getText().toString().trim())){
					Toast.makeText(VideoLockActivity.this, getString(R.string.txt_filename_invalid), Toast.LENGTH_SHORT).show();
					break;
				}
				// For example, input "holiday" with mExtentionFileCurrent ".mp4" gives
				// "holiday.mp4".
				String newFileName = mEdtRename.getText().toString().trim()+mExtentionFileCurrent;
				MediaStorageItem itemRename = mAdapter.getItem(myPositionVideo);
				if(itemRename.getName().trim().equals(newFileName)){
					Toast.makeText(VideoLockActivity.this, getString(R.string.txt_changed_successfully), Toast.LENGTH_SHORT).show();
					myDialogRename.dismiss();
				}else{
					// checkFileName reports whether another row already uses the name; only when
					// it does not is the rename applied.
					if(!VideosTableAdapter.getInstance(VideoLockActivity.this).checkFileName(newFileName)){
						// set Name
						mAdapter.getItem(myPositionVideo).setName(newFileName);
						// update
						VideosTableAdapter.getInstance(VideoLockActivity.this).updateFileName(mAdapter.getItem(myPositionVideo).getId(), newFileName,mAdapter.getItem(myPositionVideo).getOrgPath());
						String oldFile = mAdapter.getItem(myPositionVideo).getOrgPath();
						String[] arrTmp = oldFile.split("/");
						String oldFileName = "";
						if(arrTmp.length>0){
							oldFileName = arrTmp[arrTmp.length - 1];
						}
						
						// Swaps the last path segment, for example "/sdcard/DCIM/clip.mp4" with
						// new name "trip.mp4" becomes "/sdcard/DCIM/trip.mp4"; replace() swaps
						// every occurrence of the old name in the path.
						mAdapter.getItem(myPositionVideo).setOrgPath(oldFile.replace(oldFileName, newFileName));
						
						Toast.makeText(VideoLockActivity.this, getString(R.string.txt_changed_successfully), Toast.LENGTH_SHORT).show();
						mAdapter.notifyDataSetChanged();
						myDialogRename.dismiss();
					}else{
						Toast.makeText(VideoLockActivity.this, getString(R.string.txt_file_exist), Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(VideoLockActivity.this, getString(R.string.txt_file_name_not_blank), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_cancel_rename:
			myDialogRename.dismiss();
			break;
		}
	}
	
	public static boolean isFileValid(String filename) {
		/**
		 * Valid only if the name contains none of the characters in the excluded class
		 */

		boolean feedback = false;
		// Matches only when every character lies outside the bracketed class; inside a class ")-+"
		// is read as a range, so characters between those two are excluded as well. An empty
		// string matches.
		String expression = "[^!@#$%^&*()-+=><,?\\/]*";
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(filename);
		if (matcher.matches()) {
			feedback = true;
		}
		return feedback;
	}

	/**
	 * The count in the message is taken from the adapter's selection at the time the dialog opens.
	 */
	public void showDiaLogRestore() {
		final CustomDialog dialog = new CustomDialog(this,
				getString(R.string.txt_restore_to_phone),
				getString(R.string.txt_restore_videos_ms, ""
						+ mAdapter.getSelectedItem().size()));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				myTvTitle.setText(getString(R.string.txt_video));
				// Passes the selected items themselves; the adapter leaves selection mode right
				// after the task starts.
				RestoreFile rf = new RestoreFile(VideoLockActivity.this, mAdapter.getSelectedItem(),2);
				rf.execute();
				mAdapter.setSelectable(false);
				myViewBottom.setVisibility(View.GONE);
			}
		});
		dialog.show();
	}

	public void showDiaLogDeleteItems() {
		final CustomDialog dialog = new CustomDialog(this,
				getString(R.string.txt_delete_video),
				getString(R.string.txt_delete_videos_ms, mAdapter.getSelectedItem().size()));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				new AsynDeleteData().execute();
			}
		});
		dialog.show();
	}
	

	/**
	 * Builds the long-press menu: the resource titles get a rename entry inserted at index 2, for
	 * example five titles t0..t4 become t0, t1, rename, t2, t3, t4. The icon array needs at least
	 * that many entries, and the order must match switch cases 0 to 5.
	 */
	public void initDialogAction(){
		String[] titleTmp = getResources().getStringArray(R.array.arr_photo_action);
		final String[] title = new String[(titleTmp.length+1)];
		String[] icon = getResources().getStringArray(R.array.arr_photo_icon);
		for (int i = 0; i < title.length; i++) {
			if(i<2){
				title[i] = titleTmp[i];
			}else if(i==2){
				title[i] = getString(R.string.txt_rename);
			}
			else{
				title[i] = titleTmp[i-1];
			}
		}
		
		
		final Item[] items = new Item[title.length];

		for (int i = 0; i < title.length; i++) {
			items[i] = new Item(title[i], icon[i]);
		}

		ListAdapter adapter = new ArrayAdapter<Item>(this,
				android.R.layout.select_dialog_item, android.R.id.text1,
				items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// User super class to create the View
				
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				// Put the image on the TextView
				int resId = getResources().getIdentifier(items[position].icon,
						"drawable", getPackageName());

				tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
				Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_500.ttf");
				tv.setTypeface(typeface);
				tv.setTextSize(20);

				// Add margin between image and text (support various screen
				// densities)
				int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp8);

				return v;
			}
		};

		myDialogAction = new AlertDialog.Builder(this).setTitle(getString(R.string.txt_actions))
										.setAdapter(adapter, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The item is fetched when the entry is clicked,
												// using the position saved by onLongClickItem.
												MediaStorageItem selectedItem = mAdapter
														.getItem(myPositionVideo);
												switch (which) {
												case 0:
													onClickItem(selectedItem, myPositionVideo);
													break;
												case 1:
													showDiaLogDeleteItem(selectedItem);
													break;
												case 2:
													// The extension is whatever follows the last dot,
													// for example "clip.mp4" gives ".mp4", and the field
													// shows "clip".
													String[] name = selectedItem.getName().split("\\.");
													mExtentionFileCurrent = "."+name[name.length-1];
													mEdtRename.setText(selectedItem.getName().replace(mExtentionFileCurrent, ""));
													myDialogRename.show();
													break;
												case 3:
													showDiaLogRestoreItem(selectedItem);
													break;
												case 4:
													showDetail(selectedItem);
													break;
												case 5:
													File file = new File(selectedItem.getNewPath());
													// formatSize gives megabytes; commas are turned into
													// dots so parseDouble accepts a locale formatted
													// value. For example 26214400 bytes gives "25",
													// which is not below 25, so the large-file alert
													// shows instead of sharing.
													if(Double.parseDouble(formatSize(file.length()).replace(",", "."))<25){
														share(selectedItem);
													}else{
														showDialogLargeFile();
													}
													break;
												default:
													break;
												}
											}

										});
		
	}

	/**
	 * An alert with a single button whose click does nothing beyond the dialog's own handling.
	 */
	public void showDialogLargeFile() {
		CustomDialog dialog = new CustomDialog(this,getString(R.string.txt_alert),
				getString(R.string.txt_large_file));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {
			@Override
			public void Click() {
			}
		});
		
		dialog.show();
		dialog.setTextBtn(getString(R.string.txt_ok), getString(R.string.txt_cancel));
		dialog.goneBtn2();
	}

	public void showDetail(MediaStorageItem item) {
		String filename = item.getName(); 
		File file = new File(item.getNewPath());
		// Falls back to the path with an extension, as left by viewVideo; if neither exists,
		// File.length() is 0 and the size shows "0".
		if(!file.exists()){
			file = new File(item.getNewPath() + "." + item.getExtention());
		}
		String size = formatSize(file.length());
		// A non-zero language setting shows a comma decimal separator, for example "1.5" becomes
		// "1,5".
		if(StoreLanguage.getInstance(this).getStore()!=0)
		{
			size = size.replace(".", ",");
		}
		CustomDialog dialog = new CustomDialog(this,getString(R.string.txt_video_detail1),
				getString(R.string.txt_video_deatail,filename,size));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {
			@Override
			public void Click() {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		dialog.showImage(item, 2);
		dialog.setTextBtn1(getString(R.string.txt_ok));
		dialog.goneBtn2();
	}
	
	 private String formatSize(long fileSizeInByte) {
	        // Up to two decimals and no grouping, for example 1572864 bytes gives 1.5 and prints
	        // "1.5" or "1,5" depending on the default locale's separator.
	        DecimalFormat fileSizeFormater = new DecimalFormat("##.##");
	        return fileSizeFormater.format(fileSizeInByte * 1.0 / (1024 * 1024))+"";
	    }

	public void share(MediaStorageItem item) {
		new SharePhoto(item).execute();
	}
	
	/**
	 * Copies the stored video into the view-video root directory in the background and opens a
	 * share chooser for the copy under request code 1212, so onActivityResult can mark that a
	 * share has returned.
	 */
	public class SharePhoto extends AsyncTask<Void, Void, Uri>{
		private ProgressDialog dialog;
		private MediaStorageItem mItem;

		public SharePhoto(MediaStorageItem item) {
			this.mItem = item;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new ProgressDialog(VideoLockActivity.this);
			dialog.setCancelable(false);
			dialog.show();
			
		}
		
		@Override
		protected Uri doInBackground(Void... params) {
			Uri uri = null;
			File file = new File(mItem.getNewPath());
			/** Wait until the background encryption task has finished **/
			while (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {}
			if (file.exists()) {
				// The copy keeps the item's display name without adding the extension, unlike the
				// branch below.
				File dFile = new File(Preferences.getInstance(VideoLockActivity.this).getViewVideoRootPath()+"/"+mItem.getName());
				if (!HideFile.copyFile(file, dFile)) {
					// A failed copy returns null, which onPostExecute reports with the
					// no-application toast.
					return null;
				}
				FileUtils.changeAcessFile(dFile.getAbsolutePath());
				uri = Uri.fromFile(dFile);

			} else {
				File fileWithExtension = new File(mItem.getNewPath() + "." + mItem.getExtention());
				if (fileWithExtension.exists()) {
					try {
						File dFile = new File(Preferences.getInstance(VideoLockActivity.this).getViewVideoRootPath()+"/"+mItem.getName()+"."+mItem.getExtention());
						if (!HideFile.copyFile(fileWithExtension, dFile)) {
							return null;
						}
						FileUtils.changeAcessFile(dFile.getAbsolutePath());
						uri = Uri.fromFile(dFile);
					} catch (Exception e) {
						
					}
				}
			}
			
			return uri;
		}
		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
			// A null result covers a failed copy as well as the case where neither source path
			// exists.
			if(result == null){
				Toast.makeText(getApplicationContext(),getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
			}else{
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setData(result);
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, result);
				startActivityForResult(Intent.createChooser(shareIntent,getString(R.string.txt_share_via)),1212);
			}
		}
	}


	/**
	 * Restores one item by wrapping it in a single-element list for RestoreFile.
	 */
	public void showDiaLogRestoreItem(final MediaStorageItem item) {
		final CustomDialog dialog = new CustomDialog(this,
				getString(R.string.txt_restore_to_phone),
				getString(R.string.txt_restore_videos_ms, "1"));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				ArrayList<MediaStorageItem> arr = new ArrayList<MediaStorageItem>();
				arr.add(item);
				RestoreFile rf = new RestoreFile(VideoLockActivity.this, arr,2);
				rf.execute();
				
				// refresh the list
				mAdapter.notifyDataSetChanged();
				// Checks the adapter's count right after the task starts; the adapter's items are
				// not changed in this method.
				if(mAdapter.getCount()>0){
					mListVideo.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);
				}else{
					mListVideo.setVisibility(View.GONE);
					mTvMessage.setVisibility(View.VISIBLE);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Deletes one item after confirmation, through AsynDeleteVideo.
	 */
	public void showDiaLogDeleteItem(final MediaStorageItem item) {
		final CustomDialog dialog = new CustomDialog(this,
				getString(R.string.txt_delete_video),
				getString(R.string.txt_delete_videos_ms, 1));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				new AsynDeleteVideo(item).execute();
			}
		});
		dialog.show();
	}

	/**
	 * Deletes every selected video in two phases: table rows and stored files in the background,
	 * then the adapter entries and selection mode on the main thread.
	 */
	public class AsynDeleteData extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(VideoLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (MediaStorageItem video : mAdapter.getSelectedItem()) {
				VideosTableAdapter.getInstance(getApplicationContext()).remove(video.getId());
				try {
					// Only the path without an extension is deleted, and a failure is ignored.
					new File(video.getNewPath()).delete();
				} catch (Exception e) {}
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(VideoLockActivity.this, getString(R.string.txt_deleted_success),
					Toast.LENGTH_SHORT).show();
			// Removes the same selection that the background loop iterated over, before selection
			// mode is switched off.
			for (MediaStorageItem video : mAdapter.getSelectedItem()) {
				mAdapter.remove(video);
			}
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
			myTvTitle.setText(getString(R.string.txt_video));
			mAdapter.setSelectable(false);
			mAdapter.notifyDataSetChanged();
			myViewBottom.setVisibility(View.GONE);
			if (mAdapter.getCount() > 0) {
				mListVideo.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
			} else {
				mListVideo.setVisibility(View.GONE);
				mTvMessage.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Background removal of one video's table row and stored file, then removal of the item from
	 * the adapter on the main thread.
	 */
	public class AsynDeleteVideo extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mDialog;
		private MediaStorageItem item;
		
		
		
		public AsynDeleteVideo(MediaStorageItem item) {
			super();
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(VideoLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The table row is removed before the file, so the row goes even if the file delete
			// fails.
			VideosTableAdapter.getInstance(getApplicationContext()).remove(item.getId());
			try {
				new File(item.getNewPath()).delete();
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
			mAdapter.remove(item);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(VideoLockActivity.this,
					getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT)
					.show();
			
			if (mAdapter.getCount() > 0) {
				mListVideo.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
			} else {
				mListVideo.setVisibility(View.GONE);
				mTvMessage.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	public void onClickItem(MediaStorageItem item, int position) {
		viewVideo(item);
	}

	@Override
	public void onLongClickItem(MediaStorageItem item, int position) {
		// Long presses are ignored in selection mode; otherwise the position is saved for the
		// action dialog and the rename dialog.
		if(!myViewBottom.isShown()){
			myPositionVideo = position;
			myDialogAction.show();
		}
	}

	/**
	 * Row model for the action dialog; toString supplies the text that the ArrayAdapter shows, and
	 * icon is a drawable resource name.
	 */
	public class Item {
		public final String text;
		public final String icon;

		public Item(String text, String icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves selection mode first, and a second press closes the activity.
		if(mAdapter != null && mAdapter.isSelectable()){
			myTvTitle.setText("Videos");
			myViewBottom.setVisibility(View.GONE);
			mAdapter.setSelectable(false);
		}else{
			super.onBackPressed();
		}
		
	};
	
	/**
	 * Media store items returned by the picker, kept between onActivityResult and the later delete
	 * prompt and its task.
	 */
	private List<MediaItem> mListItemsDeleteImported;
	public void showDiaLogDeleteItemsImported(){
		try {
			// Nothing to offer when the picker returned no items.
			if(mListItemsDeleteImported == null || mListItemsDeleteImported.size()==0){
				return;
			}
			CustomDialog dialog = new CustomDialog(this,getString(R.string.txt_delete_video),
					getString(R.string.txt_delete_video_imported,mListItemsDeleteImported!=null?mListItemsDeleteImported.size()+"":"0"));
			dialog.setOnClickOk(new CustomDialog.OnClickOk() {
				@Override
				public void Click() {
					new AsynDeleteDataImported().execute();
				}
			});
			dialog.setOnClickNo(new CustomDialog.OnClickNo() {
				@Override
				public void Click() {
					// Declining the deletion still offers the rate dialog if the app has not been
					// rated yet.
					if(!StoreHL3Dot1.getInstance(VideoLockActivity.this).getRateApp()){
						CustomDialogRateApp rateDialog = new CustomDialogRateApp(VideoLockActivity.this);
						rateDialog.show();
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Removes each imported original from the media store by its id, then shows a success toast
	 * and the rate dialog if the app has not been rated yet.
	 */
	public class AsynDeleteDataImported extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mDialog;
		@Override
		protected Void doInBackground(Void... params) {
			if (mListItemsDeleteImported != null) {
				for (MediaItem item : mListItemsDeleteImported) {
					Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(item.id));
					getContentResolver().delete(uri, null,null);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(VideoLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(VideoLockActivity.this, getString(R.string.txt_deleted_success),Toast.LENGTH_SHORT).show();
			
			if(!StoreHL3Dot1.getInstance(VideoLockActivity.this).getRateApp()){
				CustomDialogRateApp rateDialog = new CustomDialogRateApp(VideoLockActivity.this);
				rateDialog.show();
			}
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Creates a title-less dialog whose window is full width and centred with the dim flag
	 * cleared; its view comes from getViewRename, which must run first so mEdtRename exists.
	 */
	public void initDialogRename() {
		// Dialog
		myDialogRename = new Dialog(this);
		myDialogRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialogRename.setContentView(getViewRename());

		Window window = myDialogRename.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Clears only the dim bit and keeps the other window flags.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialogRename.getWindow().setAttributes(wlp);
	}

	public View getViewRename() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View viewRename = layoutInflater.inflate(R.layout.view_rename_dialog,
				null);
		mEdtRename = (EditText)viewRename.findViewById(R.id.edt_file_name);
		mBtnSaveRename = (Button)viewRename.findViewById(R.id.btn_save_rename);
		mBtnCancelRename = (Button)viewRename.findViewById(R.id.btn_cancel_rename);
		// Both buttons are routed to this activity's onClick, where their ids select the rename
		// cases.
		mBtnSaveRename.setOnClickListener(this);
		mBtnCancelRename.setOnClickListener(this);
		return viewRename;
	}
	
	
	
}
