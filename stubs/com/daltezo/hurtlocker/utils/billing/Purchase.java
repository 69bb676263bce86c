package com.daltezo.hurtlocker.utils.billing;

/** Stand-in for a completed in-app purchase of one product (SKU). */
public class Purchase {
	String mSku;
	long mPurchaseTime;

	Purchase(String sku, long purchaseTime) {
		mSku = sku;
		mPurchaseTime = purchaseTime;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: sku " + mSku + ", time " + mPurchaseTime;
	}
}
