package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.daltezo.hurtlocker.utils.network.AddPasswordBackupWSControl;
import com.daltezo.hurtlocker.utils.network.SendMailForgotPasswordWSControl;
import com.daltezo.hurtlocker.utils.network.SendMailIntrusionWSControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Mails: help from HelpActivity, password recovery and intrusion, all reaching the server's outbox. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesHelpMailTest extends WebServicesTestBase {

	private HelpActivity send(String name, String email, String content) {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edt_name)).setText(name);
		((EditText) activity.findViewById(R.id.edt_email)).setText(email);
		((EditText) activity.findViewById(R.id.edt_content)).setText(content);
		activity.findViewById(R.id.btn_send).performClick();
		idle();
		return activity;
	}

	@Test
	public void helpMailIsSentToTheOutboxAndTheFormCleared() throws Exception {
		HelpActivity activity = send("Ann", "ann@example.com", "Where is my vault?");

		assertEquals(mContext.getString(R.string.txt_mail_success), ShadowToast.getTextOfLatestToast());
		String outbox = outbox();
		assertTrue(outbox, outbox.contains("--- help"));
		assertTrue(outbox.contains("name: Ann\nemail: ann@example.com\ncontent: Where is my vault?\nplatform: Android\napp_alias: hurtlocker"));
		assertEquals("", ((EditText) activity.findViewById(R.id.edt_content)).getText().toString());
	}

	@Test
	public void emptyFieldOrBadAddressIsRefusedAndNothingSent() throws Exception {
		send("", "ann@example.com", "text");
		assertEquals(mContext.getString(R.string.txt_input_name), ShadowToast.getTextOfLatestToast());
		send("Ann", "ann@example", "text");
		assertEquals(mContext.getString(R.string.txt_invalid_email_address), ShadowToast.getTextOfLatestToast());
		send("Ann", "ann@example.com", "  ");
		assertEquals(mContext.getString(R.string.txt_input_content), ShadowToast.getTextOfLatestToast());
		assertEquals("", outbox());
	}

	@Test
	public void serverDownShowsTheFailureToast() throws Exception {
		mServer.stop();
		send("Ann", "ann@example.com", "Hello");
		assertEquals(mContext.getString(R.string.txt_mail_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recoveryIntrusionAndBackupMailsReachTheOutbox() throws Exception {
		Recorder recovery = new Recorder();
		new SendMailForgotPasswordWSControl(mContext, recovery, "me@example.com", "1234", "5678", "").execute();
		Recorder backup = new Recorder();
		new AddPasswordBackupWSControl(mContext, backup, "Ann", "me@example.com", "slot 1").execute();
		Recorder intrusion = new Recorder();
		new SendMailIntrusionWSControl(mContext, intrusion, "aW1hZ2U=", "me@example.com", "0000", "Gallery").execute();
		idle();

		assertEquals(Boolean.TRUE, recovery.result);
		assertEquals(Boolean.TRUE, intrusion.result);
		assertEquals(Boolean.TRUE, backup.result);
		String outbox = outbox();
		assertTrue(outbox, outbox.contains("--- password recovery"));
		assertTrue(outbox.contains("email: me@example.com\npassword1: 1234\npassword2: 5678\npassword3: \n"));
		assertTrue(outbox.contains("--- wrong password"));
		assertTrue(outbox.contains("password: 0000\napp_alias: hurtlocker###Gallery\n"));
		assertTrue(outbox.contains("image: aW1hZ2U=\n"));
		assertTrue(outbox.contains("--- password backup"));
		assertTrue(outbox.contains("name: Ann\nemail: me@example.com\ncontent: slot 1\n"));

		// A mail to no valid address is refused by the server and reported as not sent
		Recorder refused = new Recorder();
		new SendMailForgotPasswordWSControl(mContext, refused, "", "1234", "", "").execute();
		idle();
		assertFalse((Boolean) refused.result);
	}
}
