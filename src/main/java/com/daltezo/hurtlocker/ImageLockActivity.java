/*
 * Shows the photo rows stored in PhotosTableAdapter in a grid and lets the user import, view,
 * rename, delete, restore, inspect and share them. AsynReload reads the rows off the UI thread and
 * builds a fresh EncryptMediaAdapter. A broadcast with TYPE 1 starts AsynReload again, and the
 * reload may then offer to delete the imported originals. The visibility of the bottom bar serves
 * as the multi-select flag: the grid listeners, back handling and the edit item all branch on it.
 * Long-press stores a grid position that the action and rename dialogs read later. EncryptBack
 * tasks start on resume, on destroy and when the detail dialog closes; the view folder is emptied
 * on resume and the share folder on destroy.
 */
package com.daltezo.hurtlocker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.daltezo.hurtlocker.adapters.EncryptMediaAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.controls.thread.EncryptBack;
import com.daltezo.hurtlocker.controls.thread.HideFile;
import com.daltezo.hurtlocker.controls.thread.RestoreFile;
import com.daltezo.hurtlocker.objects.MediaItem;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.FileUtils;
import com.daltezo.hurtlocker.utils.Preferences;
import com.daltezo.hurtlocker.utils.Statics;
import com.daltezo.hurtlocker.utils.StoreDeleteFileShare;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreLanguage;
import com.daltezo.hurtlocker.views.CustomDialog;
import com.daltezo.hurtlocker.views.CustomDialog.OnClickNo;
import com.daltezo.hurtlocker.views.CustomDialog.OnClickOk;
import com.daltezo.hurtlocker.views.CustomDialogRateApp;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLockActivity extends BaseActivity implements OnClickListener{

	/**
	 * Replaced by a new instance on each AsynReload run, so any selection held by the previous
	 * adapter is dropped; it is null until the first reload finishes.
	 */
	private EncryptMediaAdapter mAdapter;
	private GridView mImagesGrid;
	/**
	 * Holds the most recently started EncryptBack task. getDropboxIMGSize waits on it, and each
	 * place that starts a task overwrites it.
	 */
	private EncryptBack mTask;
	/**
	 * Items the picker returned under "all_path". The list is kept after HideFile starts so that
	 * showDiaLogDeleteItemsImported can later offer to delete their MediaStore entries.
	 */
	private List<MediaItem> mListItemsDeleteImported;
	private String mPathShare;
	private TextView mTvMessage;
	private AlertDialog.Builder myDialogAction;
	/**
	 * myViewBottom being shown means multi-select mode. The grid listeners, onBackPressed and the
	 * edit menu item all test its visibility rather than a separate flag.
	 */
	private View myViewBottom, myBtnRestore, myBtnDelete, myBtnCancel;
	private TextView myTvTitle;
	/**
	 * Extension including its dot, e.g. ".jpg". It is taken from the item's name when the rename
	 * dialog opens and appended again on save.
	 */
	private String mExtentionFileCurrent;
	/**
	 * Set on long-press. The action dialog and the rename save both read it and assume the adapter
	 * contents have not shifted since.
	 */
	private int myPositionPhoto;
	private Dialog myDialogRename;
	private EditText mEdtRename;
	private Button mBtnSaveRename, mBtnCancelRename;
	
	private LinearLayout myViewAdmob;

	private AdView adView;
	/**
	 * Copied from the "DELETE" extra of a TYPE 1 broadcast. The next AsynReload consumes it: it
	 * clears the flag and shows the delete-imported prompt.
	 */
	private boolean mIsShowDeleteImported;

	/**
	 * for low memory
	 */
	@Override
	public void onLowMemory() {
		// mAdapter is null until the first reload completes.
		if(mAdapter != null){
			mAdapter.clearMemory();
		}
		System.gc();
		super.onLowMemory();
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.imagelock_menu, menu);

		// myTvTitle is assigned only in this method, so every later title change depends on the
		// options menu having been created.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View view = ((LayoutInflater) ImageLockActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view,layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		myTvTitle = (TextView) view.findViewById(R.id.tv_title);
		myTvTitle.setText(getString(R.string.txt_photo));

		ImageView ic = (ImageView)view.findViewById(R.id.icon);
		// Tapping the action-bar icon closes the screen, as the home item does.
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_nav));
		ic.setOnClickListener(new OnClickListener() {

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

		// Request code 1000 is the one onActivityResult matches to hide the picked items.
		if (id == R.id.action_add) {
			startActivityForResult(new Intent(this, MultiMediaPickerActivity.class), 1000);
			return true;
		}
		else if(id == R.id.action_restore_all){
			// Passes every stored photo row to RestoreFile, not only the selection, with type 1.
			new RestoreFile(this, PhotosTableAdapter.getInstance(getApplicationContext()).getAll(), 1).execute();
			return true;
		}
		else if(id == R.id.action_edit){
			// Edit toggles multi-select mode by showing or hiding the bottom bar and the adapter's
			// pick mode together. On an empty grid it only shows a toast.
			if(mAdapter.getCount()>0){
				if(myViewBottom.isShown()){
					myTvTitle.setText(getString(R.string.txt_photo));
					myViewBottom.setVisibility(View.GONE);
					mAdapter.setMultiplePick(false);
					mAdapter.notifyDataSetChanged();
				}else{
					myTvTitle.setText(getString(R.string.txt_mnage_photos));
					myViewBottom.setVisibility(View.VISIBLE);
					mAdapter.setMultiplePick(true);
					mAdapter.notifyDataSetChanged();
				}
			}else{
				Toast.makeText(ImageLockActivity.this, getString(R.string.txt_no_photo_manage), Toast.LENGTH_SHORT).show();
			}
		} else if (id == android.R.id.home) {
			finish();
		}

		// Add and restore-all return early. Edit and home fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1212 is ignored before the result code is even checked.
		if (requestCode == 1212) {

		} else  {
			if(resultCode != RESULT_OK){
				return;
			}

			if(requestCode == 1000 && data != null){
				try {
					myTvTitle.setText(getString(R.string.txt_photo));
					myViewBottom.setVisibility(View.GONE);
					mAdapter.setMultiplePick(false);
					mAdapter.notifyDataSetChanged();
					// The picker hands back its items as a serialized list. A wrong type or any
					// other exception is swallowed by the catch below, and then nothing is hidden.
					mListItemsDeleteImported = (List<MediaItem>) data.getSerializableExtra("all_path");
					if(mListItemsDeleteImported != null){
						// HideFile receives the same list object that stays in
						// mListItemsDeleteImported for the later delete-originals prompt.
						new HideFile(this, mListItemsDeleteImported, 1).execute();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public int setLayout() {
		return R.layout.activity_lock_image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set true here and false in onDestroy, so the StoreDeleteFileShare photo flag spans this
		// screen's lifetime.
		StoreDeleteFileShare.getInstance(this).setPhoto(true);
	}

	@Override
	public void initComponents() {
		mImagesGrid = (GridView) findViewById(R.id.grid_image);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
		myBtnRestore = findViewById(R.id.btn_restore);
		myBtnDelete = findViewById(R.id.btn_delete);
		myBtnCancel = findViewById(R.id.btn_cancel);
		myViewBottom = findViewById(R.id.ll_bottom);
		// Both dialogs are built once here and reused. mEdtRename and the rename buttons exist
		// only after initDialogRename has run.
		initDialogAction();
		initDialogRename();
		reload();
		// One receiver instance is registered for both actions, and onDestroy unregisters it with
		// a single call.
		registerReceiver(fileEncryptDecryted,   new IntentFilter("com.daltezo.hurtlocker.Encrypted"));  
		registerReceiver(fileEncryptDecryted,   new IntentFilter("com.daltezo.hurtlocker.Decypted")); 
		// AsynCheck opens the picker at once when no photo rows exist yet.
		new AsynCheck().execute();
	}

	@Override
	public void addListeners() {
		mImagesGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multi-select mode a tap toggles the item's selection instead of opening the
				// viewer.
				if(myViewBottom.isShown()){
					mAdapter.changeSelection(position);
					mAdapter.notifyDataSetChanged();
				}else{
					Intent intent = new Intent(ImageLockActivity.this,ViewPhotosActivity.class);
					// The viewer receives the full data list under "MediaStore" and the tapped
					// index under "Position".
					intent.putExtra("MediaStore", mAdapter.getAllData());
					intent.putExtra("Position",position);
					startActivity(intent);
				}
			}
		});

		mImagesGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Long-press does nothing in multi-select mode, but returning true still consumes
				// the event so no click follows.
				if(!myViewBottom.isShown()){
					myPositionPhoto = position;
					myDialogAction.show();
				}
				return true;
			}
		});

		myBtnCancel.setOnClickListener(this);
		myBtnDelete.setOnClickListener(this);
		myBtnRestore.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		try {
			// Back first leaves multi-select mode and finishes the activity only when the bar is
			// already hidden.
			if(myViewBottom.isShown()){
				myTvTitle.setText(getString(R.string.txt_photo));
				myViewBottom.setVisibility(View.GONE);
				mAdapter.setMultiplePick(false);
				mAdapter.notifyDataSetChanged();
			}else{
				finish();
			}
		} catch (Exception e) {
		}

	}

	public void reload()
	{
		// Each call starts a new AsynReload, and its result is applied in onPostExecute on the UI
		// thread.
		new AsynReload().execute();
	}

	private ArrayList<MediaStorageItem> getEncryptedImages(int sdType) {
		return PhotosTableAdapter.getInstance(this).getAll();

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// A fresh EncryptBack with type 1 and a null third argument starts on every resume and
			// is kept in mTask.
			mTask = new EncryptBack(getApplicationContext(), 1, null);
			mTask.execute();
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Empties the view-image folder off the UI thread. deleteDirectory removes the
					// files but leaves the folders in place.
					deleteDirectory(new File(Preferences.getInstance(ImageLockActivity.this).getViewImageRootPath()));
					return null;
				}

			}.execute();
		} catch (Exception e) {
		}

	}

	/**
	 * Walks the parent of the cache directory, which is the app's data directory. It logs each
	 * entry's name, length and recursive size, and deletes only the entry named "cache" with
	 * everything in it.
	 */
	public void clearApplicationData(Context context) {
		File cache = context.getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				File f = new File(appDir, s);
				Log.d("TEST", f.getName() + ":" + f.length() + "; " +folderSize1(f));
				if (s.equals("cache")) {						 
					deleteDir(f);
				}						   
			}						   
		}	
	}

	/**
	 * Sums file lengths recursively, so a directory counts as the total of its contents. For
	 * example, files of 100 and 50 bytes plus a subfolder holding 25 bytes give 175.
	 */
	public long folderSize1(File directory) {
		long length = 0;
		for (File file : directory.listFiles()) {
			if (file.isFile())
				length += file.length();
			else
				length += folderSize1(file);
		}
		return length;
	}

	/**
	 * Deletes every entry named "files" or "logs" anywhere under dir and descends into all other
	 * entries. It returns true in every case, including null or non-directory input.
	 */
	private static boolean runDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {

				if(children[i].equals("files") || children[i].equals("logs")){            		
					deleteDir(new File(dir, children[i]));
				}else{
					runDir(new File(dir, children[i]));
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Deletes depth-first so that each directory is empty before its own delete. The first child
	 * that fails makes it return false and leaves the remaining children; a plain file is deleted
	 * directly.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File f = new File(dir, children[i]);
				boolean success = deleteDir(f);
				if (!success) {						   
					return false;						   
				}						     
			}						  
		}						  
		return dir.delete();			
	}

	/**
	 * Uses reflection to find the first declared method named freeStorage on the runtime
	 * PackageManager class and invokes it with 0 and null. Any failure is ignored, and the loop
	 * stops after that first match.
	 */
	public void clearCache(){
		PackageManager pm = getPackageManager();
		Method[] methods = pm.getClass().getDeclaredMethods();
		for (Method m : methods) {
			if (m.getName().equals("freeStorage")) {
				try {
					long desiredFreeStorage = 0;
					m.invoke(pm, desiredFreeStorage, null);
				} catch (Exception e) {
				}

				break;
			}
		}
	}

	/**
	 * Deletes every file beneath path recursively but keeps the directories. A missing path or a
	 * null listing returns straight away, and the result is true in every case.
	 */
	public static boolean deleteDirectory(File path) {

		if( path.exists() ) {

			File[] files = path.listFiles();
			if (files==null) {
				return true;

			}
			for(int i=0; i<files.length; i++) {

				if(files[i].isDirectory()) {

					deleteDirectory(files[i]);

				}

				else {

					files[i].delete();
				}
			}
		}

		return true;

	}

	/**
	 * Counts the stored photos off the UI thread, then decides on the UI thread whether to open
	 * the picker or possibly the CustomDialogUNW.
	 */
	public class AsynCheck extends AsyncTask<Void, Void, Integer>{
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Void... params) {

			return PhotosTableAdapter.getInstance(ImageLockActivity.this).getCount();
		}
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// With no rows, opens the picker with "UNWCS" set. It uses request 1000, so the result
			// is hidden like a normal add.
			if(result == 0){
				Intent intent = new Intent(ImageLockActivity.this, MultiMediaPickerActivity.class);
				intent.putExtra("UNWCS", true);
				startActivityForResult(intent, 1000);
			}else{
				PurchaseTableAdapter tablePch = PurchaseTableAdapter.getInstance(ImageLockActivity.this);
				// CustomDialogUNW is shown only when neither PurchaseTableAdapter nor StoreHL3Dot1
				// reports a purchase.
				if(tablePch.getPurchase()){

				}else{
					if (StoreHL3Dot1.getInstance(ImageLockActivity.this).isPurchasePermanent()) {

					}else{
						CustomDialogUNW mDialogUNW = new CustomDialogUNW(ImageLockActivity.this, true);
						mDialogUNW.show();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Before the activity goes, it starts one more EncryptBack, clears the
		// StoreDeleteFileShare flag set in onCreate and empties the share folder.
		if(mAdapter != null){
			mAdapter.clearMemoryCache();
		}
		System.gc();
		// Pairs with the registration in initComponents.
		unregisterReceiver(fileEncryptDecryted);
		mTask = new EncryptBack(getApplicationContext(), 1, null);
		mTask.execute();
		StoreDeleteFileShare.getInstance(this).setPhoto(false);
		deleteDirectory(new File(Preferences.getInstance(this).getViewShareImageRootPath()));
		super.onDestroy();
	}

	/**
	 * Reloads the photo list when photos have been encrypted or decrypted
	 */
	private BroadcastReceiver fileEncryptDecryted = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) { 
			try {
				if(intent != null){
					// Only TYPE 1 is handled. The "DELETE" flag is stored before reload so
					// AsynReload sees it when it finishes.
					int type = intent.getIntExtra("TYPE", -1);
					if(type == 1){
						mIsShowDeleteImported = intent.getBooleanExtra("DELETE", false);
						reload();
						
					}
				}
			} catch (Exception e) {
			}

		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_restore: 
			// Restore and delete need at least one selected item; otherwise a toast is shown.
			if(mAdapter.getSelected().size() > 0){

				showDiaLogRestore();
			}else{
				Toast.makeText(ImageLockActivity.this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_delete:
			if(mAdapter.getSelected().size() > 0){
				showDiaLogDeleteItems();

			}else{
				Toast.makeText(ImageLockActivity.this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_cancel:
			myTvTitle.setText(getString(R.string.txt_photo));
			myViewBottom.setVisibility(View.GONE);
			mAdapter.setMultiplePick(false);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_save_rename:
			// The input is trimmed, must be non-empty and must pass isFileValid; then the saved
			// extension is appended. For example, "sea" plus ".jpg" gives "sea.jpg".
			if(mEdtRename.getText().toString().trim().length() > 0){
				if(isFileValid(mEdtRename.getText().toString().trim())){
					String newFileName = mEdtRename.getText().toString().trim() + mExtentionFileCurrent;  
					MediaStorageItem itemRename = mAdapter.getItem(myPositionPhoto);
					// An unchanged name reports success and closes the dialog without touching the
					// database.
					if(itemRename.getName().trim().equals(newFileName)){
						Toast.makeText(ImageLockActivity.this, getString(R.string.txt_changed_successfully), Toast.LENGTH_SHORT).show();
						myDialogRename.dismiss();
						return;
					}
					// The database check rejects a name that a stored row already uses.
					if(PhotosTableAdapter.getInstance(this).checkFileName(newFileName)){
						Toast.makeText(ImageLockActivity.this, getString(R.string.txt_file_exist), Toast.LENGTH_SHORT).show();
					}else{
						mAdapter.getItem(myPositionPhoto).setName(newFileName);
						// The database update receives the original path as it was before the path
						// change below.
						PhotosTableAdapter.getInstance(this).updateFileName(mAdapter.getItem(myPositionPhoto).getId(), newFileName, mAdapter.getItem(myPositionPhoto).getOrgPath());
						String oldFile = mAdapter.getItem(myPositionPhoto).getOrgPath();
						String oldFileName = "";
						// The last path segment is the old file name. Replacing it turns
						// "/x/DCIM/beach.jpg" with new name "sea.jpg" into "/x/DCIM/sea.jpg".
						String arrTmp[] = oldFile.split("/");
						if(arrTmp.length > 0){
							oldFileName = arrTmp[arrTmp.length - 1];
						}
						mAdapter.getItem(myPositionPhoto).setOrgPath(oldFile.replace(oldFileName, newFileName));
						mAdapter.notifyDataSetChanged();
						Toast.makeText(ImageLockActivity.this, getString(R.string.txt_changed_successfully), Toast.LENGTH_SHORT).show();
						myDialogRename.dismiss();
					}
				}else{
					Toast.makeText(ImageLockActivity.this, getString(R.string.txt_filename_invalid), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ImageLockActivity.this, getString(R.string.txt_file_name_not_blank), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_cancel_rename:
			myDialogRename.dismiss();
			break;
		}
	}

	/**
	 * Accepts a name only if no character in it is one of ! @ # $ % ^ & * ( ) + = > < , ? or /.
	 * The ")-+" inside the class is a range from ')' to '+', so "my-photo" passes and "a+b" fails.
	 * An empty string would match, but the caller checks the length first.
	 */
	public static boolean isFileValid(String filename){
		boolean isValid = false; 

		String expression = "[^!@#$%^&*()-+=><,?\\/]*";
		Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(filename);
		if(matcher.matches()){
			isValid = true;
		}
		return isValid;
	}

	public void showDiaLogRestore() {
		// The selected count goes into the message as a string.
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_restore_to_phone), getString(R.string.txt_restore_photos_ms, mAdapter.getSelected().size() + ""));
		dialog.setOnClickOk(new OnClickOk() {

			@Override
			public void Click() {
				myTvTitle.setText(getString(R.string.txt_photo));
				// The grid/message toggle below uses the adapter count at click time, right after
				// the restore task is started.
				new RestoreFile(ImageLockActivity.this, mAdapter.getSelected(),1).execute();
				mAdapter.setMultiplePick(false);
				mAdapter.notifyDataSetChanged();
				myViewBottom.setVisibility(View.GONE);
				if(mAdapter.getCount() > 0){
					mImagesGrid.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);
				}else{
					mImagesGrid.setVisibility(View.GONE);
					mTvMessage.setVisibility(View.VISIBLE);
				}
			}
		});
		dialog.show();
	}

	public void showDiaLogDeleteItems() {
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_photos), getString(R.string.txt_delete_photos_ms, mAdapter.getSelected().size()));
		dialog.setOnClickOk(new OnClickOk() {
			@Override
			public void Click() {
				// Deletion of the selection runs in AsynDeleteData behind a progress dialog that
				// cannot be cancelled.
				new AsynDeleteData().execute();
			}
		});
		dialog.show();
	}


	public class AsynDeleteData extends AsyncTask<Void, Void, Void>{
		private ProgressDialog mDialog;
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// For each selected item it removes the database row first, then the file at its new
			// path, then the adapter entry. A failed file delete does not stop the loop.
			for(MediaStorageItem image : mAdapter.getSelected()){
					PhotosTableAdapter.getInstance(getApplicationContext()).remove(image.getId());
				try {
					new File(image.getNewPath()).delete();
				} catch (Exception e) {
				}
				mAdapter.remove(image);
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(ImageLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(ImageLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();
			try {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException ex){

			}
			catch (Exception e) {

			}
			// Leaves multi-select mode, and shows the empty message instead of the grid when
			// nothing remains.
			myTvTitle.setText(getString(R.string.txt_photo));
			mAdapter.setMultiplePick(false);
			mAdapter.notifyDataSetChanged();
			myViewBottom.setVisibility(View.GONE);
			if(mAdapter.getCount() > 0){
				mImagesGrid.setVisibility(View.VISIBLE);
				mTvMessage.setVisibility(View.GONE);
			}else{
				mImagesGrid.setVisibility(View.GONE);
				mTvMessage.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Pairs a label with a drawable-resource name for one action row. toString supplies the text
	 * that ArrayAdapter puts into text1.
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

	public void initDialogAction(){
		// With n titles from arr_photo_action, title has n+1 slots. Indexes 0 and 1 are copied as
		// they are, the rest shift up by one, and the rename label fills slot 2, so n = 5 gives 6
		// rows. arr_photo_icon is read for every slot, so it needs at least n+1 entries in that
		// final order.
		String[] titlesWithoutRename = getResources().getStringArray(R.array.arr_photo_action);
		String[] title = new String[titlesWithoutRename.length+1];
		String[] icon = getResources().getStringArray(R.array.arr_photo_icon);
		// the rename action is inserted at position 2
		for (int i = 0; i < titlesWithoutRename.length; i++) {
			if(i<2){
				title[i] = titlesWithoutRename[i];	
			}else{
				title[i+1] = titlesWithoutRename[i];		
			}
		}
		title[2] = getString(R.string.txt_rename);
		final Item[] items = new Item[title.length];

		for(int i =0; i<title.length; i++){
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
				int resID = getResources().getIdentifier(
						items[position].icon, "drawable", getPackageName());
				tv.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);

				Typeface t = Typeface.createFromAsset(getAssets(),
						"fonts/MuseoSans_500.ttf");
				tv.setTypeface(t);

				// setTextSize with a single argument uses sp units.
				tv.setTextSize(20); // Text Size
				// Add margin between image and text (support various screen
				// densities)
				int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp8);

				return v;
			}
		};

		myDialogAction = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.txt_actions))
		.setAdapter(adapter,

		new DialogInterface.OnClickListener() {
			// Dispatch is by row position: 0 opens the viewer, 1 deletes, 2 renames (the inserted
			// slot), 3 restores, 4 shows details and 5 shares. The resource order must match this
			// mapping.
			public void onClick(DialogInterface dialog, int item) {
				MediaStorageItem photo = mAdapter.getItem(myPositionPhoto);
				switch (item) {
				case 0:
					Intent intent = new Intent(ImageLockActivity.this,ViewPhotosActivity.class);
					intent.putExtra("MediaStore", mAdapter.getAllData());
					intent.putExtra("Position",myPositionPhoto);
					startActivity(intent);
					break;
				case 1:
					showDiaLogDeleteItem(photo);
					break;
				case 2:
					// The extension is the text after the last dot, so "beach.jpg" gives ".jpg"
					// and the edit box shows "beach".
					String name[] = photo.getName().split("\\.");
					mExtentionFileCurrent = "." + name[name.length-1];
					mEdtRename.setText(photo.getName().replace(mExtentionFileCurrent, ""));
					myDialogRename.show();
					break;
				case 3:
					showDiaLogRestoreItem(photo);
					break;


				case 4:
					showDetail(photo);
					break;
				case 5:
					share(photo);
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * Shows the name, size in MB and pixel dimensions. The stored file may exist at the new path
	 * or with the extension appended, and the plain path is tried first.
	 */
	public void showDetail(MediaStorageItem item){
		String filename = item.getName();
		File file = new File(item.getNewPath());
		if(!file.exists()){
			file = new File(item.getNewPath() + "." + item.getExtention());
		}

		String size=  formatSize(file.length());
		// Non-English languages get a comma as the decimal mark, e.g. "2.5" becomes "2,5".
		if(StoreLanguage.getInstance(this).getStore() != Statics.ENGLISH){
			size = size.replace(".", ",");
		}
		Date date=new Date(item.getDate());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		dateFormat.format(date);

		// getDropboxIMGSize runs here on the UI thread. It may wait for mTask and may rename the
		// file to its extension form.
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_photo_detail), getString(R.string.txt_photo_deatail, filename, size, getDropboxIMGSize(item)));
		dialog.setOnClickOk(new OnClickOk() {

			@Override
			public void Click() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Closing the dialog by OK or by cancel starts a new EncryptBack and stores it in
				// mTask.
				mTask = new EncryptBack(getApplicationContext(), 1, null);
				mTask.execute();
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mTask = new EncryptBack(getApplicationContext(), 1, null);
				mTask.execute();

			}
		});
		dialog.show();
		// The image is attached after show(), and type 1 is passed through to CustomDialog.
		dialog.showImage(item, 1);
		dialog.setTextBtn1(getString(R.string.txt_ok));
		dialog.goneBtn2();
	}

	/**
	 * Returns "width x height" from a bounds-only decode: inJustDecodeBounds fills outWidth and
	 * outHeight without allocating pixels.
	 */
	private String getDropboxIMGSize(MediaStorageItem item){
		File file = new File(item.getNewPath());
		// wait until the running encrypt task has finished
		if (mTask != null) {
			try {
				// Blocks the calling thread until the last started EncryptBack finishes.
				// Interruption or task failure is ignored.
				mTask.get();
			} catch (Exception e) {
			}
		}


		if(file.exists()){
			// If the plain file exists, it is renamed to path + "." + extension and its access is
			// changed before measuring, so afterwards it sits in the extension form.
			File dFile = new File(file.getAbsolutePath() + "." + item.getExtention());
			file.renameTo(dFile);
			FileUtils.changeAcessFile(dFile.getAbsolutePath());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(dFile.getAbsolutePath(), options);
			int imageHeight = options.outHeight;
			int imageWidth = options.outWidth;
			return imageWidth +" x "+ imageHeight;
		}else{
			file = new File(item.getNewPath() + "." + item.getExtention());
			if(file.exists()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				int imageHeight = options.outHeight;
				int imageWidth = options.outWidth;
				return imageWidth +" x "+ imageHeight;
			}
		}
		// When neither file exists, the fixed "1200 x 1200" is returned.
		return 1200 + " x " + 1200;

	}

	private String formatSize(long fileSizeInByte) 
	{
		DecimalFormat fileSizeFormater = new DecimalFormat("#.##");

		// Converts bytes to MiB with up to two decimals: 1048576 gives "1", 1572864 gives "1.5"
		// and 1000000 gives "0.95".
		double fileSizeInMb = (fileSizeInByte * 1.0) / 1048576.0;

		return fileSizeFormater.format(fileSizeInMb) + "";
	}

	/**
	 * Reads the EXIF orientation through reflection. Any reflective failure is printed and
	 * ORIENTATION_NORMAL is returned, as it is on releases older than Android 2.0.
	 */
	private static int getExifOrientation(String src) throws IOException {
		int orientation = ExifInterface.ORIENTATION_NORMAL;

		/**
		 * if Android is 2.0 or newer
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			Class<?> exifClass;
			try {
				exifClass = Class.forName("android.media.ExifInterface");
				Constructor<?> exifConstructor = exifClass.getConstructor(new Class[] { String.class });
				Object exifInstance = exifConstructor.newInstance(new Object[] { src });
				Method getAttributeInt = exifClass.getMethod("getAttributeInt", new Class[] { String.class, Integer.TYPE });
				Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
				String tagOrientation = (String) tagOrientationField.get(null);
				orientation = ((Integer) getAttributeInt.invoke(exifInstance, new Object[] { tagOrientation, Integer.valueOf(ExifInterface.ORIENTATION_NORMAL) })).intValue();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

		}
		return orientation;
	}

	/**
	 * Copies the photo into the share folder, rotates the copy according to its EXIF tag and
	 * offers it through a share chooser. A progress dialog blocks input in the meantime.
	 */
	public class ShareAsynTask extends AsyncTask<Void, Void, String>{
		private ProgressDialog dialog;
		private MediaStorageItem mItem;
		public ShareAsynTask(MediaStorageItem item) {
			mItem = item;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ImageLockActivity.this);
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected String doInBackground(Void... params)  {
			boolean isFileExist = false;
			// In the plain-path case the stored file is copied under its display name. A failed
			// copy returns null, which onPostExecute reports with a toast.
			File file = new File(mItem.getNewPath());
			if(file.exists()){
				File dFile = new File(Preferences.getInstance(ImageLockActivity.this).getViewShareImageRootPath() + "/" + mItem.getName());
				if(dFile.exists()){
					isFileExist = true;
				}
				if(!HideFile.copyFile(file, dFile)){
					return null;
				}
				mPathShare = dFile.getAbsolutePath();
				FileUtils.changeAcessFile(dFile.getAbsolutePath());
				// rotate the shared copy according to its EXIF orientation
				try
				{
					ExifInterface exif = new ExifInterface(dFile.getAbsolutePath());

					// Only the 90, 180 and 270 degree tags rewrite the copy; any other tag leaves
					// it as copied.
					int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);

					Matrix matrix = new Matrix();
					switch(orientation)
					{
					case ExifInterface.ORIENTATION_ROTATE_180:		
						// Decodes the whole image, rotates it with a filtered matrix and recycles
						// the source. It then re-encodes the result as PNG, where the quality
						// argument has no effect, and overwrites the copy in place.
						matrix.postRotate(180);
						Bitmap bitmapOrg_1 = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						Bitmap bitmap_1 = Bitmap.createBitmap(bitmapOrg_1, 0, 0, bitmapOrg_1.getWidth(), bitmapOrg_1.getHeight(), matrix, true);
						bitmapOrg_1.recycle();
						System.gc();
						ByteArrayOutputStream stream_1 = new ByteArrayOutputStream();
						bitmap_1.compress(Bitmap.CompressFormat.PNG, 100, stream_1);
						byte[] byteArray_1 = stream_1.toByteArray();
						bitmap_1.recycle();
						System.gc();
						Environment.getExternalStorageDirectory();
						File destination_1   = new File(dFile.getAbsolutePath());
						FileOutputStream fo_1 = new FileOutputStream(destination_1);
						fo_1.write(byteArray_1);
						fo_1.flush(); 
						fo_1.close();
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);

						Bitmap bitmapOrg = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
						bitmapOrg.recycle();
						System.gc();
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArray = stream.toByteArray();
						bitmap.recycle();
						System.gc();
						Environment.getExternalStorageDirectory();
						File destination   = new File(dFile.getAbsolutePath());
						FileOutputStream fo = new FileOutputStream(destination);
						fo.write(byteArray);
						fo.flush(); 
						fo.close();
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						Bitmap bitmapOrg_2 = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						Bitmap bitmap_2 = Bitmap.createBitmap(bitmapOrg_2, 0, 0, bitmapOrg_2.getWidth(), bitmapOrg_2.getHeight(), matrix, true);
						bitmapOrg_2.recycle();
						System.gc();
						ByteArrayOutputStream stream_2 = new ByteArrayOutputStream();
						bitmap_2.compress(Bitmap.CompressFormat.PNG, 100, stream_2);
						byte[] byteArray_2 = stream_2.toByteArray();
						bitmap_2.recycle();
						System.gc();
						Environment.getExternalStorageDirectory();
						File destination_2   = new File(dFile.getAbsolutePath());
						FileOutputStream fo_2 = new FileOutputStream(destination_2);
						fo_2.write(byteArray_2);
						fo_2.flush(); 
						fo_2.close();
						break;
					}
				}
				catch (IOException e)
				{
					// An EXIF or write error is printed, and the copy's path is still returned.
					e.printStackTrace();
				}
				return dFile.getAbsolutePath();
			}else{
				// In the extension case the file already carries its extension on disk. The
				// copy-and-rotate steps are the same, but any other exception here leads to null.
				file = new File(mItem.getNewPath() + "." + mItem.getExtention());
				mPathShare = file.getAbsolutePath();
				if(file.exists()){
					try {
						File dFile = new File(Preferences.getInstance(ImageLockActivity.this).getViewShareImageRootPath() + "/" + mItem.getName());
						if(dFile.exists()){
							isFileExist = true;
						}
						// the file with its extension lies open already
						if(!HideFile.copyFile(file, dFile)){
							return null;
						}
						try
						{
							ExifInterface exif = new ExifInterface(dFile.getAbsolutePath());

							int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);

							Matrix matrix = new Matrix();
							switch(orientation)
							{
							case ExifInterface.ORIENTATION_ROTATE_180:		
								matrix.postRotate(180);
								Bitmap bitmapOrg_1 = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								Bitmap bitmap_1 = Bitmap.createBitmap(bitmapOrg_1, 0, 0, bitmapOrg_1.getWidth(), bitmapOrg_1.getHeight(), matrix, true);
								bitmapOrg_1.recycle();
								System.gc();
								ByteArrayOutputStream stream_1 = new ByteArrayOutputStream();
								bitmap_1.compress(Bitmap.CompressFormat.PNG, 100, stream_1);
								byte[] byteArray_1 = stream_1.toByteArray();
								bitmap_1.recycle();
								System.gc();
								Environment.getExternalStorageDirectory();
								File destination_1   = new File(dFile.getAbsolutePath());
								FileOutputStream fo_1 = new FileOutputStream(destination_1);
								fo_1.write(byteArray_1);
								fo_1.flush(); 
								fo_1.close();
								break;
							case ExifInterface.ORIENTATION_ROTATE_90:
								matrix.postRotate(90);

								Bitmap bitmapOrg = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
								bitmapOrg.recycle();
								System.gc();
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
								byte[] byteArray = stream.toByteArray();
								bitmap.recycle();
								System.gc();
								Environment.getExternalStorageDirectory();
								File destination   = new File(dFile.getAbsolutePath());
								FileOutputStream fo = new FileOutputStream(destination);
								fo.write(byteArray);
								fo.flush(); 
								fo.close();
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								matrix.postRotate(270);
								Bitmap bitmapOrg_2 = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								Bitmap bitmap_2 = Bitmap.createBitmap(bitmapOrg_2, 0, 0, bitmapOrg_2.getWidth(), bitmapOrg_2.getHeight(), matrix, true);
								bitmapOrg_2.recycle();
								System.gc();
								ByteArrayOutputStream stream_2 = new ByteArrayOutputStream();
								bitmap_2.compress(Bitmap.CompressFormat.PNG, 100, stream_2);
								byte[] byteArray_2 = stream_2.toByteArray();
								bitmap_2.recycle();
								System.gc();
								Environment.getExternalStorageDirectory();
								File destination_2   = new File(dFile.getAbsolutePath());
								FileOutputStream fo_2 = new FileOutputStream(destination_2);
								fo_2.write(byteArray_2);
								fo_2.flush(); 
								fo_2.close();
								break;
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						return dFile.getAbsolutePath();
					} catch (Exception e) {

					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			} catch (IllegalArgumentException ex){

			}
			catch (Exception e) {

			}

			if(result == null){
				Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
			}else{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(result)));
				startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share_via)));
			}
		}
	}

	public void share(MediaStorageItem item){
		new ShareAsynTask(item).execute();
	}

	public void renameFile(File soure, File des){
		if(soure.exists()){
			soure.renameTo(des);
		}
	}

	/**
	 * Looks up the MediaStore id for an absolute path. If there is none and the file exists, it
	 * inserts a row for the path; it returns null when the file is missing and not indexed.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		Uri uri = null;
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			uri = Uri.withAppendedPath(baseUri, "" + id);
		} else if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return uri;
	}
	public void showDiaLogRestoreItem(final MediaStorageItem item) {
		// A single-item restore wraps the item in a one-element list for RestoreFile.
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_restore_to_phone), getString(R.string.txt_restore_photos_ms, "1"));
		dialog.setOnClickOk(new OnClickOk() {

			@Override
			public void Click() {	
				ArrayList<MediaStorageItem> arr = new ArrayList<MediaStorageItem>();
				arr.add(item);
				new RestoreFile(ImageLockActivity.this, arr,1).execute();
				// This handler leaves the adapter's contents unchanged, and the toggle uses the
				// count at click time.
				mAdapter.notifyDataSetChanged();
				if(mAdapter.getCount() > 0){
					mImagesGrid.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);
				}else{
					mImagesGrid.setVisibility(View.GONE);
					mTvMessage.setVisibility(View.VISIBLE);
				}
			}
		});
		dialog.show();
	}

	public void showDiaLogDeleteItem(final MediaStorageItem item)  {
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_photos), getString(R.string.txt_delete_photos_ms, 1));
		dialog.setOnClickOk(new OnClickOk() {

			@Override
			public void Click() {
				// Unlike the multi-item path, this deletes on the UI thread: first the database
				// row, then the file, then the adapter entry.
				PhotosTableAdapter.getInstance(getApplicationContext()).remove(item.getId());
				try {
					new File(item.getNewPath()).delete();
				} catch (Exception e) {

				}
				mAdapter.remove(item);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(ImageLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();;
				if(mAdapter.getCount() > 0){
					mImagesGrid.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);
				}else{
					mImagesGrid.setVisibility(View.GONE);
					mTvMessage.setVisibility(View.VISIBLE);
				}
			}
		});
		dialog.show();
	}

	public void showDiaLogDeleteItemsImported() {
		// There is nothing to offer when the picker list is missing or empty.
		if(mListItemsDeleteImported==null || mListItemsDeleteImported.size() == 0) return;
		final CustomDialog dialog = new CustomDialog(this, getString(R.string.txt_delete_photos), getString(R.string.txt_delete_photo_imported, mListItemsDeleteImported.size()));
		dialog.setOnClickOk(new OnClickOk() {


			@Override
			public void Click() {
				new AsynDeleteDataImported().execute();
			}
		});
		// Declining still shows the rating dialog while getRateApp is false.
		dialog.setOnClickNo(new OnClickNo() {
			public void Click() {
				// VIEW RATE DIALOG
				if(!StoreHL3Dot1.getInstance(ImageLockActivity.this).getRateApp()){
					new CustomDialogRateApp(ImageLockActivity.this).show();
				}

			}
		});
		dialog.show();
	}

	public class AsynDeleteDataImported extends AsyncTask<Void, Void, Void>{
		private ProgressDialog mDialog;
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Each picked item's id is appended to the external images content URI, and that
			// MediaStore entry is deleted.
			for(MediaItem image : mListItemsDeleteImported){
				Uri uri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(image.id));
				getContentResolver().delete(uri, null, null);
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(ImageLockActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage(getString(R.string.txt_deleting_data));
			mDialog.show();
		}
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(ImageLockActivity.this, getString(R.string.txt_deleted_success), Toast.LENGTH_SHORT).show();
			// After the delete, the rating dialog is shown while getRateApp is false.
			if(!StoreHL3Dot1.getInstance(ImageLockActivity.this).getRateApp()){
				new CustomDialogRateApp(ImageLockActivity.this).show();
			}
			try {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
			} catch (IllegalArgumentException ex){

			}
			catch (Exception e) {

			}

		}

	}
	public class AsynReload extends AsyncTask<Void, Void, ArrayList<MediaStorageItem>>
	{
		private boolean isSdCard;

		@Override
		protected ArrayList<MediaStorageItem> doInBackground(Void... params)
		{
			// External storage must be mounted. Otherwise null is returned and onPostExecute shows
			// the empty message.
			isSdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (isSdCard)
			{
				return getEncryptedImages(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<MediaStorageItem> result)
		{
			try {
				if (isSdCard && result != null)
				{
					mImagesGrid.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);

					// A new adapter replaces the old one on each run.
					mAdapter = new EncryptMediaAdapter(ImageLockActivity.this);
					mAdapter.addAll(result);
					mImagesGrid.setAdapter(mAdapter);

					if (mAdapter.getCount() > 0)
					{
						mImagesGrid.setVisibility(View.VISIBLE);
						mTvMessage.setVisibility(View.GONE);
					}
					else
					{
						mImagesGrid.setVisibility(View.GONE);
						mTvMessage.setVisibility(View.VISIBLE);
					}
					// The prompt appears at most once per broadcast, because the flag is cleared
					// before the dialog opens.
					if(mIsShowDeleteImported){
						mIsShowDeleteImported = false;
						showDiaLogDeleteItemsImported();
					}
				}
				else
				{
					mTvMessage.setVisibility(View.VISIBLE);
					mImagesGrid.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Builds the rename dialog once: no title, centred, full width, with the dim-behind flag
	 * cleared.
	 */
	public void initDialogRename(){
		myDialogRename = new Dialog(this);
		myDialogRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialogRename.setContentView(getViewRename());
		Window window = myDialogRename.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		myDialogRename.getWindow().setAttributes(wlp);
	}
	public View getViewRename(){
		View view = LayoutInflater.from(this).inflate(R.layout.view_rename_dialog, null);
		mEdtRename = (EditText) view.findViewById(R.id.edt_file_name);
		mBtnSaveRename = (Button) view.findViewById(R.id.btn_save_rename);
		mBtnCancelRename = (Button) view.findViewById(R.id.btn_cancel_rename);
		// Both rename buttons route to the activity's onClick, which tells them apart by view id.
		mBtnSaveRename.setOnClickListener(this);
		mBtnCancelRename.setOnClickListener(this);
		return view;
	}
}
