package com.daltezo.hurtlocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.daltezo.hurtlocker.controls.dbadapters.PurchaseTableAdapter;
import com.daltezo.hurtlocker.stubs.WsStubServer;
import com.daltezo.hurtlocker.utils.Store3Dot0;
import com.daltezo.hurtlocker.utils.StoreBackupDropbox;
import com.daltezo.hurtlocker.utils.StoreHL3Dot1;
import com.daltezo.hurtlocker.utils.StorePromoteCode;
import com.daltezo.hurtlocker.utils.StoreRestore;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;
import com.daltezo.hurtlocker.utils.billing.IabHelper;
import com.daltezo.hurtlocker.utils.network.BaseWSControl;
import com.daltezo.hurtlocker.utils.network.NetworkUtils;
import com.daltezo.hurtlocker.utils.network.WebServiceCommunicatorListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Web-service tests: the stand-in server runs in-process on 127.0.0.1 (port 0) and NetworkUtils is
 * pointed at it; storage is mounted, the device has an ANDROID_ID, and AsyncTasks run inline (their
 * results arrive when the main looper idles). Stores are singletons, so their values are reset.
 */
public abstract class WebServicesTestBase {
	protected static final String DEVICE_ID = "a1b2c3d4e5f60718";

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	protected Context mContext;
	protected WsStubServer mServer;
	/** Whether the server takes purchase_app as paid (test-only). */
	protected boolean mServerPaid;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mContext = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mServer = new WsStubServer(mFolder.newFolder("outbox")) {
			@Override
			protected boolean verifyPayment(Map<String, String> fields) {
				return mServerPaid;
			}
		};
		mServer.start(0);
		System.setProperty(NetworkUtils.BASE_URL_PROPERTY, mServer.getBaseUrl());
		PurchaseTableAdapter.getInstance(mContext).clear();
		// The stores keep the first test's preferences: let them open this test's (empty) ones
		for (Class<?> store : new Class<?>[] { StoreHL3Dot1.class, StorePromoteCode.class, StoreSwitchEmail.class,
				StoreBackupDropbox.class, StoreRestore.class, Store3Dot0.class }) {
			Field field = store.getDeclaredField("mSessionManager");
			field.setAccessible(true);
			field.set(null, null);
		}
		StoreSwitchEmail.getInstance(mContext).setNotification(true);
		setBillingPaid(false);
	}

	@After
	public void stopServer() throws Exception {
		System.clearProperty(NetworkUtils.BASE_URL_PROPERTY);
		mServer.stop();
		setBillingPaid(false);
	}

	/** Test-only: lets the billing stand-in take payments, and forgets what it sold. */
	protected static void setBillingPaid(boolean paid) throws Exception {
		Field field = IabHelper.class.getDeclaredField("sTestPaid");
		field.setAccessible(true);
		field.setBoolean(null, paid);
		Field owned = IabHelper.class.getDeclaredField("sOwned");
		owned.setAccessible(true);
		Object inventory = owned.get(null);
		Field map = inventory.getClass().getDeclaredField("mPurchaseMap");
		map.setAccessible(true);
		((Map<?, ?>) map.get(inventory)).clear();
	}

	/** Registers this device with the server, as the first run's update_version call does. */
	protected long registerDevice() throws Exception {
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("udid", DEVICE_ID);
		String answer = NetworkUtils.doPostRequest("https://partner.vendor.example/webservices/update_version", fields);
		long id = new org.json.JSONObject(answer).getLong("customer_program_id");
		StoreHL3Dot1.getInstance(mContext).setCustomerProgramId(id);
		return id;
	}

	/** The request codes of the alarms now set. */
	protected Set<Integer> scheduledAlarmIds() {
		Set<Integer> ids = new HashSet<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms())
			ids.add(shadowOf(alarm.operation).getRequestCode());
		return ids;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String outbox() throws Exception {
		return file(mServer.getOutbox());
	}

	protected String reports() throws Exception {
		return file(new File(mServer.getOutbox().getParentFile(), "reports.txt"));
	}

	private static String file(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Keeps what a web-service call reported. */
	protected static class Recorder implements WebServiceCommunicatorListener {
		public Object result;
		public String error;
		public boolean done;

		@Override
		public void onConnectionOpen(BaseWSControl control, BaseWSControl.WebServiceFlag flag) {
		}

		@Override
		public void onConnectionDone(BaseWSControl control, BaseWSControl.WebServiceFlag flag, Object result) {
			this.result = result;
			done = true;
		}

		@Override
		public void onConnectionError(BaseWSControl control, BaseWSControl.WebServiceFlag flag, String error) {
			this.error = error;
			done = true;
		}

		@Override
		public void onUpdateData(BaseWSControl control, BaseWSControl.WebServiceFlag flag, Object result) {
		}
	}
}
