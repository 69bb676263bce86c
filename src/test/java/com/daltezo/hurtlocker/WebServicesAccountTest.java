package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daltezo.hurtlocker.controls.dbadapters.DailyReportTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.network.CheckPurchaseWSControl;
import com.daltezo.hurtlocker.utils.network.CreateAccountWSControl;
import com.daltezo.hurtlocker.utils.network.DailyReportVersionWSControl;
import com.daltezo.hurtlocker.utils.network.RegisterGCMWSControl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calls nothing in the app makes yet: account, purchase check, daily report, push registration. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesAccountTest extends WebServicesTestBase {

	private Object account(Activity screen, String name, String email, String password) {
		Recorder r = new Recorder();
		new CreateAccountWSControl(screen, r, name, email, password).execute();
		idle();
		return r.result;
	}

	@Test
	public void accountIsCreatedOnceAndLoggedInWithItsPassword() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(-1L, account(screen, "Ann", "ann@example.com", "pw")); // device not registered
		registerDevice();
		assertTrue((Long) account(screen, "Ann", "ann@example.com", "pw") > 0);
		long customer = StoreHL3Dot1.getInstance(mContext).getCustomerId();
		assertTrue(customer > 0);
		assertEquals(-3L, account(screen, "Bob", "ann@example.com", "other"));
		assertEquals(-2L, account(screen, "", "ann@example.com", "wrong"));

		Recorder r = new Recorder();
		new CheckPurchaseWSControl(screen, r).execute();
		idle();
		assertTrue((Long) r.result > 0);
		assertTrue(StoreHL3Dot1.getInstance(mContext).isLogin());
		assertEquals(200, PurchaseTableAdapter.getInstance(mContext).getCodePremium());
	}

	@Test
	public void dailyReportAndPushRegistrationReachTheServer() throws Exception {
		registerDevice();
		DailyReportTableAdapter.getInstance(mContext).add(System.currentTimeMillis(), "home");
		Recorder r = new Recorder();
		new DailyReportVersionWSControl(mContext, r).execute();
		idle();
		assertTrue(new JSONObject((String) r.result).getInt("times") >= 1);

		r = new Recorder();
		new RegisterGCMWSControl(mContext, r, "sender-1").execute();
		idle();
		assertEquals(1, new JSONObject((String) r.result).getInt("device_existed"));
		String reports = reports();
		assertTrue(reports, reports.contains("--- daily_report") && reports.contains("\"type\":\"home\""));
		assertTrue(reports.contains("udid: " + DEVICE_ID + "\ntype_os: 0\nkey: sender-1\n"));
	}
}
