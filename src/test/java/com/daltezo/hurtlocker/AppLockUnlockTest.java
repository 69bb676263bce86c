package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.objects.IntrusionObject;
import com.daltezo.hurtlocker.services.DetectorService;
import com.daltezo.hurtlocker.utils.StoreAplicationLocked;
import com.daltezo.hurtlocker.utils.StoreNumberIntrusion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 3: a locked app coming to the front is covered by UnlockAppActivity, which opens it only for the passcode. */
@RunWith(RobolectricTestRunner.class)
public class AppLockUnlockTest extends AppLockTestSupport {

	private static final String MAIL = "com.example.mail";

	private static Intent lockIntent() {
		return new Intent().putExtra("locked package name", MAIL).putExtra("locked activity name", "A");
	}

	private static void type(UnlockAppActivity activity, String digits) {
		for (char c : digits.toCharArray()) {
			int id = activity.getResources().getIdentifier("button" + c, "id", activity.getPackageName());
			activity.findViewById(id).performClick();
		}
	}

	@Test
	public void detectorServiceCoversALockedAppThatComesToTheFront() throws Exception {
		installApp(MAIL, "Mail");
		installHome("com.example.home");
		AppLockTableAdapter.getInstance(mApp).add("Mail", MAIL);
		ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(MAIL, 1234, null);
		front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ReflectionHelpers.setField(front, "processState", 2);
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<>(Arrays.asList(front)));

		ServiceController<DetectorService> service = Robolectric.buildService(DetectorService.class).create().startCommand(0, 1);
		try {
			assertEquals("com.example.home", DetectorService.HOME_PACKAGE);
			Intent started = null;
			for (int i = 0; i < 50 && started == null; i++) {
				Thread.sleep(100);
				started = shadowOf(mApp).getNextStartedActivity();
			}
			assertNotNull(started);
			assertEquals(UnlockAppActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(MAIL, started.getStringExtra("locked package name"));
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			// Shown once: the app is now let through until the set is cleared
			Thread.sleep(300);
			assertNull(shadowOf(mApp).getNextStartedActivity());
			assertEquals(Arrays.asList(MAIL), StoreAplicationLocked.getInstance(mApp).getStore());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void restartedDetectorServiceEndsItsOldPollingThread() throws Exception {
		installHome("com.example.home");
		ServiceController<DetectorService> service = Robolectric.buildService(DetectorService.class).create().startCommand(0, 1);
		Thread first = ReflectionHelpers.getStaticField(DetectorService.class, "mThread");
		try {
			Thread.sleep(300);
			service.startCommand(0, 2);
			first.join(2000);
			assertFalse(first.isAlive());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void rightPasscodeOpensTheAppAndAWrongOneIsRefusedAndRecorded() {
		installApp(MAIL, "Mail");
		UnlockAppActivity activity = Robolectric.buildActivity(UnlockAppActivity.class, lockIntent()).setup().get();

		type(activity, "1235");
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.txt_wrong_passcode_intrusion), ShadowToast.getTextOfLatestToast());
		ArrayList<IntrusionObject> fails = IntrusionDetectionTableAdapter.getInstance(mApp)
				.getAll(IntrusionDetectionTableAdapter.LOGIN_FAIL);
		assertEquals(1, fails.size());
		assertEquals("1235", fails.get(0).getPassword());
		assertEquals("Mail", fails.get(0).getAppName());
		assertEquals(0, fails.get(0).getAvatar().length);
		assertEquals(1, StoreNumberIntrusion.getInstance(mApp).getStore());

		type(activity, PASSCODE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backGoesToTheHomeScreen() {
		installApp(MAIL, "Mail");
		UnlockAppActivity activity = Robolectric.buildActivity(UnlockAppActivity.class, lockIntent()).setup().get();
		type(activity, "12");
		activity.onBackPressed();

		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
		assertTrue(IntrusionDetectionTableAdapter.getInstance(mApp).getAll(IntrusionDetectionTableAdapter.LOGIN_FAIL).isEmpty());
	}
}
