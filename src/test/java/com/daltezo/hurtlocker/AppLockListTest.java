package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltezo.hurtlocker.controls.AppLockContentProviderDB;
import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.utils.EncryptUtils;
import com.daltezo.hurtlocker.utils.StoreAppLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Jobs 1 and 2: choosing apps to lock, and managing the locked list. */
@RunWith(RobolectricTestRunner.class)
public class AppLockListTest extends AppLockTestSupport {

	private static final String MAIL = "com.example.mail";
	private static final String MAPS = "com.example.maps";

	private static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	@Test
	public void emptyListOpensThePickerAndTheChosenAppIsStoredEncryptedAndListed() {
		installApp(MAIL, "Mail");
		installApp(MAPS, "Maps");
		ActivityController<AppLockActivity> lock = Robolectric.buildActivity(AppLockActivity.class,
				tile(R.id.ll_app_lock)).setup();
		idle();
		ShadowActivity shadowLock = shadowOf(lock.get());
		Intent pick = shadowLock.getNextStartedActivityForResult().intent;
		assertEquals(AppPickerActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("UNWCS", false));

		AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class, pick).setup().get();
		ListView apps = (ListView) picker.findViewById(R.id.list_app);
		assertEquals(2, apps.getAdapter().getCount());
		int mail = apps.getAdapter().getItem(0).equals(MAIL) ? 0 : 1;
		click(apps, mail);
		assertEquals(1, ((LinearLayout) picker.findViewById(R.id.ll_app)).getChildCount());
		assertEquals(picker.getString(R.string.txt_lock) + "(1)",
				((TextView) picker.findViewById(R.id.tv_next)).getText().toString());
		picker.findViewById(R.id.btn_lock).performClick();
		idle();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Name and package are kept only in encrypted form
		Cursor cursor = mApp.getContentResolver().query(
				Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, AppLockTableAdapter.TABLE_NAME),
				new String[] { AppLockTableAdapter.COL_NAME, AppLockTableAdapter.COL_PACKAGE }, null, null, null);
		assertTrue(cursor.moveToNext());
		assertEquals(EncryptUtils.encryptV1("Mail"), cursor.getString(0));
		assertEquals(EncryptUtils.encryptV1(MAIL), cursor.getString(1));
		assertFalse(cursor.moveToNext());
		cursor.close();

		shadowLock.receiveResult(pick, Activity.RESULT_OK, null);
		idle();
		ListView locked = (ListView) lock.get().findViewById(R.id.list_app);
		assertEquals(1, locked.getAdapter().getCount());
		assertEquals(MAIL, locked.getAdapter().getItem(0));
		assertEquals(View.GONE, lock.get().findViewById(R.id.tv_message).getVisibility());

		// The picker now offers only the app not yet locked
		assertEquals(Arrays.asList(MAPS), AppPickerActivity.getApp(mApp));
	}

	@Test
	public void tapOpensTheAppOnceAndEditModeAndLongPressRemoveApps() {
		installApp(MAIL, "Mail");
		installApp(MAPS, "Maps");
		AppLockTableAdapter table = AppLockTableAdapter.getInstance(mApp);
		table.add("Mail", MAIL);
		table.add("Maps", MAPS);
		AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.list_app);
		assertEquals(2, list.getAdapter().getCount());

		// A tap opens the app, let through once by StoreAppLock
		String first = (String) list.getAdapter().getItem(0);
		click(list, 0);
		assertEquals(first, StoreAppLock.getInstance(mApp).getStore());
		assertEquals(first, shadowOf(activity).getNextStartedActivity().getPackage());

		// Edit mode: choose the first app and unlock it
		shadowOf(activity).clickMenuItem(R.id.action_edit);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
		click(list, 0);
		assertEquals(activity.getString(R.string.txt_unlock) + "(1)",
				((TextView) activity.findViewById(R.id.tv_next)).getText().toString());
		activity.findViewById(R.id.btn_next).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(table.getAll().contains(first));
		activity.onBackPressed();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());

		// Long press, "remove from lock list"
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(actions).clickOnItem(0);
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(table.getAll().isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_message).getVisibility());
	}
}
