package com.daltezo.hurtlocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.objects.IntrusionObject;
import com.daltezo.hurtlocker.utils.StoreAplicationLocked;
import com.daltezo.hurtlocker.utils.StoreAppLock;
import com.daltezo.hurtlocker.utils.StoreIntrusionEmail;
import com.daltezo.hurtlocker.utils.StoreLockScreen;
import com.daltezo.hurtlocker.utils.StoreLogAccess;
import com.daltezo.hurtlocker.utils.StoreNumberIntrusion;
import com.daltezo.hurtlocker.utils.StorePackageName;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * App lock and intrusion tests: storage mounted, AsyncTasks run inline (results arrive when the
 * main looper idles), the master passcode 1234 in slot 1, empty lock and intrusion tables and fresh
 * Store singletons (they outlive a test).
 */
public abstract class AppLockTestSupport {

	protected static final String PASSCODE = "1234";
	protected Application mApp;

	@Before
	public void setUpAppLock() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mApp = RuntimeEnvironment.getApplication();
		for (Class<?> store : new Class<?>[] { StoreAplicationLocked.class, StoreAppLock.class,
				StoreIntrusionEmail.class, StoreLockScreen.class, StoreLogAccess.class,
				StoreNumberIntrusion.class, StorePackageName.class, StoreSwitchEmail.class }) {
			ReflectionHelpers.setStaticField(store, "mSessionManager", null);
		}
		PasswordTableAdapter.PASSWORD_CURRENT_ID = 1;
		PasswordTableAdapter.getInstance(mApp).clear();
		PasswordTableAdapter.getInstance(mApp).addPassword(1, PASSCODE);
		AppLockTableAdapter.getInstance(mApp).clear();
		IntrusionDetectionTableAdapter.getInstance(mApp).clear();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen a dashboard tile opens. */
	protected Intent tile(int id) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** An installed app with a launcher activity. */
	protected void installApp(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
		pm.installPackage(info);
		addActivity(pkg, Intent.CATEGORY_LAUNCHER);
	}

	/** The phone's home screen app. */
	protected void installHome(String pkg) {
		addActivity(pkg, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
	}

	private void addActivity(String pkg, String... categories) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		for (String category : categories) {
			filter.addCategory(category);
		}
		pm.addIntentFilterForActivity(main, filter);
	}

	protected static IntrusionObject record(int type, String password, String appName, long date) {
		IntrusionObject obj = new IntrusionObject();
		obj.setType(type);
		obj.setPassword(password);
		obj.setAppName(appName);
		obj.setDate(date);
		return obj;
	}
}
