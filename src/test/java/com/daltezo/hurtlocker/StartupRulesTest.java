package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.daltezo.hurtlocker.calendar.AddCalendarActivity;
import com.daltezo.hurtlocker.calendar.Event;
import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.utils.StoreIntrusionEmail;
import com.daltezo.hurtlocker.utils.StoreLanguage;
import com.daltezo.hurtlocker.utils.StoreRecoveryPassword;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The rules and branches the start-up jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest extends StartupTestBase {

	private static final int[] DOTS = { 0, R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4, R.id.dot_5, R.id.dot_6,
			R.id.dot_7, R.id.dot_8, R.id.dot_9 };

	private static void draw(Activity activity, String dots) {
		for (char c : dots.toCharArray()) {
			activity.findViewById(DOTS[c - '0']).performClick();
		}
		activity.findViewById(R.id.btn_next).performClick();
	}

	private static void fill(Dialog dialog, String current, String pw, String rePw) {
		((EditText) dialog.findViewById(R.id.edt_input_current)).setText(current);
		((EditText) dialog.findViewById(R.id.edt_input_pw)).setText(pw);
		((EditText) dialog.findViewById(R.id.edt_input_re_pw)).setText(rePw);
	}

	@Test
	public void forgotPasscodeMailsThePasscodesOrSaysNoEmailIsSet() throws Exception {
		installed("1234", "5678");
		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		lock.findViewById(R.id.tv_forgot_password).performClick();
		assertEquals(mContext.getString(R.string.txt_forgot_pw_not_set), ShadowToast.getTextOfLatestToast());

		StoreRecoveryPassword.getInstance(mContext).setEmail("me@example.org");
		lock.findViewById(R.id.tv_forgot_password).performClick();
		idle();
		assertEquals(mContext.getString(R.string.txt_mail_success), ShadowToast.getTextOfLatestToast());
		assertTrue(outbox().contains("me@example.org"));
		assertTrue(outbox().contains("5678"));
	}

	@Test
	public void anotherLanguageOnFirstRunRestartsTheSetUpInItAndIsAppliedAtStart() {
		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		ShadowActivity.IntentForResult setup = shadowOf(lock).getNextStartedActivityForResult();
		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setup.intent).setup().get();
		idle();
		Dialog language = ShadowDialog.getLatestDialog();
		((AbstractWheel) language.findViewById(R.id.wheel)).setCurrentItem(1);
		language.findViewById(R.id.btn_ok_language).performClick();
		assertTrue(set.isFinishing());
		assertEquals(1, StoreLanguage.getInstance(mContext).getStore());

		shadowOf(lock).receiveResult(setup.intent, shadowOf(set).getResultCode(), null);
		Intent again = shadowOf(lock).getNextStartedActivityForResult().intent;
		assertEquals(SetPasswordActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra("MUTIL_LANGUAGE", false));

		Locale.setDefault(Locale.US);
		Robolectric.buildActivity(PasswordActivity.class).setup();
		assertEquals("fr", Locale.getDefault().getLanguage());
	}

	@Test
	public void aPatternIsStoredAsItsDotNumbersAndTheKeypadTakesIt() {
		installed("1234");
		ResetPatternPasswordActivity pattern = Robolectric.buildActivity(ResetPatternPasswordActivity.class,
				new Intent(mContext, ResetPatternPasswordActivity.class).putExtra("TYPE", 2)).setup().get();
		draw(pattern, "15963");
		assertEquals(mContext.getString(R.string.txt_4_characters), ShadowToast.getTextOfLatestToast());
		draw(pattern, "1234");
		assertEquals(mContext.getString(R.string.txt_duplicate_password_setting, "1"), ShadowToast.getTextOfLatestToast());
		draw(pattern, "1596");
		draw(pattern, "1596");
		assertTrue(pattern.isFinishing());
		assertEquals(2, mPasswords.checkPassword("1596"));

		// Changing it again asks for the current pattern first
		pattern = Robolectric.buildActivity(ResetPatternPasswordActivity.class,
				new Intent(mContext, ResetPatternPasswordActivity.class).putExtra("TYPE", 2)).setup().get();
		draw(pattern, "7532");
		assertEquals(mContext.getString(R.string.txt_input_password_doesn_match), ShadowToast.getTextOfLatestToast());

		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		type(lock, "1596");
		assertEquals(2, PasswordTableAdapter.PASSWORD_CURRENT_ID);
	}

	@Test
	public void textPasscodeNeedsTheCurrentOneAndNoOtherSlots() {
		installed("1234", "5678");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent(mContext, ResetPasswordActivity.class).putExtra("TYPE_PASSWORD", 1)).setup().get();
		reset.findViewById(R.id.ll_reset_pw_3).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.edt_input_current).getVisibility());
		fill(dialog, "", "5678", "5678");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(mContext.getString(R.string.txt_duplicate_password_setting, "2"), ShadowToast.getTextOfLatestToast());
		fill(dialog, "", "4321", "4321");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(3, mPasswords.checkPassword("4321"));

		reset.findViewById(R.id.ll_reset_pw_1).performClick();
		fill(dialog, "0000", "9999", "9999");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(mContext.getString(R.string.txt_input_password_doesn_match), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mPasswords.checkPassword("1234"));
	}

	@Test
	public void newPasscodeAndAConfirmationInOtherLetterCaseAreRefused() {
		installed("abcd");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent(mContext, ResetPasswordActivity.class).putExtra("TYPE_PASSWORD", 1)).setup().get();
		reset.findViewById(R.id.ll_reset_pw_2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		fill(dialog, "", "wxyz", "WXYZ");
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(mContext.getString(R.string.txt_re_password_match), ShadowToast.getTextOfLatestToast());
		assertNull(mPasswords.checkPassword(2L));
	}

	@Test
	public void anotherPasscodeLengthChangesPasscode1AndClearsTheOthers() {
		installed("1234", "5678", "9012");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.ll_password_length).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((AbstractWheel) wheel.findViewById(R.id.wheel)).setCurrentItem(1);
		wheel.findViewById(R.id.btn_ok_leng_pass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		fill(dialog, "1234", "24680", "24680");
		dialog.findViewById(R.id.btn_ok_length).performClick();

		assertEquals(1, mPasswords.checkPassword("24680"));
		assertNull(mPasswords.checkPassword(2L));
		assertNull(mPasswords.checkPassword(3L));
		assertEquals(mContext.getString(R.string.txt_password_length_characters, "5"),
				((TextView) setting.findViewById(R.id.tv_password_length)).getText().toString());
	}

	@Test
	public void languageChosenInSettingsIsStoredAndReported() {
		installed("1234");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.ll_language).performClick();
		Dialog language = ShadowDialog.getLatestDialog();
		((AbstractWheel) language.findViewById(R.id.wheel)).setCurrentItem(8);
		language.findViewById(R.id.btn_ok_language).performClick();
		assertEquals(8, StoreLanguage.getInstance(mContext).getStore());
		assertEquals(100, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
		assertEquals("it", Locale.getDefault().getLanguage());
	}

	@Test
	public void emailSwitchAsksForTheEmailFirstThenTurnsOnAndOff() {
		installed("1234");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.img_switch_intrusion_email).performClick();
		Dialog email = ShadowDialog.getLatestDialog();
		assertTrue(email.isShowing());
		((EditText) email.findViewById(R.id.edt_email)).setText("spy@example");
		email.findViewById(R.id.btn_ok_intrusion).performClick();
		assertEquals(mContext.getString(R.string.txt_invalid_email_address), ShadowToast.getTextOfLatestToast());
		((EditText) email.findViewById(R.id.edt_email)).setText("spy@example.org");
		email.findViewById(R.id.btn_ok_intrusion).performClick();
		assertEquals("spy@example.org", StoreIntrusionEmail.getInstance(mContext).getEmail());
		assertTrue(StoreSwitchEmail.getInstance(mContext).getIntrusion());

		setting.findViewById(R.id.img_switch_intrusion_email).performClick();
		assertFalse(StoreSwitchEmail.getInstance(mContext).getIntrusion());
		assertEquals("Off", ((TextView) setting.findViewById(R.id.tv_switch_intrusion_email)).getText().toString());
	}

	@Test
	public void notificationsOpenTheirScreenOnceThePasscodeIsIn() {
		LaucherEventActivity relay = Robolectric.buildActivity(LaucherEventActivity.class,
				new Intent().putExtra("PREMIUM_NOTIFICATION", true)).setup().get();
		assertEquals(PasswordActivity.class.getName(), shadowOf(relay).getNextStartedActivity().getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(InAppPurchasesActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Event event = new Event();
		event.setId(7);
		event.setTitle("Dentist");
		relay = Robolectric.buildActivity(LaucherEventActivity.class, new Intent().putExtra("alert", event)).setup().get();
		assertEquals(PasswordActivity.class.getName(), shadowOf(relay).getNextStartedActivity().getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(AddCalendarActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(AddCalendarActivity.DETAIL_CALENDAR, detail.getIntExtra("TYPE", 0));
		assertEquals("Dentist", ((Event) detail.getSerializableExtra("EVENT")).getTitle());
		assertTrue(detail.getBooleanExtra("IS_NOTIFICATION", false));
		// Once only
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
