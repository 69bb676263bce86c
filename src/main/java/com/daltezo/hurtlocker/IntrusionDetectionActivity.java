/*
 * Shows two lists of recorded entries read from IntrusionDetectionTableAdapter: one for failed
 * logins (intrusions) and one for successful logins (log access). Two header buttons switch which
 * list is visible. AsynGetData loads both lists in the background and then builds the adapters;
 * resetViewIntrusion and resetViewLogAccess then show the chosen list or the no-data message, so
 * they depend on those adapters existing. A long press stores the row position and opens an action
 * dialog to open, delete or share the entry, and each of these picks its list by comparing
 * mViewSwitch with the two buttons. onResume clears the files under the view-image root path, the
 * same folder ShareTask writes its PNGs into.
 */
package com.daltezo.hurtlocker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.IntrusionDetectionAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.objects.IntrusionObject;
import com.daltezo.hurtlocker.utils.Configs;
import com.daltezo.hurtlocker.utils.Preferences;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreLogAccess;
import com.daltezo.hurtlocker.utils.StoreNumberIntrusion;
import com.daltezo.hurtlocker.views.CustomDialog;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class IntrusionDetectionActivity extends BaseActivity implements View.OnClickListener{
	private ListView mListview;
	private ListView mListViewLogAccess;
	/**
	 * Static, so they outlive this instance; AsynGetData fills them, and myArrayObject is pointed
	 * at one of the two just before ViewPhotosIntrusionActivity is started, matching the Position
	 * and LOGIN_FAIL extras sent with it.
	 */
	public static ArrayList<IntrusionObject> myArrayIntrusion;
	public static ArrayList<IntrusionObject> myArrayLogAccess;
	public static ArrayList<IntrusionObject> myArrayObject;
	private IntrusionDetectionAdapter mAdapter;
	private IntrusionDetectionAdapter mAdapterLogAccess;
	private ProgressDialog myProgressDialog;
	private View mViewBtnIntrusion;
	private View mViewBtnLogAccess;
	/**
	 * Holds whichever of the two header buttons is selected; it is compared by reference
	 * throughout to decide which list, adapter and extra value to use.
	 */
	private View mViewSwitch;
	private AlertDialog.Builder myDialogAction;
	private MenuItem myMenuOnOff;
	/**
	 * Row index of the last long-pressed item, read later by the action dialog and by AsynDelelte
	 * against the adapter of the current tab.
	 */
	private int myPositionIntrusion;
	private TextView myTvNoData;
	private TextView myTvTitle;
	
	/**
	 * Taken from the LOGIN_FAIL extra, defaulting to true, so a launch without that extra opens on
	 * the intrusion tab.
	 */
	private boolean myIsLoginFail;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.log_access_menu, menu);
		myMenuOnOff = menu.findItem(R.id.action_on_of);

		// The icon mirrors the persisted StoreLogAccess flag; the toggle is shown only while the
		// log-access tab is selected.
		if(StoreLogAccess.getInstance(this).getStore()==true){
			myMenuOnOff.setIcon(R.drawable.icon_on);
		}else{
			myMenuOnOff.setIcon(R.drawable.icon_off);
		}
		myMenuOnOff.setVisible(mViewSwitch == mViewBtnLogAccess);
		// Opening this menu resets the stored intrusion counter.
		StoreNumberIntrusion.getInstance(this).clearIntrusion();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 
                LinearLayout.LayoutParams.MATCH_PARENT);
		
        View view = ((LayoutInflater)this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_actiobar_title_black, null);

        this.getSupportActionBar().setCustomView(view, layout);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
       
        myTvTitle = (TextView) view.findViewById(R.id.tv_title);
		// Title and empty-list text follow the tab chosen at launch, read from myIsLoginFail as
		// set in initComponents.
		if (myIsLoginFail) {
			myTvTitle.setText(getString(R.string.txt_intrusion_detection));
			((TextView) findViewById(R.id.tv_message)).setText(R.string.txt_no_intrusion);
		} else {
			myTvTitle.setText(getString(R.string.txt_setting_log_access));
			((TextView) findViewById(R.id.tv_message)).setText(R.string.txt_no_log_access);
		}
        ImageView ic = (ImageView) view.findViewById(R.id.icon);
        ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_spy_nav));
        // The custom title's icon acts as the back control by finishing the activity.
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
		if (id == R.id.action_on_of) {

			// Flips the persisted flag and keeps the menu icon in step with the new value.
			if(StoreLogAccess.getInstance(this).getStore()==true){
				StoreLogAccess.getInstance(this).setStore(false);
				myMenuOnOff.setIcon(R.drawable.icon_off);
			}else{
				StoreLogAccess.getInstance(this).setStore(true);
				myMenuOnOff.setIcon(R.drawable.icon_on);
			}
			return true;
		}else if(id == android.R.id.home){
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public int setLayout() {
		return R.layout.activity_intrusion;
	}

	@Override
	public void initComponents() {
		mListview = (ListView) findViewById(R.id.listview);
		mListViewLogAccess = (ListView) findViewById(R.id.listview_logaccess);
		myTvNoData= (TextView) findViewById(R.id.tv_message);
		initDialogAction();
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getString(R.string.txt_loading));
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgressDialog.setCancelable(false);
		mViewBtnIntrusion = findViewById(R.id.btn_intrusion);
		mViewBtnLogAccess = findViewById(R.id.btn_logaccess);
		if(Configs.OurNotPermissionCamera){
			
			((TextView) findViewById(R.id.tv_no_permission_camera)).setVisibility(View.VISIBLE);
			findViewById(R.id.view_line).setVisibility(View.VISIBLE);
		}else{
			
			((TextView) findViewById(R.id.tv_no_permission_camera)).setVisibility(View.GONE);
			findViewById(R.id.view_line).setVisibility(View.GONE);
		}
		myIsLoginFail = getIntent().getBooleanExtra("LOGIN_FAIL", true);
		// Picks the starting tab before loading starts, so AsynGetData's onPostExecute knows which
		// list to reveal.
		mViewSwitch = myIsLoginFail ? mViewBtnIntrusion : mViewBtnLogAccess;
		mViewSwitch.setSelected(true);
		new AsynGetData().execute();
		
		PurchaseTableAdapter tablePch = PurchaseTableAdapter.getInstance(this); 
		
		// The CustomDialogUNW prompt appears only when neither the purchase table nor StoreHL3Dot1
		// reports a purchase.
		if(!tablePch.getPurchase()&&!StoreHL3Dot1.getInstance(this).isPurchasePermanent()){
			CustomDialogUNW mDialogUNW= new CustomDialogUNW(this, true);
			mDialogUNW.show();
		}
	}

	@Override
	public void addListeners() {
		mViewBtnIntrusion.setOnClickListener(this);
		mViewBtnLogAccess.setOnClickListener(this);
		
		// Both lists get the same long-press and click handling; only the current tab's list is
		// visible, so the mViewSwitch check matches the list that was touched.
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				myPositionIntrusion = position;
				myDialogAction.show();
				return true;
			}
		});
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(IntrusionDetectionActivity.this, ViewPhotosIntrusionActivity.class);
				i.putExtra("Position", position);
				
				if(mViewSwitch==mViewBtnIntrusion){
					myArrayObject= myArrayIntrusion;
					i.putExtra("LOGIN_FAIL", true);
				} else {
					myArrayObject= myArrayLogAccess;
					i.putExtra("LOGIN_FAIL", false);
				}
				startActivity(i);
				
			}
		});
		mListViewLogAccess.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				myPositionIntrusion = position;
				myDialogAction.show();
				return true;
			}
		});
		
		mListViewLogAccess.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(IntrusionDetectionActivity.this, ViewPhotosIntrusionActivity.class);
				i.putExtra("Position", position);
				
				if (mViewSwitch == mViewBtnIntrusion) {
					myArrayObject = myArrayIntrusion;
					i.putExtra("LOGIN_FAIL", true);
				} else {
					myArrayObject = myArrayLogAccess;
					i.putExtra("LOGIN_FAIL", false);
				}
				startActivity(i);
				
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the view-image folder off the main thread each time the screen returns to the
		// foreground, which removes PNGs that an earlier share wrote there.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				deleteDirectory(new File(Preferences.getInstance(
						IntrusionDetectionActivity.this)
						.getViewImageRootPath()));
				return null;
			}
		}.execute();

	}
	
	/**
	 * Recursively deletes the files inside path and its subfolders, but not the folders themselves
	 * or path itself; a missing path or an unlistable folder is skipped, and the result is true in
	 * every case.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class AsynGetData extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			IntrusionDetectionTableAdapter table = IntrusionDetectionTableAdapter
					.getInstance(IntrusionDetectionActivity.this);
			myArrayIntrusion = table.getAll(IntrusionDetectionTableAdapter.LOGIN_FAIL);
			myArrayLogAccess = table.getAll(IntrusionDetectionTableAdapter.LOGIN_SUCCESS);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// resetViewIntrusion and resetViewLogAccess need these adapters, so the view reset
			// runs only after they are built here on the UI thread.
			mAdapter = new IntrusionDetectionAdapter(IntrusionDetectionActivity.this,
					myArrayIntrusion, true);
			mAdapterLogAccess = new IntrusionDetectionAdapter(IntrusionDetectionActivity.this,
					myArrayLogAccess, false);
			mListview.setAdapter(mAdapter);
			mListViewLogAccess.setAdapter(mAdapterLogAccess);
			if (mViewSwitch == mViewBtnIntrusion) {
				resetViewIntrusion();
			} else {
				resetViewLogAccess();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_intrusion:
				// Deselects the previous tab before selecting the new one, so only one header
				// button appears selected.
				if (mViewSwitch != null) {
					mViewSwitch.setSelected(false);
				}
				mViewSwitch = mViewBtnIntrusion;
				myMenuOnOff.setVisible(false);
				mViewSwitch.setSelected(true);
				if (myTvTitle != null) {
					myTvTitle.setText(getString(R.string.txt_intrusion_detection));
				}
				resetViewIntrusion();
				break;
			case R.id.btn_logaccess:
				if (mViewSwitch != null) {
					mViewSwitch.setSelected(false);
				}
				mViewSwitch = mViewBtnLogAccess;
				myMenuOnOff.setVisible(true);
				mViewSwitch.setSelected(true);
				if (myTvTitle != null) {
					myTvTitle.setText(getString(R.string.txt_setting_log_access));
				}
				resetViewLogAccess();
				break;
			default:
				break;
		}
	}
	/**
	 * Hides the log-access list, then shows either the intrusion list or, when its adapter has no
	 * rows, the no-intrusion message in its place.
	 */
	public void resetViewIntrusion(){
		mListview.setVisibility(View.VISIBLE);
		mListViewLogAccess.setVisibility(View.GONE);
		if (mAdapter.getCount() == 0) {
			mListview.setVisibility(View.GONE);
			myTvNoData.setVisibility(View.VISIBLE);
			myTvNoData.setText(getString(R.string.txt_no_intrusion));
		} else {
			mListview.setVisibility(View.VISIBLE);
			myTvNoData.setVisibility(View.GONE);
		}
	}
	/**
	 * Mirror of resetViewIntrusion for the log-access list and its own empty message.
	 */
	public void resetViewLogAccess(){
		mListview.setVisibility(View.GONE);
		mListViewLogAccess.setVisibility(View.VISIBLE);
		if(mAdapterLogAccess.getCount() == 0){
			mListViewLogAccess.setVisibility(View.GONE);
			myTvNoData.setVisibility(View.VISIBLE);
			myTvNoData.setText(getString(R.string.txt_no_log_access));
		}else{
			mListViewLogAccess.setVisibility(View.VISIBLE);
			myTvNoData.setVisibility(View.GONE);
		}
	}
	
	public void initDialogAction() {
		// Titles are matched by index with the icon-name array, so arr_intrusion_icon needs at
		// least three entries; the order 0 open, 1 delete, 2 share is what the click switch below
		// relies on.
		String[] title = { getString(R.string.txt_open),
				getString(R.string.txt_delete),getString(R.string.txt_share) };
		String[] icon = getResources().getStringArray(R.array.arr_intrusion_icon);

		final Item[] items = new Item[title.length];
		for (int i = 0; i < title.length; i++) {
			items[i] = new Item(title[i], icon[i]);
		}
		ListAdapter adapter = new ArrayAdapter<Item>(this,
				android.R.layout.select_dialog_item, android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				// Icon entries are drawable resource names resolved at runtime; a name that isn't
				// found yields 0, which leaves the row without an icon.
				int resId = getResources().getIdentifier(items[position].icon,
						"drawable", getPackageName());
				tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
				Typeface t = Typeface.createFromAsset(getAssets(),
						"fonts/MuseoSans_500.ttf");
				tv.setTypeface(t);
				tv.setTextSize(20);
				// Converts 8dp to pixels with rounding: at density 2.0 this is (int)(16 + 0.5) =
				// 16 px, and at 1.5 it is (int)(12 + 0.5) = 12 px.
				int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp8);
				return v;
			}
		};
		myDialogAction = new AlertDialog.Builder(this).setTitle(
				getString(R.string.txt_actions)).setAdapter(adapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resolved before the switch, but only the share branch uses it, passing
						// its avatar bytes to ShareTask.
						IntrusionObject item = null;
						if (mViewSwitch == mViewBtnIntrusion) {
							item = mAdapter.getItem(myPositionIntrusion);
						} else {
							item = mAdapterLogAccess.getItem(myPositionIntrusion);
						}
						switch (which) {
						case 0:
							Intent i = new Intent(IntrusionDetectionActivity.this, ViewPhotosIntrusionActivity.class);
							i.putExtra("Position", myPositionIntrusion);
							
							if (mViewSwitch == mViewBtnIntrusion) {
								myArrayObject = myArrayIntrusion;
								i.putExtra("LOGIN_FAIL", true);
							} else {
								myArrayObject = myArrayLogAccess;
								i.putExtra("LOGIN_FAIL", false);
							}
							startActivity(i);
							break;
						case 1:
							// Deletion waits for confirmation; AsynDelelte reads
							// myPositionIntrusion again when it runs.
							showDiaLogDeleteItems();
							break;
						case 2:
							new ShareTask().execute(item.getAvatar());
							//share
							break;
						default:
							break;
						}

					}
				});
	}
	
	/**
	 * Decodes the image bytes, scales them to 200x200 and rotates by -90 degrees.
	 * @return
	 */
	public Bitmap getBitmap(byte[] data){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bitmap= BitmapFactory.decodeByteArray(data, 0, data.length,opts);
		
		// Scaling to a fixed 200x200 ignores the source aspect ratio; the square result keeps its
		// size after the rotation.
		bitmap= Bitmap.createScaledBitmap(bitmap, 200, 200, false);
        
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix ();
		matrix.postRotate(-90);
		bitmap= Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}
	
	
	/**
	 * Pairs a dialog label with an icon resource name; toString supplies the label that
	 * ArrayAdapter shows in text1.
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
	
	
	public void showDiaLogDeleteItems() {
		CustomDialog dialog = new CustomDialog(IntrusionDetectionActivity.this,
				getString(R.string.app_name),
				getString(R.string.txt_are_you_sure_delete));
		dialog.setOnClickOk(new CustomDialog.OnClickOk() {

			@Override
			public void Click() {
				new AsynDelelte().execute();
			}
		});
		dialog.show();
	}
	
	public class AsynDelelte extends AsyncTask<Void, Void, Void> {

		private IntrusionObject myObject;

		@Override
		protected Void doInBackground(Void... params) {
			// Looks up the row through the current tab's adapter, then deletes its database record
			// by id; the on-screen list changes only in onPostExecute.
			if (mViewSwitch == mViewBtnIntrusion) {
				myObject = mAdapter.getItem(myPositionIntrusion);
			} else {
				myObject = mAdapterLogAccess.getItem(myPositionIntrusion);
			}
			IntrusionDetectionTableAdapter table = IntrusionDetectionTableAdapter.getInstance(IntrusionDetectionActivity.this);
			table.remove(myObject.getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(IntrusionDetectionActivity.this,
					getString(R.string.txt_deleted_success),
					Toast.LENGTH_SHORT).show();
			if (mViewSwitch == mViewBtnIntrusion) {
				// Removes the same object from the adapter, so the list matches the database
				// without a reload; resetView then shows the empty message if that was the last
				// row.
				mAdapter.remove(myObject);
				mAdapter.notifyDataSetChanged();
				resetViewIntrusion();
			} else {
				mAdapterLogAccess.remove(myObject);
				mAdapterLogAccess.notifyDataSetChanged();
				resetViewLogAccess();
			}
			
		}
	}
	
	/**
	 * Turns the avatar bytes into a rotated 200x200 PNG under the view-image root path and returns
	 * its absolute path, or null if any step throws, then offers it through a share chooser.
	 */
	private class ShareTask extends AsyncTask<byte[], Void, String>{
		byte[] mImage;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(byte[]... data) {
			try {
				mImage =  data[0];
				Bitmap bitmap= getBitmap(mImage);
	 			ByteArrayOutputStream stream = new ByteArrayOutputStream();
	 			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	 			byte[] byteArray = stream.toByteArray();
	 			bitmap.recycle();
	 			
				FileOutputStream outStream = null;
				try{
					File outFile = new File(Preferences.getInstance(IntrusionDetectionActivity.this).getViewImageRootPath()
							+ "/" + System.currentTimeMillis() + ".png" );
					outStream = new FileOutputStream(outFile);
					outStream.write(byteArray);
					outStream.flush();
					outStream.close();
					return outFile.getAbsolutePath();
				}catch(FileNotFoundException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					if(outStream!=null){
						try{ outStream.close(); }catch(IOException e){ }
					}
				}
	 			
			} catch (Exception e) {

			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With null or empty bytes, the chooser opens with a plain-text intent carrying no
			// content; otherwise a null path means writing the file failed, and an error toast is
			// shown.
			if(mImage!=null&&(mImage!=null&&mImage.length!=0)){
				if(result!=null){
					try{
						Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);

						// The file URI goes both in the data and in EXTRA_STREAM; any exception
						// while launching the chooser shows the no-application toast.
						Uri phototUri = Uri.fromFile(new File(result));
						shareIntent.setData(phototUri);
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
						startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share_via)));
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), getString(R.string.txt_no_application), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.txt_error), Toast.LENGTH_LONG).show();
				}
			}else{
				Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share_via)));
			}
		};
	}
	
	
	
	
	
	
}
