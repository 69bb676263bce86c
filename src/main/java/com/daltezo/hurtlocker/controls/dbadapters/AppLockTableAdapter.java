/*
 * Records which app packages are locked under which password in the app_locked table, always
 * through AppLockContentProviderDB rather than a direct database handle. App name and package are
 * encrypted with EncryptUtils.encryptV1 on write, and lookups encrypt their package argument the
 * same way, so a match needs equal input to give equal ciphertext. add, checkApp, getAll and
 * checkData are scoped to the static PasswordTableAdapter.PASSWORD_CURRENT_ID, remove takes a
 * password id as an argument, and getPasswordApp, clear and getAllPass span every password. Every
 * data method first checks an AppLock file under the configured hide root and returns a default
 * when that check fails.
 */
package com.daltezo.hurtlocker.controls.dbadapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.daltezo.hurtlocker.controls.AppLockContentProviderDB;
import com.daltezo.hurtlocker.utils.EncryptUtils;
import com.daltezo.hurtlocker.utils.Preferences;

import java.io.File;
import java.util.ArrayList;

public class AppLockTableAdapter
{
	/**
	 * Lazily created single instance shared by all callers of getInstance.
	 */
	private static AppLockTableAdapter	instance;
	/**
	 * Application context, so the static instance does not keep an activity alive.
	 */
	private Context						mContext;

	public static final String			TABLE_NAME			= "app_locked";
	public static final String			COL_NAME			= "app_name";
	public static final String			COL_PACKAGE			= "app_package";
	public static final String			COL_PASSWORD_ID		= "password_id";
	public static final String			COL_ID				= "id";

	/**
	 * Only the package is required, and nothing makes it unique; duplicates are kept out only by
	 * the checkApp test in add.
	 */
	public static final String			CREATE_TABLE		= "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
																	+ COL_ID + " integer primary key, "
																	+ COL_NAME + " text, "
																	+ COL_PASSWORD_ID + " integer, "
																	+ COL_PACKAGE + " text not null"
																	+ ")";

	private AppLockTableAdapter(Context context)
	{
		mContext = context.getApplicationContext();
	}

	public static AppLockTableAdapter getInstance(Context context)
	{
		if (instance == null) {
			instance = new AppLockTableAdapter(context);
		}
		return instance;
	}

	/**
	 * Returns -1 when the storage check fails, when the package is already locked under the
	 * current password, or when the insert throws; 0 when the provider returns no URI; otherwise
	 * the new row id.
	 */
	public synchronized long add(String appName, String appPakage)
	{
		long rel = -1;
		String folder = Preferences.getInstance(mContext).getHideRootPath();

		final String DB_PATH = folder + "/" + "AppLock";

		File dbFile = new File(DB_PATH);
		// Goes on when the AppLock file exists or external storage is mounted; only both failing
		// aborts.
		if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return rel;
		}
		else {
			if (checkApp(appPakage)) return rel;

			try {
				ContentValues values = new ContentValues();
				values.put(COL_NAME, EncryptUtils.encryptV1(appName));
				values.put(COL_PACKAGE, EncryptUtils.encryptV1(appPakage));
				// The row is tied to whichever password is current at insert time.
				values.put(COL_PASSWORD_ID, PasswordTableAdapter.PASSWORD_CURRENT_ID);

				Uri uri = Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, TABLE_NAME);
				uri = mContext.getContentResolver().insert(uri, values);

				if (uri == null) {
					rel = 0;
				}
				else {
					// Example: a returned URI ending in /12 gives 12.
					rel = Long.parseLong(uri.getLastPathSegment());
				}
			}
			catch (Exception e) {}
			return rel;
		}
	}

	/**
	 * Deletes only rows matching both the encrypted package and the given password id, and returns
	 * how many were removed, or -1 when the storage check fails.
	 */
	public synchronized int remove(String pakageName, int passwordID)
	{
		int rel = -1;
		String folder = Preferences.getInstance(mContext).getHideRootPath();

		final String DB_PATH = folder + "/" + "AppLock";

		File dbFile = new File(DB_PATH);
		if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return rel;
		}
		else {
			Uri uri = Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, TABLE_NAME);

			rel = mContext.getContentResolver().delete(uri,
					COL_PACKAGE + "=? AND " + COL_PASSWORD_ID + "= ?",
					new String[] { EncryptUtils.encryptV1(pakageName), passwordID + "" });
			return rel;
		}
	}

	/**
	 * Collects the password id of each row for the package across all passwords, one entry per
	 * row; the list is empty on storage failure or a query error.
	 */
	public synchronized ArrayList<Integer> getPasswordApp(String pakageName)
	{
		ArrayList<Integer> rel = new ArrayList<Integer>();
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		final String DB_PATH = folder + "/" + "AppLock";

		File dbFile = new File(DB_PATH);
		if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return rel;
		}
		else {
			Cursor cursor = null;
			try {
				Uri uri = Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, TABLE_NAME);
				cursor = mContext.getContentResolver().query(
						uri,
						new String[] { COL_PASSWORD_ID },
						COL_PACKAGE + " = ?",
						new String[] { EncryptUtils.encryptV1(pakageName) }, null);
				while (cursor != null && cursor.moveToNext()) {
					rel.add(cursor.getInt(cursor.getColumnIndex(COL_PASSWORD_ID)));
				}
			}
			catch (Exception e) {}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return rel;
	}

	/**
	 * Deletes every row whatever its password and returns the count removed, or -1 when the
	 * storage check fails.
	 */
	public synchronized int clear()
	{
		String folder = Preferences.getInstance(mContext).getHideRootPath();

		final String DB_PATH = folder + "/" + "AppLock";

		int rel = -1;

		File dbFile = new File(DB_PATH);
		if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return rel;
		}
		else {
			Uri uri = Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, TABLE_NAME);

			rel = mContext.getContentResolver().delete(uri, null, null);
			return rel;
		}
	}

	/**
	 * True only when at least one row pairs the current password id with the encrypted package; a
	 * query error gives false.
	 */
	public synchronized boolean checkApp(String packagename)
	{
		String folder = Preferences.getInstance(mContext).getHideRootPath();

		final String DB_PATH = folder + "/" + "AppLock";

		boolean rel = false;
		Cursor cursor = null;

		File dbFile = new File(DB_PATH);
		if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		else {
			try {
				Uri uri = Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, TABLE_NAME);
				cursor = mContext.getContentResolver().query(
						uri,
						new String[] { COL_PACKAGE },
						COL_PASSWORD_ID + " = ? AND " + COL_PACKAGE + "=?",
						new String[] { PasswordTableAdapter.PASSWORD_CURRENT_ID + "", EncryptUtils.encryptV1(packagename) }, null);

				rel = cursor != null && cursor.moveToNext();
			}
			catch (Exception e) {}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return rel;
		}
	}

	/**
	 * Lists the decrypted packages locked under the current password, ordered by the stored
	 * encrypted name, so the order follows the ciphertext.
	 */
	public synchronized ArrayList<String> getAll()
	{
		ArrayList<String> rel = new ArrayList<String>();
		String folder = Preferences.getInstance(mContext).getHideRootPath();

		final String DB_PATH = folder + "/" + "AppLock";

		File dbFile = new File(DB_PATH);

		if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return rel;
		}
		else {
			Cursor cursor = null;
			try {
				Uri uri = Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, TABLE_NAME);
				cursor = mContext.getContentResolver().query(
						uri,
						new String[] { COL_PACKAGE },
						COL_PASSWORD_ID + " = ?",
						new String[] { PasswordTableAdapter.PASSWORD_CURRENT_ID + "" },
						COL_NAME);

				while (cursor != null && cursor.moveToNext()) {
					String packageName = EncryptUtils.decryptV1(cursor.getString(0));
					try {
						// getApplicationInfo throws for a package that is no longer installed, so
						// that package is left out of the result while its row stays in the table.
						mContext.getPackageManager().getApplicationInfo(packageName, 0);
						rel.add(packageName);
					}
					catch (Exception e) {}
				}
			}
			catch (Exception e) {}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return rel;
		}
	}

	/**
	 * Runs the same query as getAll but only tests whether the current password has any row;
	 * unlike the other data methods it is not synchronized.
	 */
	public boolean checkData()
	{
		String folder = Preferences.getInstance(mContext).getHideRootPath();

		final String DB_PATH = folder + "/" + "AppLock";

		File dbFile = new File(DB_PATH);

		if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		else {
			Cursor cursor = null;
			try {
				Uri uri = Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, TABLE_NAME);
				cursor = mContext.getContentResolver().query(
						uri,
						new String[] { COL_PACKAGE },
						COL_PASSWORD_ID + " = ?",
						new String[] { PasswordTableAdapter.PASSWORD_CURRENT_ID + "" },
						COL_NAME);
				// Returning inside try still runs finally, so the cursor is closed before the
				// caller gets the result.
				return cursor != null && cursor.moveToNext();
			}
			catch (Exception e) {}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return false;
		}
	}

	/**
	 * Like getAll but with no password filter, so an installed package locked under two passwords
	 * appears twice.
	 */
	public synchronized ArrayList<String> getAllPass()
	{
		ArrayList<String> rel = new ArrayList<String>();
		String folder = Preferences.getInstance(mContext).getHideRootPath();
		final String DB_PATH = folder + "/" + "AppLock";

		File dbFile = new File(DB_PATH);

		if (!dbFile.exists() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return rel;
		}
		else {
			// An existing AppLock file that cannot be both read and written also yields an empty
			// list, a check only this method makes.
			if (dbFile.exists() && (!dbFile.canRead() || !dbFile.canWrite())) { return rel; }

			Cursor cursor = null;
			try {
				Uri uri = Uri.withAppendedPath(AppLockContentProviderDB.CONTENT_URI, TABLE_NAME);
				cursor = mContext.getContentResolver().query(
						uri,
						new String[] { COL_PACKAGE },
						null,
						null,
						COL_NAME);

				while (cursor != null && cursor.moveToNext()) {
					String packageName = EncryptUtils.decryptV1(cursor.getString(0));
					try {
						mContext.getPackageManager().getApplicationInfo(packageName, 0);
						rel.add(packageName);
					}
					catch (Exception e) {}
				}
			}
			catch (Exception e) {}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return rel;
		}
	}
}
