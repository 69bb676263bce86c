package com.daltezo.hurtlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltezo.hurtlocker.controls.dbadapters.PasswordTableAdapter;
import com.daltezo.hurtlocker.utils.StoreBackupDropbox;
import com.daltezo.hurtlocker.utils.StoreRestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Passcode backup to Dropbox (the stand-in's app folder) and restore from there. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesBackupTest extends WebServicesTestBase {
	private PasswordTableAdapter mPasswords;

	@Before
	public void emptyPasswordsAndDropbox() {
		mPasswords = PasswordTableAdapter.getInstance(mContext);
		mPasswords.clear();
		new File(new File(mContext.getFilesDir(), "Dropbox/Backup"), "config.hl").delete();
	}

	private void restore() {
		Robolectric.buildActivity(RestoreActivity.class).setup().get().findViewById(R.id.btn_restore).performClick();
		idle();
	}

	@Test
	public void passcodesBackedUpAreRestoredIntoTheirSlots() {
		mPasswords.addPassword(1, "1234");
		mPasswords.addPassword(2, "5678");
		Robolectric.buildActivity(BackupActivty.class).setup().get().findViewById(R.id.btn_backup).performClick();
		assertEquals(mContext.getString(R.string.txt_ws_backup_done), ShadowToast.getTextOfLatestToast());
		assertTrue(StoreBackupDropbox.getInstance(mContext).getStore());

		mPasswords.clear();
		mPasswords.addPassword(1, "0000");
		restore();

		assertEquals(mContext.getString(R.string.txt_ws_restore_done), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mPasswords.checkPassword("1234"));
		assertEquals(2, mPasswords.checkPassword("5678"));
		assertEquals(-1, mPasswords.checkPassword("0000"));
		assertTrue(StoreRestore.getInstance(mContext).getStore());
	}

	@Test
	public void nothingToBackUpOrRestoreIsSaid() {
		Robolectric.buildActivity(BackupActivty.class).setup().get().findViewById(R.id.btn_backup).performClick();
		assertEquals(mContext.getString(R.string.txt_ws_backup_none), ShadowToast.getTextOfLatestToast());
		assertFalse(StoreBackupDropbox.getInstance(mContext).getStore());

		restore();
		assertEquals(mContext.getString(R.string.txt_ws_restore_none), ShadowToast.getTextOfLatestToast());
		assertFalse(StoreRestore.getInstance(mContext).getStore());
	}
}
