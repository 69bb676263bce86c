package com.daltezo.hurtlocker.controls.dbadapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.daltezo.hurtlocker.utils.EncryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PasswordTableAdapterTest {

	private Context mContext;
	private PasswordTableAdapter mTable;

	@Before
	public void setUp() {
		// A phone with its storage mounted; the providers come from the manifest. The adapters are
		// singletons, so start from empty tables
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mContext = RuntimeEnvironment.getApplication();
		mTable = PasswordTableAdapter.getInstance(mContext);
		mTable.clear();
		AppLockTableAdapter.getInstance(mContext).clear();
		PhotosTableAdapter.getInstance(mContext).clear();
	}

	@Test
	public void storedPasswordIsFoundByItsSlotAndAWrongOneIsNot() {
		assertEquals(1, mTable.addPassword(1, "1234"));
		assertEquals(2, mTable.addPassword(2, "5678"));

		assertEquals(1, mTable.checkPassword("1234"));
		assertEquals(2, mTable.checkPassword("5678"));
		assertEquals(-1, mTable.checkPassword("1235"));
		// Callers decrypt the stored form and compare it with encryptV1 of what the user typed
		assertEquals(EncryptUtils.encryptV1("5678"), mTable.checkPassword(2L));
		assertEquals("5678", EncryptUtils.decryptV1(mTable.checkPassword(2L)));
		assertNull(mTable.checkPassword(3L));
	}

	@Test
	public void updateReplacesOrFillsASlotAndClearEmptiesOnlyThatSlot() {
		mTable.addPassword(1, "1234");
		mTable.addPassword(2, "5678");

		assertTrue(mTable.updatePassword(2, "9999") > -1);
		assertTrue(mTable.updatePassword(3, "4321") > -1);
		assertEquals(-1, mTable.checkPassword("5678"));
		assertEquals(2, mTable.checkPassword("9999"));
		assertEquals(3, mTable.checkPassword("4321"));

		mTable.clear(2L);
		assertNull(mTable.checkPassword(2L));
		assertEquals(1, mTable.checkPassword("1234"));
	}

	@Test
	public void rowsWrittenUnderOnePasswordAreNotSeenUnderAnother() {
		AppLockTableAdapter appLock = AppLockTableAdapter.getInstance(mContext);
		PhotosTableAdapter photos = PhotosTableAdapter.getInstance(mContext);
		PasswordTableAdapter.PASSWORD_CURRENT_ID = 2;
		assertTrue(appLock.add("Mail", "com.example.mail") > 0);
		assertTrue(photos.add("/DCIM/a.jpg", "/vault/a", "a.jpg", 1000L, "jpg", new byte[] { 1 }) > 0);
		assertTrue(appLock.checkApp("com.example.mail"));
		assertEquals("a.jpg", photos.getAll().get(0).getName());

		PasswordTableAdapter.PASSWORD_CURRENT_ID = 1;
		assertFalse(appLock.checkApp("com.example.mail"));
		assertFalse(appLock.checkData());
		assertEquals(0, photos.getCount());
		assertEquals(Arrays.asList(2), appLock.getPasswordApp("com.example.mail"));
	}
}
