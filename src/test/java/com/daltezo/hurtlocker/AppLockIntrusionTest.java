package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltezo.hurtlocker.adapters.IntrusionDetectionAdapter;
import com.daltezo.hurtlocker.applocker.IntrusionRecorder;
import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.objects.IntrusionObject;
import com.daltezo.hurtlocker.stubs.WsStubServer;
import com.daltezo.hurtlocker.utils.StoreIntrusionEmail;
import com.daltezo.hurtlocker.utils.StoreLogAccess;
import com.daltezo.hurtlocker.utils.StoreNumberIntrusion;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;
import com.daltezo.hurtlocker.utils.network.NetworkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 4 and 5: recording logins at the lock screens, and the intrusion list and viewer. */
@RunWith(RobolectricTestRunner.class)
public class AppLockIntrusionTest extends AppLockTestSupport {

	private static final int FAIL = IntrusionDetectionTableAdapter.LOGIN_FAIL;
	private static final int SUCCESS = IntrusionDetectionTableAdapter.LOGIN_SUCCESS;

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private ArrayList<IntrusionObject> all(int type) {
		return IntrusionDetectionTableAdapter.getInstance(mApp).getAll(type);
	}

	@Test
	public void wrongPasscodeIsPhotographedCountedAndMailedAndRightOnesLoggedWhenAsked() throws Exception {
		// A back camera 0 and a front camera 1
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		WsStubServer server = new WsStubServer(mFolder.newFolder("outbox"));
		server.start(0);
		System.setProperty(NetworkUtils.BASE_URL_PROPERTY, server.getBaseUrl());
		try {
			StoreIntrusionEmail.getInstance(mApp).setEmail("owner@example.com");
			StoreSwitchEmail.getInstance(mApp).setIntrusion(true);
			IntrusionRecorder recorder = new IntrusionRecorder(mApp);

			recorder.onLoginFail("0000", "Gallery");
			recorder.onLoginSuccess("1234", "Gallery");
			idle();
			assertEquals(1, ShadowCamera.getLastOpenedCameraId());
			assertEquals(1, all(FAIL).size());
			assertEquals("0000", all(FAIL).get(0).getPassword());
			assertEquals(1, StoreNumberIntrusion.getInstance(mApp).getStore());
			// Log access is off: the right passcode leaves no record
			assertTrue(all(SUCCESS).isEmpty());
			String outbox = new String(Files.readAllBytes(server.getOutbox().toPath()), StandardCharsets.UTF_8);
			assertTrue(outbox, outbox.contains("email: owner@example.com\npassword: 0000\napp_alias: hurtlocker###Gallery\n"));

			// Mail switched off: recorded and counted, not mailed; log access on: logins kept
			StoreSwitchEmail.getInstance(mApp).setIntrusion(false);
			StoreLogAccess.getInstance(mApp).setStore(true);
			recorder.onLoginFail("9999", "Gallery");
			recorder.onLoginSuccess("1234", "Gallery");
			idle();
			assertEquals(2, all(FAIL).size());
			assertEquals(2, StoreNumberIntrusion.getInstance(mApp).getStore());
			assertEquals("1234", all(SUCCESS).get(0).getPassword());
			assertEquals(outbox, new String(Files.readAllBytes(server.getOutbox().toPath()), StandardCharsets.UTF_8));
		} finally {
			System.clearProperty(NetworkUtils.BASE_URL_PROPERTY);
			server.stop();
		}
	}

	@Test
	public void listOpensViewerDeletesSharesAndSwitchesToLogAccess() {
		IntrusionDetectionTableAdapter table = IntrusionDetectionTableAdapter.getInstance(mApp);
		table.add(record(FAIL, "1111", "Mail", 1000L), FAIL);
		table.add(record(FAIL, "2222", "Maps", 2000L), FAIL);
		table.add(record(SUCCESS, "1234", "Hurt Locker", 3000L), SUCCESS);
		StoreNumberIntrusion.getInstance(mApp).incrementIntrusion();
		IntrusionDetectionActivity activity = Robolectric.buildActivity(IntrusionDetectionActivity.class,
				tile(R.id.ll_intrusion)).setup().get();
		idle();
		assertEquals(0, StoreNumberIntrusion.getInstance(mApp).getStore());
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2222", ((IntrusionObject) list.getAdapter().getItem(0)).getPassword());

		// A tap opens the photo viewer on that record
		list.performItemClick(null, 1, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewPhotosIntrusionActivity.class.getName(), view.getComponent().getClassName());
		ViewPhotosIntrusionActivity viewer = Robolectric.buildActivity(ViewPhotosIntrusionActivity.class, view).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager_intrusion);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// Share a record without photo: a plain chooser
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// Delete after confirming
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_yes).performClick();
		idle();
		assertEquals(activity.getString(R.string.txt_deleted_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, all(FAIL).size());
		assertEquals("1111", all(FAIL).get(0).getPassword());

		// Log access tab: the logins, and the switch that turns logging on
		activity.findViewById(R.id.btn_logaccess).performClick();
		ListView logins = (ListView) activity.findViewById(R.id.listview_logaccess);
		assertEquals(View.VISIBLE, logins.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(1, logins.getAdapter().getCount());
		assertFalse(StoreLogAccess.getInstance(mApp).getStore());
		shadowOf(activity).clickMenuItem(R.id.action_on_of);
		assertTrue(StoreLogAccess.getInstance(mApp).getStore());
	}

	@Test
	public void openedAsLogAccessItShowsTheLoginsTab() {
		IntrusionDetectionTableAdapter.getInstance(mApp).add(record(SUCCESS, "1234", "Hurt Locker", 3000L), SUCCESS);
		IntrusionDetectionTableAdapter.getInstance(mApp).add(record(FAIL, "1111", "Mail", 1000L), FAIL);
		Intent intent = new Intent().putExtra("LOGIN_FAIL", false);
		IntrusionDetectionActivity activity = Robolectric.buildActivity(IntrusionDetectionActivity.class, intent).setup().get();
		idle();

		assertTrue(activity.findViewById(R.id.btn_logaccess).isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listview_logaccess).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void recycledIntrusionRowKeepsItsOwnPhoto() throws Exception {
		IntrusionDetectionActivity activity = Robolectric.buildActivity(IntrusionDetectionActivity.class).setup().get();
		idle();
		IntrusionObject photographed = record(FAIL, "1111", "Mail", 1000L);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		photographed.setAvatar(png.toByteArray());
		IntrusionObject without = record(FAIL, "2222", "Mail", 2000L);
		without.setAvatar(new byte[0]);
		IntrusionDetectionAdapter adapter = new IntrusionDetectionAdapter(activity,
				new ArrayList<IntrusionObject>(Arrays.asList(photographed, without)), true);
		ListView lv = (ListView) activity.findViewById(R.id.listview);
		View row = adapter.getView(0, null, lv);
		// The row is reused for the entry without a photo while the first one's photo still loads
		adapter.getView(1, row, lv);
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		idle();
		ImageView avatar = (ImageView) row.findViewById(R.id.imv_avatar);
		assertEquals(R.drawable.icon_intrusion, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}
}
