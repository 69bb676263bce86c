/*
 * Offers a permanent in-app purchase and shows the current premium state. initComponents starts
 * billing setup with IabHelper, which queries the inventory on success, and fills tv_message from
 * the stored purchase record. The purchase button launches the billing flow; its result comes back
 * through onActivityResult into mPurchaseFinishedListener, which maps the bought SKU to a count
 * and reports it with ConsumePurchaseWSControl. The web-service callbacks share one progress
 * dialog and, after an UPDATE_VERSION call, relaunch the flow for the SKU chosen by mType.
 * onDestroy disposes the helper and sets mHelper to null, and the billing listeners check for that
 * before going on.
 */
package com.daltezo.hurtlocker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltezo.hurtlocker.controls.dbadapters.MacAddressTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.Utilities;
import com.daltezo.hurtlocker.utils.billing.IabHelper;
import com.daltezo.hurtlocker.utils.billing.IabResult;
import com.daltezo.hurtlocker.utils.billing.Inventory;
import com.daltezo.hurtlocker.utils.billing.Purchase;
import com.daltezo.hurtlocker.utils.network.BaseWSControl;
import com.daltezo.hurtlocker.utils.network.ConsumePurchaseWSControl;
import com.daltezo.hurtlocker.utils.network.WebServiceCommunicatorListener;

public class InAppPurchasesActivity extends BaseActivity implements WebServiceCommunicatorListener {
	public static final String TAG = "In-App";
	/**
	 * Request code for each launchPurchaseFlow call here; onActivityResult passes results on to
	 * the helper.
	 */
	private static final int RC_REQUEST = 10001;
	private IabHelper mHelper;
	private ProgressDialog mDialog;
	/**
	 * Selects which SKU the UPDATE_VERSION branch of onConnectionDone relaunches; onBuyPermanent
	 * sets it to 100.
	 */
	private int mType;
	private CountDownTimer myCDT;
	/**
	 * True while the three-second timer runs; onBuyPermanent ignores taps until onFinish clears
	 * it.
	 */
	private boolean ready;

	@Override
	public int setLayout() {
		return R.layout.activity_in_app_purchases;
	}

	@Override
	public void initComponents() {
		// A single three-second interval with no tick work, used only to reset ready so repeated
		// taps cannot start overlapping purchase flows.
		myCDT = new CountDownTimer(3000, 3000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				ready = false;
			}
		};
		mDialog = new ProgressDialog(InAppPurchasesActivity.this);
		mDialog.setCancelable(false);
		mDialog.setMessage(getString(R.string.txt_loading));

		// create hearper
		mHelper = new IabHelper(InAppPurchasesActivity.this,
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgUk1qb4oJDUdmDuEjGSq8SxGGxvalCssg052QevAn8tuSRO/nih/cw4MIlvc6JLKhjwe7Eof0cs2leMyU65sUf6aM8/hUBT//xVl8Rf3KyypmIzSQjgajf/Yl1CNh/Qfu7YE1pAfEv2q0aMSUUWkvochcgJMjlv8hC6C/Ku4BmHgyN1BAIFM1fQBHZqvrALu0StyfBwZEBowx9jBeMto/DW1gj9Ht3/JWRU55seAKLhPpVfy0JOP/4kU1q0MnzIzbi2y7MbqyXrRQ0GZ9suFP1GBtAlOAakpRwYsEVXsUaattfcrssSRp0CIGEHEIDztqIA0D5goya2pRQKy/VhVvQIDAQAB");
		mHelper.enableDebugLogging(true);
		// Setup runs asynchronously. On failure the result is appended to an error dialog and no
		// inventory query happens.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain(getString(R.string.txt_problem_billing) + result);
					return;
				}

				// The activity may have been destroyed and the helper disposed before setup
				// finished.
				if (mHelper == null) {
					return;
				}

				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

		PurchaseTableAdapter tablePurchase = PurchaseTableAdapter.getInstance(this);
		// Integer divisions of the remaining value: for example 90,000,000 gives
		// 90,000,000/24/1000/60/60 = 1 for count_hour, and 90,000,000/60/1000/60 = 25, then 25 %
		// 24 = 1, for count_minutes.
		int count_hour = (int) (tablePurchase.getPurchaseRemain() / 24 / 1000 / 60 / 60);
		int count_minutes = (int) (tablePurchase.getPurchaseRemain() / 60 / 1000 / 60 % 24);
		// The stored permanent flag takes precedence over the purchase table.
		if (StoreHL3Dot1.getInstance(this).isPurchasePermanent()) {
			((TextView) findViewById(R.id.tv_message)).setText(R.string.txt_inapp_permanent);
		} else {
			// Code 300 selects the txt_inapp_already text and any other code the trial text;
			// either way, a remaining value of zero or less shows the purchase title.
			if (tablePurchase.getCodePremium() == 300) {
				if (tablePurchase.getPurchaseRemain() > 0) {
					((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.txt_inapp_already, count_hour, count_minutes));
				} else
					((TextView) findViewById(R.id.tv_message)).setText(R.string.txt_purchase_title);
			} else {
				if (tablePurchase.getPurchaseRemain() > 0) {
					((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.txt_inapp_already_trial, count_hour, count_minutes));
				} else
					((TextView) findViewById(R.id.tv_message)).setText(R.string.txt_purchase_title);
			}
		}
	}

	@Override
	public void addListeners() {
	}

	/**
	 * Runs once setup succeeds; a failed query or a disposed helper skips updateUi.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				return;
			}

			updateUi();
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// response 7: item already owned
			if (result != null && result.getResponse() == 7) {
				((TextView) findViewById(R.id.tv_message)).setText(R.string.txt_inapp_permanent);
				// Stores the permanent state and returns before the mHelper and failure checks, so
				// this case does not reach the SKU branch below.
				StoreHL3Dot1.getInstance(InAppPurchasesActivity.this).setPurchasePermanent(true);
				return;
			}

			if (mHelper == null)
				return;

			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			// Each SKU maps to the count passed to ConsumePurchaseWSControl: 1, 3, 6, 12, or 100
			// for the permanent item. An unknown SKU does nothing.
			if (purchase.getSku().equals("com.daltezo.hurtlocker.one_month")) {
				new ConsumePurchaseWSControl(InAppPurchasesActivity.this, InAppPurchasesActivity.this, 1).execute();
			} else if (purchase.getSku().equals("com.daltezo.hurtlocker.three_month")) {
				new ConsumePurchaseWSControl(InAppPurchasesActivity.this, InAppPurchasesActivity.this, 3).execute();
			} else if (purchase.getSku().equals("com.daltezo.hurtlocker.six_month")) {
				new ConsumePurchaseWSControl(InAppPurchasesActivity.this, InAppPurchasesActivity.this, 6).execute();
			} else if (purchase.getSku().equals("com.daltezo.hurtlocker.twelve_month")) {
				new ConsumePurchaseWSControl(InAppPurchasesActivity.this, InAppPurchasesActivity.this, 12).execute();
			} else if (purchase.getSku().equals("com.daltezo.hurtlocker.permanently")) {
				((TextView) findViewById(R.id.tv_message)).setText(R.string.txt_inapp_permanent);
				// The permanent flag is stored locally before the web-service call, so it is set
				// even if that call later fails.
				StoreHL3Dot1.getInstance(InAppPurchasesActivity.this).setPurchasePermanent(true);
				new ConsumePurchaseWSControl(InAppPurchasesActivity.this, InAppPurchasesActivity.this, 100).execute();
			}
		}
	};
	/**
	 * A failed consume shows an error dialog; the end of the flow is logged in either case.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (!result.isSuccess()) {
				complain(getString(R.string.txt_error_while_consuming) + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	/**
	 * Same custom action-bar setup as the help screen, with the purchase title and icon; tapping
	 * the icon finishes the activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater ll = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = ll.inflate(R.layout.view_actiobar_title_black, null);

		getSupportActionBar().setCustomView(view, layout);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f25d62")));

		TextView txtTitle = ((TextView) view.findViewById(R.id.tv_title));
		txtTitle.setText(getString(R.string.txt_setting_rechange_inapp_purchase));
		ImageView ic = (ImageView) view.findViewById(R.id.icon);
		ic.setImageDrawable(getResources().getDrawable(R.drawable.ic_inapp_nav));

		ic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null)
			return;
		// The helper must see the result so the purchase flow can finish and call
		// mPurchaseFinishedListener; results it does not handle go to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	@Override
	public void onDestroy() {
		// Clearing mHelper afterwards makes billing callbacks that arrive later return early; any
		// exception from dispose is ignored.
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		try {
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Called after a successful inventory query; it asks the purchase table adapter for its
	 * purchase record.
	 */
	public void updateUi() {
		PurchaseTableAdapter tablePurchase = PurchaseTableAdapter.getInstance(this);
		tablePurchase.getPurchase();
	}

	/**
	 * Logs at error level and then shows the same text in a dialog prefixed with "Error: ".
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * The neutral OK button has no listener, so a tap only closes the dialog.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	void saveData() {
	}

	/**
	 * Returns true if an id is already stored. Otherwise it reads ANDROID_ID, stores it and
	 * returns true when it is non-empty, and returns false when it is null or empty.
	 */
	public boolean checkDeviceID() {
		String myDeviceId = MacAddressTableAdapter.getInstance(InAppPurchasesActivity.this).getMacAddress();
		if (myDeviceId == null) {
			myDeviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if (myDeviceId != null && myDeviceId.length() > 0) {
				MacAddressTableAdapter.getInstance(InAppPurchasesActivity.this).addMacAddress(myDeviceId);
				return true;
			} else
				return false;
		}
		return true;
	}

	/**
	 * Called with the tapped view. It needs network access and a helper that is not yet disposed,
	 * since it calls launchPurchaseFlow directly.
	 */
	public void onBuyPermanent(View v) {
		if (!ready) {
			ready = true;
			myCDT.start();
			if (StoreHL3Dot1.getInstance(this).isPurchasePermanent()) {
				Toast.makeText(InAppPurchasesActivity.this, getString(R.string.txt_inapp_permanent), Toast.LENGTH_SHORT).show();
			} else {
				if (Utilities.isNetworkAvailable(this)) {
					// Recorded so that an UPDATE_VERSION completion can relaunch the permanent
					// SKU.
					mType = 100;
					mHelper.launchPurchaseFlow(this, "com.daltezo.hurtlocker.permanently", RC_REQUEST, mPurchaseFinishedListener);
				} else
					Toast.makeText(this, getString(R.string.txt_please_connect_to_network), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onUpdateData(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object data) {
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag) {
		// Only these two flags show the dialog; other flags open without it.
		if (flag == BaseWSControl.WebServiceFlag.CONSUME_PURCHASE) {
			mDialog.setMessage(getString(R.string.txt_loading));
			mDialog.show();
		} else if (flag == BaseWSControl.WebServiceFlag.UPDATE_VERSION) {
			mDialog.setMessage(getString(R.string.txt_updating_version));
			mDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, String message) {
		// Dismissed only if showing, because flags other than the two above never show it; the
		// server message is shown as given.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		Toast.makeText(InAppPurchasesActivity.this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object result) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (flag == BaseWSControl.WebServiceFlag.CONSUME_PURCHASE) {
			Toast.makeText(InAppPurchasesActivity.this, getString(R.string.txt_you_are_premium_user_now), Toast.LENGTH_LONG).show();
			try {
				findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
				PurchaseTableAdapter tablePurchase = PurchaseTableAdapter.getInstance(this);
				// After a consume call, any positive remaining value switches the message to the
				// permanent text; exceptions in this block are ignored.
				if (tablePurchase.getPurchaseRemain() > 0) {
					findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.txt_inapp_permanent));
				}
			} catch (Exception ex) {
			}
		} else if (flag == BaseWSControl.WebServiceFlag.UPDATE_VERSION) {
			// A customer program id of -1 blocks the relaunch and asks the user to try again;
			// otherwise mType picks the SKU, and values other than 1, 3, 6, 12 and 100 launch
			// nothing.
			if (StoreHL3Dot1.getInstance(this).getCustomerProgramId() != -1) {
				if (mType == 1) {
					mHelper.launchPurchaseFlow(this, "com.daltezo.hurtlocker.one_month", RC_REQUEST, mPurchaseFinishedListener);
				} else if (mType == 3) {
					mHelper.launchPurchaseFlow(this, "com.daltezo.hurtlocker.three_month", RC_REQUEST, mPurchaseFinishedListener);
				} else if (mType == 6) {
					mHelper.launchPurchaseFlow(this, "com.daltezo.hurtlocker.six_month", RC_REQUEST, mPurchaseFinishedListener);
				} else if (mType == 12) {
					mHelper.launchPurchaseFlow(this, "com.daltezo.hurtlocker.twelve_month", RC_REQUEST, mPurchaseFinishedListener);
				} else if (mType == 100) {
					mHelper.launchPurchaseFlow(this, "com.daltezo.hurtlocker.permanently", RC_REQUEST, mPurchaseFinishedListener);
				}
			} else
				Toast.makeText(this, getString(R.string.txt_try_again), Toast.LENGTH_SHORT).show();
		}
	}
}
