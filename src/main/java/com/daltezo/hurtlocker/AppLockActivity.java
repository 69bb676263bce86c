/*
 * Shows the package names stored in AppLockTableAdapter, loaded on a background task, and lets the
 * user launch, remove or batch-unlock them. initComponents starts ReloadAsynTask. If the table is
 * empty, it also opens AppPickerActivity with request code 1000, and a RESULT_OK return from that
 * picker reloads the list. While myViewBottom is visible the screen is in selection mode: item
 * taps toggle selection in mAdapter instead of launching the app, and AsynRemove deletes the
 * selected entries from the table and then from the adapter. A long-press opens an action dialog
 * whose first entry removes one item through RemoveItemAsyn.
 */
package com.daltezo.hurtlocker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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

import com.google.android.gms.ads.AdView;
import com.daltezo.hurtlocker.adapters.AppListAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.utils.StoreAppLock;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.views.CustomDialogRateApp;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import java.util.ArrayList;

public class AppLockActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListApp;
	private AppListAdapter mAdapter;
	/**
	 * The visibility of myViewBottom is the selection-mode flag; the click, long-click, back and
	 * cancel handlers all branch on it.
	 */
	private View myViewUnclok, myViewBottom;
	private View myViewCancel;
	private LinearLayout myViewAdmob;
	private TextView myTvTitle;
	private TextView myTvUnlock;
	private MenuItem myMenuAdd, myMenuEdit;
	/**
	 * Built once in initDialogAction and shown again on each long-press; myPositionPName carries
	 * the pressed row to the dialog's click handler.
	 */
	private AlertDialog.Builder myDialogAction;
	private int myPositionPName;
	/**
	 * Starts false, so the first ReloadAsynTask skips the rate-app dialog; each finished reload
	 * sets it to true, so later reloads may show the dialog.
	 */
	private boolean isReload;
	private AdView adView;

	@Override
	public int setLayout() {
		return R.layout.activity_lock_app;
	}

	@Override
	protected void onResume() {
		super.onResume();

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initComponents() {
		mListApp = (ListView) findViewById(R.id.list_app);
		myViewUnclok = (View) findViewById(R.id.btn_next);
		myViewCancel = (View) findViewById(R.id.btn_cancel);
		myViewBottom = (View) findViewById(R.id.ll_bottom);
		myTvUnlock = (TextView) findViewById(R.id.tv_next);
		
		// Builds the long-press action dialog that the list's long-click listener shows.
		initDialogAction();
		
		reload();
		// This read runs on the main thread and is separate from reload's background read; it only
		// picks the path. For example, an empty table hides the list and opens the picker.
		ArrayList<String> arr = AppLockTableAdapter.getInstance(this).getAll();
		if (arr.size()>0) {			
			PurchaseTableAdapter tablePch = PurchaseTableAdapter.getInstance(this);
			// The nag dialog appears when at least one app is locked and neither purchase check
			// passes.
			if (!tablePch.getPurchase() // check purchase
					&& !StoreHL3Dot1.getInstance(this).isPurchasePermanent()) {

				CustomDialogUNW mDialogUNW = new CustomDialogUNW(this, true);
				mDialogUNW.show();
			}
		}else{
			mListApp.setVisibility(View.GONE);
			findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
			
			Intent intent = new Intent(this, AppPickerActivity.class);
			// AppPickerActivity.onCreate reads this extra to decide whether to show
			// CustomDialogUNW there too.
			intent.putExtra("UNWCS", true);
			startActivityForResult(intent, 1000);
		}

	}
	
	private void reload(){
		new ReloadAsynTask().execute();		
	}

	@Override
	public void addListeners() {
		mListApp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {				
				// Long-presses are ignored in selection mode; returning true consumes the event so
				// no item click follows it.
				if(!myViewBottom.isShown()){
					myPositionPName = position;
					myDialogAction.show();
				}
				return true;
			}
		});
		mListApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// In selection mode a tap toggles the row's selection and refreshes the count on
				// the Unlock button.
				if(myViewBottom.isShown()){					
					mAdapter.onAppClicked(mAdapter.getItem(position));
					resetButton();
				}else{
					// Outside selection mode the package is recorded in StoreAppLock before
					// launch; a package with no launch intent does nothing.
					PackageManager pmi = getPackageManager();
					Intent intent = pmi.getLaunchIntentForPackage(mAdapter
							.getItem(position));
					if (intent != null) {
						StoreAppLock
								.getInstance(AppLockActivity.this).setStore(mAdapter.getItem(position));
						startActivity(intent);
					}					
				}				
			}
		});
		myViewUnclok.setOnClickListener(this);
		myViewCancel.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.applock_menu1, menu);
		
		
        // Replaces the default action-bar title with a custom view whose icon closes the screen.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        View view =  ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
  		      .inflate(R.layout.view_actiobar_title_black,null);
        getSupportActionBar().setCustomView(view,layout);  
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));
        
        myTvTitle=(TextView)view.findViewById(R.id.tv_title);     
        myTvTitle.setText(getString(R.string.txt_locked_apps));
        myTvTitle.setSelected(true);
        
        ImageView ic =(ImageView)view.findViewById(R.id.icon);     
        ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked_app));        
        ic.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});		
        		
		// These items stay null until the options menu is created; the selection-mode code hides
		// and shows them.
		myMenuAdd = menu.findItem(R.id.action_add);
		myMenuEdit = menu.findItem(R.id.action_edit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_add) {
			startActivityForResult(new Intent(this, AppPickerActivity.class),
					1000);
			return true;
		} else if (id == R.id.action_edit) {			
			// Entering selection mode needs mAdapter, which is assigned only when a ReloadAsynTask
			// finishes.
			if(mAdapter.getCount()>0){
				mAdapter.removeAllSelet();
				mAdapter.setSelect(true);
				mAdapter.notifyDataSetChanged();
				resetButton();
				myViewBottom.setVisibility(View.VISIBLE);
				myMenuAdd.setVisible(false);
				myMenuEdit.setVisible(false);
				myTvTitle.setText(getString(R.string.txt_unlock_apps));
			}else{
				Toast.makeText(this, getString(R.string.txt_no_items_manage), Toast.LENGTH_SHORT).show();
			}
		}else if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add menu and the empty-table path both use request code 1000, so a RESULT_OK return
		// from either refreshes the list.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			
			reload();
		}
	};

	/**
	 * Builds the Unlock button label from the selection count; for example, 3 selected gives the
	 * txt_unlock text followed by "(3)", and 0 gives the plain text.
	 */
	public void resetButton() {
		int count = mAdapter.getSelectedItems().size();
		if (count > 0) {
			myTvUnlock.setText(getString(R.string.txt_unlock)+"(" + count + ")");
		} else {
			myTvUnlock.setText(getString(R.string.txt_unlock));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
			// The array here only counts the selection; AsynRemove reads the selection again
			// itself.
			Object[] str = mAdapter.getSelectedItems().toArray();
			if (str.length > 0) {
				new AsynRemove().execute();
			} else {
				Toast.makeText(this, getString(R.string.txt_no_item_selected),
						Toast.LENGTH_SHORT).show();
			}

		}else if(v.getId() == R.id.btn_cancel){
			// Cancel leaves selection mode with the same steps onBackPressed uses.
			mAdapter.removeAllSelet();
			mAdapter.setSelect(false);
			myViewBottom.setVisibility(View.GONE);
			myMenuAdd.setVisible(true);
			myMenuEdit.setVisible(true);
			myTvTitle.setText("Locked apps");
		}
	}

	@Override
	public void onBackPressed() {
		// In selection mode the first back press only leaves that mode; a second press finishes
		// the activity.
		if (myViewBottom.isShown()) {
			mAdapter.removeAllSelet();
			mAdapter.setSelect(false);
			myViewBottom.setVisibility(View.GONE);
			myMenuAdd.setVisible(true);
			myMenuEdit.setVisible(true);
			myTvTitle.setText("Locked apps");
		} else {
			finish();
		}
	}

	/**
	 * Deletes each selected package from the table under PASSWORD_CURRENT_ID on a worker thread,
	 * then updates the adapter on the UI thread.
	 */
	public class AsynRemove extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			Object[] str = mAdapter.getSelectedItems().toArray();

			for (int i = str.length - 1; i >= 0; i--) {
				String app = str[i].toString();
				AppLockTableAdapter.getInstance(AppLockActivity.this).remove(
						app, PasswordTableAdapter.PASSWORD_CURRENT_ID);				

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Object[] str = mAdapter.getSelectedItems().toArray();

			// The loop runs over an array snapshot, so the per-item onRemoveSelect and remove
			// calls do not disturb the iteration.
			for (int i = str.length - 1; i >= 0; i--) {
				String app = str[i].toString();
				mAdapter.onRemoveSelect(app);
				mAdapter.remove(app);
			}
			mAdapter.notifyDataSetChanged();
			resetButton();
			// When the last item is gone, the code shows the empty message and also leaves
			// selection mode, because nothing is left to select.
			if (mAdapter.getCount() == 0) {
				mListApp.setVisibility(View.GONE);
				findViewById(R.id.tv_message).setVisibility(View.VISIBLE);

				mAdapter.removeAllSelet();
				mAdapter.setSelect(false);
				myViewBottom.setVisibility(View.GONE);
				myMenuAdd.setVisible(true);
				myMenuEdit.setVisible(true);
				myTvTitle.setText(getString(R.string.txt_locked_apps));
			}

		}
	}

	/**
	 * Reads every locked package off the main thread, then replaces the adapter with a new one,
	 * which drops any previous selection state.
	 */
	public class ReloadAsynTask extends
			AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {			

			return AppLockTableAdapter.getInstance(AppLockActivity.this)
					.getAll();
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			
			mAdapter = new AppListAdapter(AppLockActivity.this,
					result);
			mListApp.setAdapter(mAdapter);
			
			if (mAdapter.getCount() > 0) {
				mListApp.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_message).setVisibility(View.GONE);
			}else{
				mListApp.setVisibility(View.GONE);
				findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
			}
			
			// The rate dialog can appear on the second and later reloads, for example after the
			// picker returns RESULT_OK, unless getRateApp is already true.
			if (isReload&& !StoreHL3Dot1.getInstance(AppLockActivity.this).getRateApp()) {				
				CustomDialogRateApp dialog = new CustomDialogRateApp(AppLockActivity.this);
				dialog.show();
			}
			isReload = true;
			
		}
	}
	
	/**
	 * Pairs title[i] with icon[i] for each title; the icon array must be at least as long as the
	 * title array.
	 */
	public void initDialogAction() {        
        String[] title =  getResources().getStringArray(R.array.menu_app_lock);
        String[] icon = getResources().getStringArray(R.array.menu_app_lock_icon);        
       
        final Item[] items=new Item[title.length];
        
        for (int i = 0; i < title.length; i++) {
			items[i] = new Item(title[i], icon[i]);			
		}
        ListAdapter adapter = new ArrayAdapter<Item>(
                this,
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items){
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);
 
                //Put the image on the TextView
                int resId =getResources().getIdentifier(items[position].icon, "drawable", getPackageName());
                tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
 
                //Add margin between image and text (support various screen densities)
                int dp8 = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
                // The font is loaded from assets again on every getView call.
                Typeface t = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_500.ttf");
                
                tv.setTypeface(t);
            	tv.setTextSize(20);
                
                tv.setCompoundDrawablePadding(dp8);
                return v;
            }
        };
        
        		
        myDialogAction = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.txt_actions))
        .setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The row comes from the last long-press. Dialog index 0 removes it and index 1
				// dismisses, so the order of menu_app_lock must match these cases.
				String item = mAdapter.getItem(myPositionPName);
				
				switch (which) {			
				case 0: 					
					new RemoveItemAsyn(item).execute();															
					break;
				
				case 1:					
					dialog.dismiss();
					break;			
			
				default:					
					break;
				}
				
			}
		});
			
	}
	
	/**
	 * The ArrayAdapter displays toString, so each dialog row shows text, while icon holds a
	 * drawable resource name.
	 */
	public class Item{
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
	
	/**
	 * Removes a single package from the table on a worker thread, then from the adapter, and
	 * switches between the list and the empty message.
	 */
	public class RemoveItemAsyn extends AsyncTask<Void, Void, Void>{
		
		String mItem;
		
		public RemoveItemAsyn(String item) {			
			mItem = item;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
					
			AppLockTableAdapter.getInstance(getApplicationContext()).remove(
					mItem, PasswordTableAdapter.PASSWORD_CURRENT_ID);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {		
			super.onPostExecute(result);		
			mAdapter.remove(mItem);
			
			if (mAdapter.getCount() > 0) {
				mListApp.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_message).setVisibility(View.GONE);
			}else{
				mListApp.setVisibility(View.GONE);
				findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
			}				
		}
		
		
	}

}
