package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daltezo.hurtlocker.calendar.CalendarActivity;
import com.daltezo.hurtlocker.controls.MyApplication;
import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.services.AlarmUpdateService;
import com.daltezo.hurtlocker.services.DetectorService;
import com.daltezo.hurtlocker.services.LockService;
import com.daltezo.hurtlocker.services.SmsSendService;
import com.daltezo.hurtlocker.utils.Store5PasswordEmail;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StoreLogAccess;
import com.daltezo.hurtlocker.utils.StoreRecoveryPassword;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;
import com.daltezo.hurtlocker.views.CustomDialogRateApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** One test per job of the start-up issue, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest extends StartupTestBase {

	@Test
	public void firstRunSetsThePasscodeRegistersAndOpensTheDashboard() {
		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		ShadowActivity.IntentForResult setup = shadowOf(lock).getNextStartedActivityForResult();
		assertEquals(SetPasswordActivity.class.getName(), setup.intent.getComponent().getClassName());

		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setup.intent).setup().get();
		idle();
		// Language wheel: keeping the language registers the device with the web service
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_language).performClick();
		idle();
		assertNotEquals(-1L, StoreHL3Dot1.getInstance(mContext).getCustomerProgramId());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog.findViewById(R.id.btn_skip_partner_code) != null) {
			dialog.findViewById(R.id.btn_skip_partner_code).performClick();
			dialog = ShadowDialog.getLatestDialog();
		}
		((EditText) dialog.findViewById(R.id.edt_email_password_recovery)).setText("me@example.org");
		((EditText) dialog.findViewById(R.id.edt_email_intrusion)).setText("spy@example.org");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("me@example.org", StoreRecoveryPassword.getInstance(mContext).getEmail());
		// the intrusion switch was left off
		assertFalse(StoreSwitchEmail.getInstance(mContext).getIntrusion());

		type(set, "2580");
		idleFor(1000);
		type(set, "2580");
		idleFor(1000);
		ShadowActivity.IntentForResult main = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
		assertEquals(1234, main.requestCode);
		assertEquals(1, mPasswords.checkPassword("2580"));
		assertEquals(1, PasswordTableAdapter.PASSWORD_CURRENT_ID);

		// Leaving the dashboard closes the set-up and the lock screen behind it
		shadowOf(set).receiveResult(main.intent, Activity.RESULT_CANCELED, null);
		assertTrue(set.isFinishing());
		shadowOf(lock).receiveResult(setup.intent, shadowOf(set).getResultCode(), null);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void rightPasscodeOpensItsVaultAndAWrongOneIsRefusedAndRecorded() {
		installed("1234", "5678", "9012");
		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		assertEquals(null, shadowOf(lock).getNextStartedActivity());

		type(lock, "1111");
		assertEquals(mContext.getString(R.string.passcode_wrong_password), ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		assertEquals(1, IntrusionDetectionTableAdapter.getInstance(mContext)
				.getAll(IntrusionDetectionTableAdapter.LOGIN_FAIL).size());

		// The decoy passcode 2 opens the dashboard on its own vault; with log access on it is recorded
		StoreLogAccess.getInstance(mContext).setStore(true);
		type(lock, "5678");
		assertEquals(1, IntrusionDetectionTableAdapter.getInstance(mContext)
				.getAll(IntrusionDetectionTableAdapter.LOGIN_SUCCESS).size());
		assertEquals(2, PasswordTableAdapter.PASSWORD_CURRENT_ID);
		assertEquals("5678", PasswordTableAdapter.PASSWORD_CURRENT_TEXT);
		assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void deviceInfoScreenShowsItsGlView() {
		AAGetInfor info = Robolectric.buildActivity(AAGetInfor.class).setup().get();
		View content = ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof GLSurfaceView);
		assertTrue(content.isAttachedToWindow());
	}

	@Test
	public void dashboardTilesOpenEachArea() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tiles = { R.id.ll_photos, R.id.ll_videos, R.id.ll_contacts, R.id.ll_calendar, R.id.ll_app_lock, R.id.ll_intrusion,
				R.id.ll_setting };
		Class<?>[] screens = { ImageLockActivity.class, VideoLockActivity.class, ContactLockedActivity.class,
				CalendarActivity.class, AppLockActivity.class, IntrusionDetectionActivity.class, SettingActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(PasswordActivity.myIsMainActivity);
	}

	@Test
	public void settingsRowsOpenTheirScreensAndPasscode2SeesFewerRows() {
		installed("1234");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int[] rows = { R.id.ll_reset_pw, R.id.ll_reset_parttern, R.id.ll_backup, R.id.ll_restore, R.id.ll_rechange,
				R.id.ll_log_access, R.id.ll_help, R.id.ll_about, R.id.ll_sms_notification };
		Class<?>[] screens = { ResetPasswordActivity.class, ResetPasswordActivity.class, BackupActivty.class,
				RestoreActivity.class, InAppPurchasesActivity.class, IntrusionDetectionActivity.class, HelpActivity.class,
				AboutActivity.class, SmsNotificationActivity.class };
		List<Intent> started = new ArrayList<Intent>();
		for (int i = 0; i < rows.length; i++) {
			setting.findViewById(rows[i]).performClick();
			started.add(shadowOf(setting).getNextStartedActivity());
			assertEquals(screens[i].getName(), started.get(i).getComponent().getClassName());
		}
		assertEquals(1, started.get(0).getIntExtra("TYPE_PASSWORD", 0));
		assertEquals(2, started.get(1).getIntExtra("TYPE_PASSWORD", 0));
		assertFalse(started.get(5).getBooleanExtra("LOGIN_FAIL", true));
		setting.findViewById(R.id.ll_rate_app).performClick();
		assertEquals("market://details?id=com.daltezo.hurtlocker", shadowOf(setting).getNextStartedActivity().getDataString());

		PasswordTableAdapter.PASSWORD_CURRENT_ID = 2;
		SettingActivity decoy = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (int row : new int[] { R.id.ll_reset_pw, R.id.ll_backup, R.id.ll_restore, R.id.ll_rechange,
				R.id.ll_log_access, R.id.ll_password_length, R.id.ll_password_recovery, R.id.ll_catch_contact,
				R.id.ll_partner_code }) {
			assertEquals(View.GONE, decoy.findViewById(row).getVisibility());
		}
		assertEquals(View.VISIBLE, decoy.findViewById(R.id.ll_rechange_pass2).getVisibility());
	}

	@Test
	public void aboutMailsSupportAndTheRateDialogOpensTheStore() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.view_mail).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getDataString());

		CustomDialogRateApp rate = new CustomDialogRateApp(about);
		rate.show();
		rate.findViewById(R.id.btn_no_thanks).performClick();
		assertTrue(StoreHL3Dot1.getInstance(mContext).getRateApp());
		assertFalse(rate.isShowing());
		StoreHL3Dot1.getInstance(mContext).setRateApp(false);
		rate = new CustomDialogRateApp(about);
		rate.show();
		rate.findViewById(R.id.btn_rate_this_app).performClick();
		assertTrue(StoreHL3Dot1.getInstance(mContext).getRatedApp());
		// rated: the screens, which check getRateApp(), no longer ask
		assertTrue(StoreHL3Dot1.getInstance(mContext).getRateApp());
		assertEquals("market://details?id=com.daltezo.hurtlocker", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void applicationStartsItsServicesAndEveryComponentItNamesExists() throws Exception {
		assertTrue(mContext instanceof MyApplication);
		ShadowApplication app = shadowOf((MyApplication) mContext);
		List<String> services = new ArrayList<String>();
		Intent service;
		while ((service = app.getNextStartedService()) != null) {
			services.add(service.getComponent().getClassName());
		}
		assertTrue(services.contains(DetectorService.class.getName()));
		assertTrue(services.contains(SmsSendService.class.getName()));
		assertTrue(services.contains(LockService.class.getName()));
		assertTrue(ImageLoader.getInstance().isInited());

		PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
						| PackageManager.GET_PROVIDERS);
		List<ComponentInfo> components = new ArrayList<ComponentInfo>();
		for (ComponentInfo[] kind : new ComponentInfo[][] { info.activities, info.services, info.receivers, info.providers }) {
			for (ComponentInfo c : kind) {
				components.add(c);
			}
		}
		for (ComponentInfo c : components) {
			Class.forName(c.name);
		}
		Intent launcher = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		assertEquals(PasswordActivity.class.getName(), launcher.getComponent().getClassName());
	}

	@Test
	public void everyFifthWrongPasscodeIsMailedToThe5PassAddress() throws Exception {
		installed("1234");
		Store5PasswordEmail.getInstance(mContext).setEmail("five@example.org");
		StoreSwitchEmail.getInstance(mContext).set5Pass(true);
		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		for (int i = 0; i < 4; i++) {
			type(lock, "1111");
		}
		idle();
		assertFalse(outbox().contains("five@example.org"));
		type(lock, "2222");
		idle();
		assertTrue(outbox(), outbox().contains("email: five@example.org\npassword: 2222\n"));
	}

	@Test
	public void premiumEndSwitchSetsAndCancelsTheExpiryAlarm() {
		installed("1234");
		PurchaseTableAdapter.getInstance(mContext).updatePurchase(System.currentTimeMillis() + 5 * 86400000L, 200);
		StoreSwitchEmail.getInstance(mContext).setNotification(false);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.img_switch_notification).performClick();
		assertTrue(scheduledAlarmIds().contains(666));
		setting.findViewById(R.id.img_switch_notification).performClick();
		assertFalse(scheduledAlarmIds().contains(666));
	}

	@Test
	public void startSchedulesTheRemindersOfAStoredTrial() {
		PurchaseTableAdapter.getInstance(mContext).updatePurchase(System.currentTimeMillis() + 20 * 86400000L, 200);
		Intent service;
		do {
			service = shadowOf((MyApplication) mContext).getNextStartedService();
		} while (!AlarmUpdateService.class.getName().equals(service.getComponent().getClassName()));
		Robolectric.buildService(AlarmUpdateService.class, service).create().startCommand(0, 1);
		assertEquals(Set.of(444, 555), scheduledAlarmIds());
	}
}
