package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.stubs.WsStubServer;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StorePromoteCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** First run registers the device and takes a partner code; Settings takes one too. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesFirstRunTest extends WebServicesTestBase {

	/** First run up to the partner-code dialog: keeping the language registers the device. */
	private Dialog firstRunToPartnerCode() {
		Robolectric.buildActivity(SetPasswordActivity.class).setup();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_language).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void enterCode(Dialog dialog, String code) {
		((EditText) dialog.findViewById(R.id.edt_partner_code)).setText(code);
		dialog.findViewById(R.id.btn_ok_partner_code).performClick();
		idle();
	}

	@Test
	public void firstRunRegistersTheDeviceAndStoresItsTrialWithReminders() {
		Dialog dialog = firstRunToPartnerCode();

		assertTrue(StoreHL3Dot1.getInstance(mContext).getCustomerProgramId() > 0);
		PurchaseTableAdapter table = PurchaseTableAdapter.getInstance(mContext);
		assertEquals(200, table.getCodePremium());
		long remain = table.getPurchaseRemain();
		assertTrue(remain > WsStubServer.TRIAL_MS - 60000 && remain <= WsStubServer.TRIAL_MS);
		assertTrue(table.getPurchase());
		assertEquals(Set.of(444, 555, 666), scheduledAlarmIds());
		// No partner code yet: the full-trial message asks for one
		assertEquals(mContext.getString(R.string.txt_full_please_enter_promode_code),
				((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
	}

	@Test
	public void firstRunPartnerCodeRefusesAWrongOneAndTakesAGoodOne() {
		mServer.addPartnerCode("FRIEND30", 30);
		Dialog dialog = firstRunToPartnerCode();

		enterCode(dialog, "WRONG");
		assertEquals(mContext.getString(R.string.txt_partner_code_incorrect), ShadowToast.getTextOfLatestToast());
		assertEquals("", StorePromoteCode.getInstance(mContext).getStore());

		enterCode(dialog, "FRIEND30");
		assertEquals(mContext.getString(R.string.txt_partnercode_success), ShadowToast.getTextOfLatestToast());
		assertEquals("FRIEND30", StorePromoteCode.getInstance(mContext).getStore());
		assertTrue(PurchaseTableAdapter.getInstance(mContext).getPurchaseRemain() > WsStubServer.TRIAL_MS + 29 * 86400000L);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edt_email_intrusion));
	}

	@Test
	public void settingsRegistersAndTakesAPartnerCode() {
		mServer.addPartnerCode("FRIEND30", 30);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.ll_partner_code).performClick();
		idle();
		assertTrue(StoreHL3Dot1.getInstance(mContext).getCustomerProgramId() > 0);
		Dialog dialog = ShadowDialog.getLatestDialog();

		enterCode(dialog, "WRONG");
		assertEquals(mContext.getString(R.string.txt_partner_code_incorrect), ShadowToast.getTextOfLatestToast());
		enterCode(dialog, "FRIEND30");

		assertEquals("FRIEND30", ((TextView) setting.findViewById(R.id.tv_partner_code)).getText().toString());
		assertEquals(200, PurchaseTableAdapter.getInstance(mContext).getCodePremium());
		// Once set, the row only shows it
		setting.findViewById(R.id.ll_partner_code).performClick();
		assertEquals(mContext.getString(R.string.txt_partner_code_set_only), ShadowToast.getTextOfLatestToast());
	}
}
