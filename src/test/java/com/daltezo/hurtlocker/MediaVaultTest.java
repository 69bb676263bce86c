package com.daltezo.hurtlocker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltezo.hurtlocker.adapters.EncryptMediaAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.PhotosTableAdapter;
import com.daltezo.hurtlocker.controls.dbadapters.VideosTableAdapter;
import com.daltezo.hurtlocker.controls.thread.HideFile;
import com.daltezo.hurtlocker.objects.MediaItem;
import com.daltezo.hurtlocker.objects.MediaStorageItem;
import com.daltezo.hurtlocker.utils.FileUtils;
import com.daltezo.hurtlocker.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.imageio.ImageIO;

/** The photo and video vault, driven through its screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaVaultTest {

	private Context mContext;
	private File mExt;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks run inline; their onPostExecute waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mContext = RuntimeEnvironment.getApplication();
		mExt = Environment.getExternalStorageDirectory();
		// Preferences caches the vault root of the first test's (deleted) storage: start afresh
		Field prefs = Preferences.class.getDeclaredField("mPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		PhotosTableAdapter.clearInstance();
		VideosTableAdapter.clearInstance();
		PhotosTableAdapter.getInstance(mContext).clear();
		VideosTableAdapter.getInstance(mContext).clear();
		FakeMediaStore.rows.clear();
		FakeMediaStore.deleted.clear();
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
	}

	// Job 1: empty vault -> picker -> chosen photos hidden -> grid reloads and offers to delete the originals
	@Test
	public void hidingPhotosFromThePickerScramblesThemIntoTheVault() throws Exception {
		File a = photo("DCIM/a.png", 40, 30, 1);
		File b = photo("DCIM/b.png", 20, 20, 2);
		ActivityController<ImageLockActivity> lock = Robolectric.buildActivity(ImageLockActivity.class, fromDashboard(R.id.ll_photos)).setup();
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(lock.get()).getNextStartedActivityForResult();
		assertEquals(MultiMediaPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

		MultiMediaPickerActivity picker = Robolectric.buildActivity(MultiMediaPickerActivity.class, pick.intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.media_grid);
		assertEquals(2, grid.getAdapter().getCount());
		tap(grid, 0);
		tap(grid, 1);
		assertEquals("Import(2)", ((TextView) picker.findViewById(R.id.tv_next)).getText().toString());
		picker.findViewById(R.id.btn_next).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		shadowOf(lock.get()).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		idle();
		List<MediaStorageItem> rows = PhotosTableAdapter.getInstance(mContext).getAll();
		assertEquals(2, rows.size());
		for (MediaStorageItem row : rows) {
			File original = row.getName().equals("a.png") ? a : b;
			assertEquals(original.getAbsolutePath(), row.getOrgPath());
			assertEquals("png", row.getExtention());
			File vault = new File(row.getNewPath());
			assertEquals(Preferences.getInstance(mContext).getHideImageRootPath(), vault.getParent());
			assertFalse(vault.getName().contains("."));
			assertFalse(sameBytes(original, vault));
			assertTrue(sameBytes(original, unscrambledCopy(vault)));
			assertTrue(original.exists());
		}
		assertEquals(2, ((AdapterView<?>) lock.get().findViewById(R.id.grid_image)).getAdapter().getCount());

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(mContext.getString(R.string.txt_delete_photo_imported, 2), text(prompt, R.id.tv_message));
		prompt.findViewById(R.id.btn_yes).performClick();
		idle();
		assertEquals(2, FakeMediaStore.deleted.size());
		assertTrue(FakeMediaStore.deleted.contains(Uri.parse("content://media/external/images/media/1")));
	}

	// Job 2: a grid tap opens the pager at that photo, which shows a readable copy
	@Test
	public void tappingAHiddenPhotoPagesToItsReadableCopy() throws Exception {
		hidePhotos(photo("DCIM/a.png", 40, 30, 1), photo("DCIM/b.png", 20, 20, 2));
		ImageLockActivity lock = openPhotoVault().get();
		tap((AdapterView<?>) lock.findViewById(R.id.grid_image), 1);
		Intent view = shadowOf(lock).getNextStartedActivity();
		assertEquals(ViewPhotosActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(1, view.getIntExtra("Position", -1));

		ViewPhotosActivity photos = Robolectric.buildActivity(ViewPhotosActivity.class, view).setup().get();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.pager_photos);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		final File copy = new File(Preferences.getInstance(mContext).getViewImageRootPath(), "b.png");
		final File b = new File(mExt, "DCIM/b.png");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return copy.exists() && sameBytes(b, copy);
			}
		});
	}

	// Details unscramble the photo to read its size and hide it again; rename changes name and restore path
	@Test
	public void detailsAndRenameWorkFromTheActionsList() throws Exception {
		hidePhotos(photo("DCIM/a.png", 40, 30, 1), photo("DCIM/b.png", 20, 20, 2));
		ActivityController<ImageLockActivity> controller = openPhotoVault();
		ImageLockActivity lock = controller.get();
		MediaStorageItem a = PhotosTableAdapter.getInstance(mContext).getAll().get(0);

		// asked while the hide-again task of onResume has yet to report back on the main thread
		controller.pause().resume();
		action(lock, 0, 4);
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(text(details, R.id.tv_message).contains("40 x 30"));
		assertTrue(new File(a.getNewPath() + ".png").exists());
		details.findViewById(R.id.btn_yes).performClick();
		idle();
		assertFalse(new File(a.getNewPath() + ".png").exists());
		assertTrue(sameBytes(new File(mExt, "DCIM/a.png"), unscrambledCopy(new File(a.getNewPath()))));

		action(lock, 1, 2);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.edt_file_name);
		assertEquals("b", name.getText().toString());
		name.setText("a");
		rename.findViewById(R.id.btn_save_rename).performClick();
		assertEquals(mContext.getString(R.string.txt_file_exist), ShadowToast.getTextOfLatestToast());
		name.setText("holiday");
		rename.findViewById(R.id.btn_save_rename).performClick();
		assertEquals(mContext.getString(R.string.txt_changed_successfully), ShadowToast.getTextOfLatestToast());
		MediaStorageItem b = PhotosTableAdapter.getInstance(mContext).getAll().get(1);
		assertEquals("holiday.png", b.getName());
		assertEquals(new File(mExt, "DCIM/holiday.png").getAbsolutePath(), b.getOrgPath());
	}

	// Job 3: selected photos go back to their paths readable; the caller clears its selection at once
	@Test
	public void restoringSelectedPhotosPutsThemBackReadable() throws Exception {
		File a = photo("DCIM/a.png", 40, 30, 1);
		File b = photo("DCIM/b.png", 20, 20, 2);
		byte[] aBytes = Files.readAllBytes(a.toPath());
		byte[] bBytes = Files.readAllBytes(b.toPath());
		hidePhotos(a, b);
		a.delete();
		b.delete();
		ImageLockActivity lock = openPhotoVault().get();
		List<MediaStorageItem> hidden = PhotosTableAdapter.getInstance(mContext).getAll();
		lock.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		AdapterView<?> grid = (AdapterView<?>) lock.findViewById(R.id.grid_image);
		tap(grid, 0);
		tap(grid, 1);
		lock.findViewById(R.id.btn_restore).performClick();
		// the restore runs in the background, after the screen has left selection mode
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		for (int i = 0; i < 3; i++) {
			background.runAll();
			idle();
		}

		assertArrayEquals(aBytes, Files.readAllBytes(a.toPath()));
		assertArrayEquals(bBytes, Files.readAllBytes(b.toPath()));
		for (MediaStorageItem item : hidden) {
			assertFalse(new File(item.getNewPath()).exists());
		}
		assertEquals(0, PhotosTableAdapter.getInstance(mContext).getCount());
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, lock.findViewById(R.id.tv_message).getVisibility());
	}

	// Select all, then tapping a photo leaves it out; unselect all leaves none
	@Test
	public void selectAllAndUnselectAllSetTheSelection() throws Exception {
		hidePhotos(photo("DCIM/a.png", 40, 30, 1), photo("DCIM/b.png", 20, 20, 2));
		ImageLockActivity lock = openPhotoVault().get();
		lock.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		AdapterView<?> grid = (AdapterView<?>) lock.findViewById(R.id.grid_image);
		EncryptMediaAdapter adapter = (EncryptMediaAdapter) grid.getAdapter();
		tap(grid, 0);
		adapter.selectAll(true);
		tap(grid, 0);
		assertEquals(1, adapter.getSelected().size());
		assertEquals("b.png", adapter.getSelected().get(0).getName());
		adapter.selectAll(false);
		assertFalse(adapter.isAnySelected());
	}

	// A thumbnail that finishes loading after its row view went to another photo stays off that view
	@Test
	public void aLateThumbnailStaysOffAReusedGridView() throws Exception {
		hidePhotos(photo("DCIM/a.png", 40, 30, 1), photo("DCIM/b.png", 20, 20, 2));
		ImageLockActivity lock = openPhotoVault().get();
		EncryptMediaAdapter adapter = new EncryptMediaAdapter(lock);
		adapter.addAll(PhotosTableAdapter.getInstance(mContext).getAll());
		final List<Runnable> loads = new ArrayList<Runnable>();
		Field executor = EncryptMediaAdapter.class.getDeclaredField("taskExecutor");
		executor.setAccessible(true);
		executor.set(adapter, new ScheduledThreadPoolExecutor(1) {
			@Override
			public void execute(Runnable load) {
				loads.add(load);
			}
		});
		ViewGroup grid = (ViewGroup) lock.findViewById(R.id.grid_image);
		View row = adapter.getView(0, null, grid);
		adapter.getView(1, row, grid);
		loads.get(1).run();
		loads.get(0).run();
		ImageView thumb = (ImageView) row.findViewById(R.id.imgQueue);
		Bitmap second = adapter.getBitmapFromMemCache(String.valueOf(adapter.getItem(1).getId()));
		assertNotNull(second);
		assertSame(second, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
	}

	// After a low-memory call the grid still loads its thumbnails
	@Test
	public void thumbnailsStillLoadAfterLowMemory() throws Exception {
		hidePhotos(photo("DCIM/a.png", 40, 30, 1));
		ImageLockActivity lock = openPhotoVault().get();
		AdapterView<?> grid = (AdapterView<?>) lock.findViewById(R.id.grid_image);
		final EncryptMediaAdapter adapter = (EncryptMediaAdapter) grid.getAdapter();
		lock.onLowMemory();
		adapter.getView(0, null, grid);
		final String id = String.valueOf(adapter.getItem(0).getId());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getBitmapFromMemCache(id) != null;
			}
		});
	}

	// Delete removes rows and vault files of the selected photos only
	@Test
	public void deletingASelectedPhotoRemovesItsRowAndFile() throws Exception {
		hidePhotos(photo("DCIM/a.png", 40, 30, 1), photo("DCIM/b.png", 20, 20, 2));
		ImageLockActivity lock = openPhotoVault().get();
		MediaStorageItem a = PhotosTableAdapter.getInstance(mContext).getAll().get(0);
		lock.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
		AdapterView<?> grid = (AdapterView<?>) lock.findViewById(R.id.grid_image);
		tap(grid, 0);
		lock.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		idle();
		assertFalse(new File(a.getNewPath()).exists());
		List<MediaStorageItem> left = PhotosTableAdapter.getInstance(mContext).getAll();
		assertEquals(1, left.size());
		assertEquals("b.png", left.get(0).getName());
		assertEquals(1, grid.getAdapter().getCount());
	}

	// Shared copies are readable each time (no appending) and also when the photo lies open (.png)
	@Test
	public void sharedAndChosenPhotosAreReadableInEveryState() throws Exception {
		File a = photo("DCIM/a.png", 40, 30, 1);
		hidePhotos(a);
		MediaStorageItem item = PhotosTableAdapter.getInstance(mContext).getAll().get(0);
		ImageLockActivity lock = openPhotoVault().get();
		for (int i = 0; i < 2; i++) {
			action(lock, 0, 5);
			idle();
			Intent send = shadowOf(lock).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(sameBytes(a, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));
		}
		// the state details or viewing leave it in: extension added, unscrambled in place
		File open = new File(item.getNewPath() + ".png");
		new File(item.getNewPath()).renameTo(open);
		FileUtils.changeAcessFile(open.getPath());
		action(lock, 0, 5);
		idle();
		Intent send = shadowOf(lock).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sameBytes(a, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));

		// the chooser hides it again when it opens
		ChoosePhotoHLActivity choose = Robolectric.buildActivity(ChoosePhotoHLActivity.class).setup().get();
		idle();
		new File(item.getNewPath()).renameTo(open);
		FileUtils.changeAcessFile(open.getPath());
		assertTrue(sameBytes(a, chooseFirst(choose, new PausedExecutorService())));
	}

	/** Taps the chooser's first photo and returns the copy it answers with; the copy's delete waits in background. */
	private File chooseFirst(ChoosePhotoHLActivity choose, PausedExecutorService background) {
		ShadowPausedAsyncTask.overrideExecutor(background);
		tap((AdapterView<?>) choose.findViewById(R.id.grid_image), 0);
		background.runNext();
		idle();
		return new File(shadowOf(choose).getResultIntent().getStringExtra("PATH"));
	}

	// Job 6: another app starts the chooser by name; it returns a readable copy's path, deleted later
	@Test
	public void choosingAVaultPhotoReturnsAReadableCopy() throws Exception {
		File a = photo("DCIM/a.png", 40, 30, 1);
		hidePhotos(a);
		Intent byName = new Intent().setClassName("com.daltezo.hurtlocker", "com.daltezo.hurtlocker.ChoosePhotoHLActivity");
		assertTrue(mContext.getPackageManager().getActivityInfo(byName.getComponent(), 0).exported);
		ChoosePhotoHLActivity choose = Robolectric.buildActivity(ChoosePhotoHLActivity.class, byName).setup().get();
		idle();
		PausedExecutorService background = new PausedExecutorService();
		File copy = chooseFirst(choose, background);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals(Preferences.getInstance(mContext).getAvatarFromHLPath(), copy.getParent());
		assertTrue(sameBytes(a, copy));
		assertTrue(choose.isFinishing());
		background.runAll();
		assertFalse(copy.exists());
	}

	// A copy that cannot be written is no answer: the chooser says so and returns no path
	@Test
	public void aFailedCopyIsNotReturnedAsTheChosenPhoto() throws Exception {
		hidePhotos(photo("DCIM/a.png", 40, 30, 1));
		File avatars = new File(Preferences.getInstance(mContext).getAvatarFromHLPath());
		assertTrue(avatars.delete() && avatars.createNewFile());
		ChoosePhotoHLActivity choose = Robolectric.buildActivity(ChoosePhotoHLActivity.class).setup().get();
		idle();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		tap((AdapterView<?>) choose.findViewById(R.id.grid_image), 0);
		background.runNext();
		idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(choose).getResultCode());
		assertEquals(mContext.getString(R.string.txt_no_application), ShadowToast.getTextOfLatestToast());
	}

	// Job 4: pick a video, hide it with its duration, play it (opened in place, hidden again on return), restore it
	@Test
	public void videosAreHiddenPlayedAndRestored() throws Exception {
		File clip = file("Movies/clip.mp4", 5000, 3);
		byte[] clipBytes = Files.readAllBytes(clip.toPath());
		FakeMediaStore.rows.add(new String[] { "video", "7", clip.getAbsolutePath() });
		ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		ActivityController<VideoLockActivity> controller = Robolectric.buildActivity(VideoLockActivity.class, fromDashboard(R.id.ll_videos)).setup();
		VideoLockActivity lock = controller.get();
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(lock).getNextStartedActivityForResult();
		VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class, pick.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list_video);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("Import(1)", ((TextView) picker.findViewById(R.id.tv_next)).getText().toString());
		picker.findViewById(R.id.btn_next).performClick();
		shadowOf(lock).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		idle();

		MediaStorageItem item = VideosTableAdapter.getInstance(mContext).getAll().get(0);
		assertEquals("clip.mp4", item.getName());
		assertEquals(65000, item.getVideoTime());
		assertEquals(Preferences.getInstance(mContext).getHideVideoRootPath(), new File(item.getNewPath()).getParent());
		assertTrue(sameBytes(clip, unscrambledCopy(new File(item.getNewPath()))));
		assertEquals(mContext.getString(R.string.txt_delete_video_imported, "1"), text(ShadowDialog.getLatestDialog(), R.id.tv_message));

		ListView vault = (ListView) lock.findViewById(R.id.list_video);
		assertEquals(1, vault.getAdapter().getCount());
		// played while the hide-again task of onResume has yet to report back on the main thread
		controller.pause().resume();
		vault.getAdapter().getView(0, null, vault).performClick();
		Intent play = shadowOf(lock).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertTrue(sameBytes(clip, new File(play.getData().getPath())));
		controller.pause().resume();
		idle();
		assertFalse(new File(item.getNewPath() + ".mp4").exists());
		assertTrue(sameBytes(clip, unscrambledCopy(new File(item.getNewPath()))));

		clip.delete();
		vault.getAdapter().getView(0, null, vault).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		idle();
		assertArrayEquals(clipBytes, Files.readAllBytes(clip.toPath()));
		assertEquals(0, VideosTableAdapter.getInstance(mContext).getCount());
		assertEquals(0, ((ListView) lock.findViewById(R.id.list_video)).getAdapter().getCount());
	}

	// Job 5: photos and videos shared by another app are sorted into the two vaults
	@Test
	public void sharingIntoTheVaultSortsPhotosAndVideos() throws Exception {
		File a = photo("DCIM/a.png", 40, 30, 1);
		File clip = file("Movies/clip.mp4", 3000, 3);
		FakeMediaStore.rows.add(new String[] { "images", "5", a.getAbsolutePath() });
		FakeMediaStore.rows.add(new String[] { "video", "6", clip.getAbsolutePath() });
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.parse("content://media/external/images/media/5"));
		uris.add(Uri.parse("content://media/external/video/media/6"));
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		ShareViaActivity share = Robolectric.buildActivity(ShareViaActivity.class, intent).setup().get();
		idle();
		assertTrue(share.isFinishing());
		List<MediaStorageItem> photos = PhotosTableAdapter.getInstance(mContext).getAll();
		List<MediaStorageItem> videos = VideosTableAdapter.getInstance(mContext).getAll();
		assertEquals(1, photos.size());
		assertEquals(1, videos.size());
		assertTrue(sameBytes(a, unscrambledCopy(new File(photos.get(0).getNewPath()))));
		assertTrue(sameBytes(clip, unscrambledCopy(new File(videos.get(0).getNewPath()))));
	}

	// A shared link whose type the resolver cannot tell is skipped; the others are still hidden
	@Test
	public void sharingALinkOfUnknownTypeStillHidesTheRest() throws Exception {
		File a = photo("DCIM/a.png", 40, 30, 1);
		File b = photo("DCIM/b.png", 20, 20, 2);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(b));
		uris.add(Uri.parse("content://media/external/images/media/1"));
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		ShareViaActivity share = Robolectric.buildActivity(ShareViaActivity.class, intent).setup().get();
		idle();
		assertTrue(share.isFinishing());
		List<MediaStorageItem> photos = PhotosTableAdapter.getInstance(mContext).getAll();
		assertEquals(1, photos.size());
		assertEquals(a.getAbsolutePath(), photos.get(0).getOrgPath());
	}

	// Files of another type (the filter takes */*) leave nothing to hide: the empty screen closes
	@Test
	public void sharingFilesOfAnotherTypeClosesTheScreen() throws Exception {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(file("Download/a.pdf", 100, 1)));
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		assertTrue(Robolectric.buildActivity(ShareViaActivity.class, intent).setup().get().isFinishing());
	}

	// ---- helpers

	/** The vault's tile on the dashboard: what it opens. */
	private static Intent fromDashboard(int tile) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tile).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private ActivityController<ImageLockActivity> openPhotoVault() {
		ActivityController<ImageLockActivity> lock = Robolectric.buildActivity(ImageLockActivity.class).setup();
		idle();
		return lock;
	}

	/** Long-taps grid item position, then picks action (0 view, 1 delete, 2 rename, 3 restore, 4 details, 5 share). */
	private static void action(ImageLockActivity lock, int position, int action) {
		AdapterView<?> grid = (AdapterView<?>) lock.findViewById(R.id.grid_image);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(actions).clickOnItem(action);
	}

	private void hidePhotos(File... photos) {
		for (File photo : photos) {
			MediaItem item = new MediaItem();
			item.type = MediaItem.Type.IMAGE;
			item.sdcardPath = photo.getAbsolutePath();
			assertTrue(HideFile.hide(mContext, item, 1));
		}
	}

	private static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(condition.call());
	}

	/** A real PNG (so its size can be read) of noise, with the MediaStore row the pickers list. */
	private File photo(String path, int width, int height, int seed) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(seed);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, random.nextInt());
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		File file = write(path, bytes.toByteArray());
		FakeMediaStore.rows.add(new String[] { "images", String.valueOf(FakeMediaStore.rows.size() + 1), file.getAbsolutePath() });
		return file;
	}

	private File file(String path, int size, int seed) throws Exception {
		byte[] bytes = new byte[size];
		new Random(seed).nextBytes(bytes);
		return write(path, bytes);
	}

	private File write(String path, byte[] bytes) throws Exception {
		File file = new File(mExt, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	private static File unscrambledCopy(File file) throws Exception {
		File copy = File.createTempFile("vault", null);
		Files.copy(file.toPath(), new FileOutputStream(copy));
		FileUtils.changeAcessFile(copy.getPath());
		return copy;
	}

	private static boolean sameBytes(File a, File b) throws Exception {
		return java.util.Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
	}

	/** MediaStore's images and videos: rows {"images"|"video", id, path}; deletions are recorded. */
	public static class FakeMediaStore extends ContentProvider {
		static final List<String[]> rows = new ArrayList<String[]>();
		static final List<Uri> deleted = new ArrayList<Uri>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				if (row[0].equals(uri.getPathSegments().get(1)) && (uri.getPathSegments().size() == 3 || row[1].equals(uri.getLastPathSegment()))) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = "_data".equals(projection[i]) ? row[2] : "_id".equals(projection[i]) ? row[1] : "0";
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "images".equals(uri.getPathSegments().get(1)) ? "image/png" : "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			deleted.add(uri);
			return 1;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
