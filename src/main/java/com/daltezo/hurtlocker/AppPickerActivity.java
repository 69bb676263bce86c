/*
 * Lists launchable apps that are not yet locked and lets the user choose some to lock. getApp
 * builds the package list. Each tap toggles selection in AppListAdapter and mirrors it as an icon
 * in the myViewApp strip, and myHMApp maps each icon back to its package. Tapping an icon in the
 * strip deselects that app. The lock button runs AsynAdd, which stores the label and package of
 * each selection in AppLockTableAdapter and sets RESULT_OK so the caller reloads.
 */
package com.daltezo.hurtlocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.adapters.AppListAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.views.CustomDialogUNW;
import com.daltezo.hurtlocker.views.CustomImageViewWH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPickerActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListApp;
	private AppListAdapter mAdapter;
	private LinearLayout myViewApp, myViewLock;
	private TextView myTvLock;
	/**
	 * Maps each icon in the strip to its package name, kept in step with the adapter's selection
	 * by the tap handlers.
	 */
	private HashMap<ImageView, String> myHMApp;
	
	@Override
	public int setLayout() {
		return R.layout.activity_app_picker;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PurchaseTableAdapter tablePch = PurchaseTableAdapter.getInstance(this);
		// The nag dialog appears only when the caller passed UNWCS true and neither purchase check
		// passes.
		if (!tablePch.getPurchase() // check purchase
				&& !StoreHL3Dot1.getInstance(this).isPurchasePermanent()
				&& getIntent().getBooleanExtra("UNWCS", false)) {

			CustomDialogUNW mDialogUNW = new CustomDialogUNW(this, true );
			mDialogUNW.show();
		}
	}

	@Override
	public void initComponents() {		
		myViewApp = (LinearLayout) findViewById(R.id.ll_app);
		myViewLock = (LinearLayout) findViewById(R.id.btn_lock);
		mListApp = (ListView) findViewById(R.id.list_app);
		myTvLock = (TextView)findViewById(R.id.tv_next);
		mAdapter = new AppListAdapter(this, getApp(this), true);
		mListApp.setAdapter(mAdapter);
		myHMApp = new HashMap<ImageView, String>();
		// Sets the initial Lock label; the selection is empty at this point.
		resetBtnLock();
	}

	@Override
	public void addListeners() {
		mListApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				String pName = mAdapter.getItem(position);
				
				// A true result from onAppClicked adds an icon for the package to the strip; a
				// false result removes the matching icon.
				if (mAdapter.onAppClicked(mAdapter.getItem(position))) {
					addViewApp(pName);
				} else {
					removeViewApp(pName);
				}
				resetBtnLock();
				
			}
		});
		
		myViewLock.setOnClickListener(this);
	}
	
	public void addViewApp(String packageName) {
		ImageView img = createImageView(packageName);		
		// Icons are appended at the end, so the strip follows tap order.
		myViewApp.addView(img, myViewApp.getChildCount());
		myViewApp.requestLayout();
		myHMApp.put(img, packageName);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView img = (ImageView) v;
				// Tapping the icon calls onAppClicked again to toggle the app off in the list,
				// then drops the icon and its map entry.
				if (myHMApp.containsKey(img)) {
					myViewApp.removeView(img);
					myViewApp.requestLayout();
					mAdapter.onAppClicked(myHMApp.get(img).toString());
					mAdapter.notifyDataSetChanged();
					myHMApp.remove(img);
					
					resetBtnLock();
				}

			}
		});

		myViewApp.requestLayout();
	}
	
	public void removeViewApp(String pName) {			
		// containsValue scans the whole map; getKeyByValue then returns the first icon mapped to
		// pName.
		if(myHMApp.containsValue(pName)){				
			ImageView img = getKeyByValue(myHMApp, pName);
			myViewApp.removeView(img);
			myViewApp.requestLayout();
			myHMApp.remove(img);
		}
	}
	
	/**
	 * Scans the entries linearly and returns the first key whose value equals value, or null if
	 * none does; value must be non-null because equals is called on it.
	 */
	public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
	    for (Map.Entry<T, E> entry : map.entrySet()) {
	        if (value.equals(entry.getValue())) {
	            return entry.getKey();
	        }
	    }
	    return null;
	}
	
	public void resetBtnLock(){
		if (mAdapter.getSelectedItems().size()>0) {
			myTvLock.setText(getString(R.string.txt_lock)+"(" + mAdapter.getSelectedItems().size() + ")");
		}else{
			myTvLock.setText(getString(R.string.txt_lock));
		}
	}
	
	public ImageView createImageView(String packageName) {

		final ImageView imageView = new CustomImageViewWH(this);
		// Width is 100 raw pixels, not dp, so icons look smaller on denser screens; the height
		// fills the strip and there is a 5-pixel right margin.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 5, 0);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageDrawable(getIconApp(packageName));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
	
	/**
	 * Returns null when the package is not found, so the icon view shows no image.
	 */
	public Drawable getIconApp(String packageName) {

		ApplicationInfo info = null;
		try {
			info = getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		Drawable icon = null;
		if (info != null) {
			icon = info.loadIcon(getPackageManager());
		}
		return icon;
	}
	
	/**
	 * Collects package names of launcher activities, skipping this app and packages already
	 * locked. It checks for duplicates because one package can have several launcher activities.
	 * Any exception returns whatever was collected so far.
	 */
	public static List<String> getApp(Context context) {
		List<String> apps = new ArrayList<String>();
		try {

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> pkgAppsList = context.getPackageManager()
					.queryIntentActivities(mainIntent, 0);

			List<String> lockedApps = AppLockTableAdapter.getInstance(context)
					.getAll();

			boolean isContain = false;

			for (ResolveInfo appInfo : pkgAppsList) {

				// Recomputed for each entry, so only entries whose package is this app itself are
				// excluded by this test.
				isContain = appInfo.activityInfo.packageName.equals(context
						.getPackageName());

				if (!lockedApps.contains(appInfo.activityInfo.packageName)
						&& !isContain) {
					if (!apps.contains(appInfo.activityInfo.packageName)) {
						apps.add(appInfo.activityInfo.packageName);
					}
				}
			}

			return apps;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return apps;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	    getSupportActionBar().setDisplayShowCustomEnabled(true);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
	    ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
	            ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
	    
	    View view =  ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		  		      .inflate(R.layout.view_actiobar_title_black,null);
	    getSupportActionBar().setCustomView(view,layout);
	    
	    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
	    
	    ((TextView)view.findViewById(R.id.tv_title)).setText(getString(R.string.txt_select_apps_to_lock));
	    ((TextView)view.findViewById(R.id.tv_title)).setSelected(true);
	    
	    ImageView ic =(ImageView)view.findViewById(R.id.icon);     
        ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked_app));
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
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_lock) {
			new AsynAdd().execute();
		}
		
	}
	
/**
 * An empty selection returns an empty string, which onPostExecute turns into a toast; null means
 * the add path ran.
 */
public class AsynAdd extends AsyncTask<Void, Void, String>{

		
		@Override
		protected String doInBackground(Void... params) {
			
			if(mAdapter.getSelectedItems().size()>0){
			
				for (String app : mAdapter.getSelectedItems()) {	
					
					try
					{
						// The label is read from PackageManager; a package that can no longer be
						// found is skipped and not stored.
						AppLockTableAdapter.getInstance(AppPickerActivity.this).add(getPackageManager().getApplicationInfo(app, 0).loadLabel(getPackageManager()).toString(), app);	
					}
					catch(PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}			
				}
				// The result is set before finishing so AppLockActivity's request-code-1000
				// handler reloads the list.
				setResult(RESULT_OK);
				finish();
			}else{
				return "";
			}
			return null;
			
		}

		@Override
		protected void onPostExecute(String result) {	
			super.onPostExecute(result);
			if(result!=null){
				Toast.makeText(AppPickerActivity.this, getString(R.string.txt_no_item_selected), Toast.LENGTH_SHORT).show();
			}
		}		
		
	}
	
}
