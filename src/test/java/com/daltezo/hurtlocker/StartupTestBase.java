package com.daltezo.hurtlocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.daltezo.hurtlocker.controls.dbadapters.InstallFirstTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.utils.Store5PasswordEmail;
import com.daltezo.hurtlocker.utils.StoreCatchContact;
import com.daltezo.hurtlocker.utils.StoreIntrusionEmail;
import com.daltezo.hurtlocker.utils.StoreLanguage;
import com.daltezo.hurtlocker.utils.StoreLogAccess;
import com.daltezo.hurtlocker.utils.StoreNumberIntrusion;
import com.daltezo.hurtlocker.utils.StoreRecoveryPassword;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

/**
 * Start-up and settings tests: the web-service stand-in runs on 127.0.0.1 (WebServicesTestBase),
 * no passcode is stored, the app is not marked installed, and the Stores and statics the screens
 * share start fresh.
 */
public abstract class StartupTestBase extends WebServicesTestBase {

	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	protected PasswordTableAdapter mPasswords;

	@Before
	public void setUpStartup() {
		for (Class<?> store : new Class<?>[] { StoreRecoveryPassword.class, StoreIntrusionEmail.class,
				Store5PasswordEmail.class, StoreLanguage.class, StoreLogAccess.class, StoreNumberIntrusion.class,
				StoreCatchContact.class, StoreSwitchEmail.class }) {
			ReflectionHelpers.setStaticField(store, "mSessionManager", null);
		}
		mPasswords = PasswordTableAdapter.getInstance(mContext);
		mPasswords.clear();
		InstallFirstTableAdapter.getInstance(mContext).clear();
		IntrusionDetectionTableAdapter.getInstance(mContext).clear();
		PasswordTableAdapter.PASSWORD_CURRENT_ID = 0;
		PasswordTableAdapter.PASSWORD_CURRENT_TEXT = null;
		PasswordActivity.myIsMainActivity = false;
		PasswordActivity.mIsMutilLanguage = false;
		MainActivity.ourPremiumNotification = false;
		MainActivity.ourEventNotification = null;
	}

	@After
	public void resetLocale() {
		Locale.setDefault(Locale.US);
	}

	/** An installed app with these passcodes in slots 1, 2, ... */
	protected void installed(String... passcodes) {
		InstallFirstTableAdapter.getInstance(mContext).setDB();
		for (int i = 0; i < passcodes.length; i++) {
			mPasswords.addPassword(i + 1, passcodes[i]);
		}
	}

	/** Types on the keypad of activity */
	protected static void type(Activity activity, String digits) {
		for (char c : digits.toCharArray()) {
			activity.findViewById(DIGITS[c - '0']).performClick();
		}
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
