package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.views.CustomDialogUNW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying premium: the upgrade dialog opens InAppPurchasesActivity; billing answers unpaid unless a test pays. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesPurchaseTest extends WebServicesTestBase {

	private InAppPurchasesActivity openFromUpgradeDialog() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		new CustomDialogUNW(screen, true).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upgrade).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(InAppPurchasesActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(InAppPurchasesActivity.class, next).setup().get();
	}

	private boolean premium() {
		return PurchaseTableAdapter.getInstance(mContext).getPurchase() || StoreHL3Dot1.getInstance(mContext).isPurchasePermanent();
	}

	@Test
	public void unpaidBillingGrantsNothing() throws Exception {
		registerDevice();
		mServerPaid = true; // even a server that would take the payment gets no purchase from billing
		InAppPurchasesActivity activity = openFromUpgradeDialog();
		assertEquals(mContext.getString(R.string.txt_purchase_title), ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());

		activity.findViewById(R.id.btn_buy_permanent).performClick();
		idle();

		assertFalse(premium());
		assertFalse(reports().contains("purchase_app"));
	}

	@Test
	public void paidPurchaseIsRecordedAndOpensThePremiumChecks() throws Exception {
		registerDevice();
		setBillingPaid(true);
		mServerPaid = true;
		InAppPurchasesActivity activity = openFromUpgradeDialog();

		activity.findViewById(R.id.btn_buy_permanent).performClick();
		idle();

		assertTrue(StoreHL3Dot1.getInstance(mContext).isPurchasePermanent());
		PurchaseTableAdapter table = PurchaseTableAdapter.getInstance(mContext);
		assertEquals(300, table.getCodePremium());
		assertTrue(table.getPurchase());
		assertTrue(reports().contains("type: 100y\nverified: true"));
		assertEquals(mContext.getString(R.string.txt_you_are_premium_user_now), ShadowToast.getTextOfLatestToast());
		assertEquals(mContext.getString(R.string.txt_inapp_permanent), ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
	}

	@Test
	public void trialTimeLeftIsShownOnThePurchaseScreen() throws Exception {
		PurchaseTableAdapter.getInstance(mContext).updatePurchase(System.currentTimeMillis() + 3 * 86400000L + 5 * 3600000L + 60000, 200);
		InAppPurchasesActivity activity = Robolectric.buildActivity(InAppPurchasesActivity.class).setup().get();
		assertEquals(mContext.getString(R.string.txt_inapp_already_trial, 3, 5), ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
	}
}
