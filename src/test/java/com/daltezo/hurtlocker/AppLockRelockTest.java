package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltezo.hurtlocker.applocker.ActivityStartingHandler;
import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.services.LockService;
import com.daltezo.hurtlocker.utils.StoreAppLock;
import com.daltezo.hurtlocker.utils.StoreLockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6 and the lock rules: an app, once shown the lock screen, passes until LockService or the home screen relocks. */
@RunWith(RobolectricTestRunner.class)
public class AppLockRelockTest extends AppLockTestSupport {

	private static final String MAIL = "com.example.mail";

	private ActivityStartingHandler mHandler;

	private boolean locks() {
		mHandler.onActivityStarting(MAIL, "A");
		Intent started = shadowOf(mApp).getNextStartedActivity();
		return started != null && started.getComponent().getClassName().equals(UnlockAppActivity.class.getName());
	}

	private void lockMail() {
		installApp(MAIL, "Mail");
		AppLockTableAdapter.getInstance(mApp).add("Mail", MAIL);
		mHandler = new ActivityStartingHandler(mApp);
	}

	@Test
	public void screenOffOrLockBroadcastRelocksAppsAndTheApp() {
		lockMail();
		Robolectric.buildService(LockService.class).create().startCommand(0, 1);
		assertTrue(locks());
		assertTrue(!locks());

		mApp.sendBroadcast(new Intent(LockService.ACTION_LOCK_HL));
		idle();
		assertTrue(StoreLockScreen.getInstance(mApp).getLock());
		assertTrue(locks());

		StoreLockScreen.getInstance(mApp).setLock(false);
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(StoreLockScreen.getInstance(mApp).getLock());
		assertTrue(locks());
	}

	@Test
	public void homeScreenRelocksAndATapInTheAppLetsItThroughOnce() {
		lockMail();
		assertTrue(locks());
		mHandler.onRemoveArrayAppCurrent();
		assertTrue(locks());

		mHandler.onRemoveArrayAppCurrent();
		StoreAppLock.getInstance(mApp).setStore(MAIL);
		assertTrue(!locks());
		assertNull(StoreAppLock.getInstance(mApp).getStore());
		assertTrue(locks());

		// Apps not on the list, and this app itself, are never covered
		mHandler.onActivityStarting("com.example.other", "A");
		mHandler.onActivityStarting(mApp.getPackageName(), "A");
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertEquals(1, AppLockTableAdapter.getInstance(mApp).getAllPass().size());
	}
}
