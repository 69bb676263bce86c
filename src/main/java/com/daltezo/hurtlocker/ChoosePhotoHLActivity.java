/*
 * Shows a grid of photo records read from PhotosTableAdapter and, when one is tapped, returns a
 * copy of that photo's file to the calling activity. BaseActivity.onCreate drives setLayout,
 * initComponents and addListeners. initComponents starts an EncryptBack task and then AsynReload,
 * which fills the grid through EncryptMediaAdapter on the UI thread. A tap runs ChooseAsynTask,
 * which copies the item's file into the directory given by Preferences, rewrites it upright per
 * its EXIF tag and returns its path. The result intent carries that path under "PATH", and
 * AsynDeleteFileShare deletes the copy fifteen seconds later.
 */
package com.daltezo.hurtlocker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.EncryptMediaAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.thread.EncryptBack;
import com.daltezo.hurtlocker.controls.thread.HideFile;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.FileUtils;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChoosePhotoHLActivity extends BaseActivity implements View.OnClickListener {
	private GridView mImagesGrid;
	/**
	 * Null until the first AsynReload finishes. Each reload replaces it, and the grid click
	 * listener reads it.
	 */
	private EncryptMediaAdapter mAdapter;
	private TextView mTvMessage;
	private EncryptBack mTask;
	private TextView myTvTitle;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Replaces the default action bar title with an inflated custom view whose icon closes the
		// screen. That close path sets no result, so the caller gets RESULT_CANCELED.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_actiobar_title_black, null);
		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
		myTvTitle = ((TextView) view.findViewById(R.id.tv_title));
		myTvTitle.setText(getString(R.string.txt_select_photos));
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_nav));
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
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_lock_image;
	}

	/**
	 * Adds nothing. Setup runs in BaseActivity.onCreate through the hooks below.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		// Started before the views are looked up. Its work is not awaited before reload() runs.
		mTask = new EncryptBack(this, 1, null);
		mTask.execute();
		mImagesGrid = (GridView) findViewById(R.id.grid_image);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
		// Must come after both findViewById calls, because AsynReload.onPostExecute writes to
		// mImagesGrid and mTvMessage.
		reload();
	}

	@Override
	public void addListeners() {
		mImagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap starts its own ChooseAsynTask. The progress dialog it shows cannot be
				// cancelled, so the user waits for the copy to finish.
				new ChooseAsynTask(mAdapter.getItem(position)).execute();
			}
		});

	}

	public void reload() {
		// Each run builds a new adapter, so the grid's items are replaced, not appended.
		new AsynReload().execute();
	}

	private ArrayList<MediaStorageItem> getEncryptedImages(int currentMode) {
		// Returns every row from PhotosTableAdapter on the calling thread. AsynReload calls it off
		// the UI thread.
		return PhotosTableAdapter.getInstance(this).getAll();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** Deletes the files inside the directory tree; the directories themselves are kept. */
	public static boolean deleteDirectory(File path) {
		// The return value is true on every path, including a missing path, a null listing and
		// files whose delete fails.
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// Recurses depth first. The subdirectory itself is left in place.
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return true;
	}

	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {

	}

	public class AsynReload extends AsyncTask<Void, Void, ArrayList<MediaStorageItem>> {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask orders these two calls,
		 * so the UI thread sees the value.
		 */
		private boolean isSdCard;

		@Override
		protected ArrayList<MediaStorageItem> doInBackground(Void... params) {
			// With no mounted external storage the task returns null, and the message view is
			// shown instead of the grid.
			isSdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (isSdCard) {
				return getEncryptedImages(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<MediaStorageItem> result) {
			try {
				// For example, three rows leave the grid visible and the message hidden. An empty
				// list hides the grid and shows the message.
				if (isSdCard && result != null) {
					mImagesGrid.setVisibility(View.VISIBLE);
					mTvMessage.setVisibility(View.GONE);
					mAdapter = new EncryptMediaAdapter(ChoosePhotoHLActivity.this);
					mAdapter.addAll(result);
					mImagesGrid.setAdapter(mAdapter);
					if (mAdapter.getCount() > 0) {
						mImagesGrid.setVisibility(View.VISIBLE);
						mTvMessage.setVisibility(View.GONE);
					} else {
						mImagesGrid.setVisibility(View.GONE);
						mTvMessage.setVisibility(View.VISIBLE);
					}
				} else {
					mTvMessage.setVisibility(View.VISIBLE);
					mImagesGrid.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Deletes one file after a fixed delay, which gives the activity that receives PATH a window
	 * to read the copy.
	 */
	public class AsynDeleteFileShare extends AsyncTask<Void, Void, Void> {
		private String mPath;

		public AsynDeleteFileShare(String path) {
			mPath = path;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Blocks this background thread for 15000 ms before the delete. With the default
				// serial AsyncTask executor, other tasks queued behind it wait as well.
				SystemClock.sleep(15000);
				// A null path or an already missing file is skipped without error.
				if (mPath != null) {
					File f = new File(mPath);
					if (f.exists()) {
						f.delete();
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	public class ChooseAsynTask extends AsyncTask<Void, Void, String> {
		private MediaStorageItem mItem;
		private ProgressDialog dialog;

		public ChooseAsynTask(MediaStorageItem item) {
			mItem = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ChoosePhotoHLActivity.this);
			// The back key cannot dismiss the dialog. Only onPostExecute closes it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String path = null;
			// First case: the item's file exists at getNewPath exactly as stored.
			File file = new File(mItem.getNewPath());
			if (file.exists()) {
				// The copy's name is the current epoch milliseconds prefixed to the item name. For
				// example, 1234567890123 and cat.jpg give 1234567890123cat.jpg, so repeated picks
				// of one item produce separate files.
				File dFile = new File(Preferences.getInstance(ChoosePhotoHLActivity.this).getAvatarFromHLPath() + "/" + System.currentTimeMillis() + mItem.getName());
				// A failed copy returns null, which leads to the txt_no_application toast.
				if (!HideFile.copyFile(file, dFile)) {
					return null;
				}
				FileUtils.changeAcessFile(dFile.getAbsolutePath());

				ExifInterface exif;
				try {
					exif = new ExifInterface(dFile.getAbsolutePath());
					// A missing orientation tag reads as ORIENTATION_NORMAL, which leaves the copy
					// untouched.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

					// Rewrite the copy upright according to its EXIF orientation
					Matrix matrix = new Matrix();
					// Only the three plain rotations change the file. Mirrored and transposed tags
					// match no case, so the copy stays as it was copied.
					switch (orientation) {
					case ExifInterface.ORIENTATION_NORMAL:
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						Bitmap bitmap = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						// The rotation matrix swaps width and height for 90 degrees, so a
						// 4000x3000 source becomes 3000x4000. filter=true smooths the result.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// The upright image is re-encoded as PNG and written back under the copy's
						// own name, so the file keeps its original extension but holds PNG data.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArray = stream.toByteArray();
						// Recycled only after compress has produced the bytes, because compress
						// needs the bitmap.
						bitmap.recycle();
						File destination = new File(dFile.getAbsolutePath());
						// Opening this stream truncates the copy before the PNG bytes are written.
						FileOutputStream fos = new FileOutputStream(destination);
						fos.write(byteArray);
						fos.flush();
						fos.close();
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						Bitmap bmp180 = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						bmp180 = Bitmap.createBitmap(bmp180, 0, 0, bmp180.getWidth(), bmp180.getHeight(), matrix, true);
						ByteArrayOutputStream byteArrayOutputStream180 = new ByteArrayOutputStream();
						bmp180.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream180);
						byte[] byteArr180 = byteArrayOutputStream180.toByteArray();
						bmp180.recycle();
						File destination180 = new File(dFile.getAbsolutePath());
						FileOutputStream fos180 = new FileOutputStream(destination180);
						fos180.write(byteArr180);
						fos180.flush();
						fos180.close();
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						Bitmap bmp270 = BitmapFactory.decodeFile(dFile.getAbsolutePath());
						bmp270 = Bitmap.createBitmap(bmp270, 0, 0, bmp270.getWidth(), bmp270.getHeight(), matrix, true);
						ByteArrayOutputStream byteArrayOutputStream270 = new ByteArrayOutputStream();
						bmp270.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream270);
						byte[] byteArr270 = byteArrayOutputStream270.toByteArray();
						bmp270.recycle();
						File destination270 = new File(dFile.getAbsolutePath());
						FileOutputStream fos270 = new FileOutputStream(destination270);
						fos270.write(byteArr270);
						fos270.flush();
						fos270.close();
						break;
					}
				} catch (IOException e) {
					// An I/O failure while reading EXIF or rewriting still falls through to return
					// the path, so the caller may get an unrotated copy.
					e.printStackTrace();

				}
				// Set whether or not a rotation happened.
				path = dFile.getAbsolutePath();
			} else {
				// Second case: nothing exists at getNewPath, so the path with "." and the
				// extension appended is tried. For example, /x/a with jpg checks /x/a.jpg.
				file = new File(mItem.getNewPath() + "." + mItem.getExtention());
				if (file.exists()) {
					// Any exception outside the inner IOException handler leaves path null, so the
					// toast is shown.
					try {
						// This name has no timestamp prefix, so picking the same item twice writes
						// to the same name.ext in the Preferences directory.
						File dFile = new File(Preferences.getInstance(ChoosePhotoHLActivity.this).getAvatarFromHLPath() + "/" + mItem.getName() + "." + mItem.getExtention());

						// the file with its extension lies open already
						if (!HideFile.copyFile(file, dFile)) {
							return null;
						}

						ExifInterface exif;
						try {
							exif = new ExifInterface(dFile.getAbsolutePath());
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

							Matrix matrix = new Matrix();
							// Same rotation handling as in the first case, applied to this copy.
							switch (orientation) {
							case ExifInterface.ORIENTATION_NORMAL:
								break;
							case ExifInterface.ORIENTATION_ROTATE_90:
								matrix.postRotate(90);
								Bitmap bitmap = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
								byte[] byteArray = stream.toByteArray();
								bitmap.recycle();
								File destination = new File(dFile.getAbsolutePath());
								FileOutputStream fos = new FileOutputStream(destination);
								fos.write(byteArray);
								fos.flush();
								fos.close();
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								matrix.postRotate(180);
								Bitmap bmp180 = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								bmp180 = Bitmap.createBitmap(bmp180, 0, 0, bmp180.getWidth(), bmp180.getHeight(), matrix, true);
								ByteArrayOutputStream byteArrayOutputStream180 = new ByteArrayOutputStream();
								bmp180.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream180);
								byte[] byteArr180 = byteArrayOutputStream180.toByteArray();
								bmp180.recycle();
								File destination180 = new File(dFile.getAbsolutePath());
								FileOutputStream fos180 = new FileOutputStream(destination180);
								fos180.write(byteArr180);
								fos180.flush();
								fos180.close();
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								matrix.postRotate(270);
								Bitmap bmp270 = BitmapFactory.decodeFile(dFile.getAbsolutePath());
								bmp270 = Bitmap.createBitmap(bmp270, 0, 0, bmp270.getWidth(), bmp270.getHeight(), matrix, true);
								ByteArrayOutputStream byteArrayOutputStream270 = new ByteArrayOutputStream();
								bmp270.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream270);
								byte[] byteArr270 = byteArrayOutputStream270.toByteArray();
								bmp270.recycle();
								File destination270 = new File(dFile.getAbsolutePath());
								FileOutputStream fos270 = new FileOutputStream(destination270);
								fos270.write(byteArr270);
								fos270.flush();
								fos270.close();
								break;
							}
						} catch (IOException e) {
							// As in the first case, the path is still returned after an I/O
							// failure here.
							e.printStackTrace();

						}
						path = dFile.getAbsolutePath();
					} catch (Exception e) {
					}
				}

			}
			// Null when neither source file exists or when the copy fails.
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The dialog is closed before the result is handled. Exceptions from dismiss are
				// ignored, so the result is still delivered.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException ex) {
			} catch (Exception ex) {
			}
			String path = result;

			// Null means no source file was found or the copy failed.
			if (path == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
			} else {
				Intent i = new Intent();
				i.putExtra("PATH", path);
				setResult(RESULT_OK, i);
				// The copy is scheduled for deletion 15 s from now. The task keeps running after
				// finish() on its own background thread.
				new AsynDeleteFileShare(path).execute();
				finish();
			}
		}
	}

}
