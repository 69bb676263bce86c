package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.receivers.AlarmPremiumBroadcast;
import com.daltezo.hurtlocker.stubs.WsStubServer;
import com.daltezo.hurtlocker.utils.StorePromoteCode;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;
import com.daltezo.hurtlocker.utils.network.AddPromoteCodeWSControl;
import com.daltezo.hurtlocker.utils.network.CheckPromoteCodeWSControl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Partner codes (the calls Settings and the first-run dialog make) and the premium reminders they set. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesPartnerCodeTest extends WebServicesTestBase {

	private Object call(android.os.AsyncTask<Void, Object, Object> control, Recorder recorder) {
		control.execute();
		idle();
		return recorder.result;
	}

	@Test
	public void partnerCodeIsLookedUpEnteredAndExtendsTheTrial() throws Exception {
		mServer.addPartnerCode("FRIEND30", 30);
		registerDevice();
		Recorder r = new Recorder();
		assertTrue(new JSONObject((String) call(new CheckPromoteCodeWSControl(mContext, r), r)).isNull("partner_code"));

		r = new Recorder();
		long remain = (Long) call(new AddPromoteCodeWSControl(mContext, r, "FRIEND30"), r);

		assertTrue(remain > WsStubServer.TRIAL_MS + 29 * 86400000L);
		assertEquals("FRIEND30", StorePromoteCode.getInstance(mContext).getStore());
		PurchaseTableAdapter table = PurchaseTableAdapter.getInstance(mContext);
		assertEquals(200, table.getCodePremium());
		assertTrue(table.getPurchase());
		r = new Recorder();
		assertEquals("FRIEND30", new JSONObject((String) call(new CheckPromoteCodeWSControl(mContext, r), r)).getString("partner_code"));
	}

	@Test
	public void wrongCodeOrUnknownDeviceIsRefused() throws Exception {
		mServer.addPartnerCode("FRIEND30", 30);
		Recorder r = new Recorder();
		assertEquals(-1L, call(new AddPromoteCodeWSControl(mContext, r, "FRIEND30"), r));
		registerDevice();
		r = new Recorder();
		assertEquals(-2L, call(new AddPromoteCodeWSControl(mContext, r, "NOPE"), r));
		assertEquals("", StorePromoteCode.getInstance(mContext).getStore());
		assertEquals(false, PurchaseTableAdapter.getInstance(mContext).getPurchase());
	}

	@Test
	public void reminderAlarmPostsANotificationThatOpensThePurchaseFlow() throws Exception {
		mServer.addPartnerCode("FRIEND30", 30);
		registerDevice();
		Recorder r = new Recorder();
		call(new AddPromoteCodeWSControl(mContext, r, "FRIEND30"), r);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
		assertEquals(3, alarms.getScheduledAlarms().size()); // 444, 555 and the expiry 666
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarms.fireAlarm(alarm);
		idle();

		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(3, shadowOf(manager).getAllNotifications().size());
		Notification week = shadowOf(manager).getNotification(AlarmPremiumBroadcast.ALARM_1_WEEK);
		assertEquals(mContext.getString(R.string.txt_premium_ends_in, 7), shadowOf(week).getContentText().toString());
		Intent open = shadowOf(week.contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("PREMIUM_NOTIFICATION", false));
		// The relay asks for the passcode; the dashboard then opens the purchase screen
		LaucherEventActivity relay = Robolectric.buildActivity(LaucherEventActivity.class, open).setup().get();
		assertTrue(MainActivity.ourPremiumNotification);
		MainActivity.ourPremiumNotification = false;
		assertEquals(PasswordActivity.class.getName(), shadowOf(relay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiryReminderOnlyWhileNotificationsAreOn() {
		StoreSwitchEmail.getInstance(mContext).setNotification(false);
		new AlarmPremiumBroadcast().onReceive(mContext, new Intent().putExtra("ALARM_ID", AlarmPremiumBroadcast.ALARM_EXPERI));
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}
}
