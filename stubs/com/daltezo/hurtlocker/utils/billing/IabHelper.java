package com.daltezo.hurtlocker.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the in-app billing helper (the Play billing service is not rebuilt): no payment can
 * be made here, so a purchase flow answers "billing unavailable" and nothing is ever owned; the
 * premium checks stay closed. Only test code may turn payments on (the private field sTestPaid,
 * set by reflection); then a purchase succeeds once per product and a second one answers "already
 * owned" (7), as the store would.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_ERROR_BASE = -1000;

	private static boolean sTestPaid;
	private static final Inventory sOwned = new Inventory();

	private Context mContext;
	private boolean mDebugLog;
	private boolean mSetupDone;
	private boolean mDisposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = !mDisposed;
		if (listener != null)
			listener.onIabSetupFinished(mSetupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
					: new IabResult(IABHELPER_ERROR_BASE - 1, "Helper disposed."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		synchronized (sOwned) {
			inventory.mPurchaseMap.putAll(sOwned.mPurchaseMap);
		}
		listener.onQueryInventoryFinished(mSetupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.")
				: new IabResult(IABHELPER_ERROR_BASE - 1, "Billing helper is not set up."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		IabResult result;
		Purchase purchase = null;
		if (!mSetupDone) {
			result = new IabResult(IABHELPER_ERROR_BASE - 1, "Billing helper is not set up.");
		} else if (!sTestPaid) {
			result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No payment can be made: billing unavailable.");
		} else {
			synchronized (sOwned) {
				if (sOwned.mPurchaseMap.containsKey(sku)) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
				} else {
					purchase = new Purchase(sku, System.currentTimeMillis());
					sOwned.mPurchaseMap.put(sku, purchase);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
			}
		}
		if (mDebugLog)
			Log.d("IabHelper", "Purchase of " + sku + ": " + result);
		if (listener != null)
			listener.onIabPurchaseFinished(result, purchase);
	}

	/** No purchase activity is started here, so no result is ever pending. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
		mContext = null;
	}
}
