package com.daltezo.hurtlocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltezo.hurtlocker.stubs.WsStubServer;
import com.daltezo.hurtlocker.utils.network.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start command (not a test; see README): boots the application from the manifest in
 * Robolectric, launches the launcher activity the way a phone's home screen does and goes through
 * the first run (language, emails skipped, passcode 1234 twice) to the dashboard. The web services
 * are the stand-in server on 127.0.0.1. Each screen's title and visible texts are printed and, where
 * Robolectric's native graphics can draw, a PNG of it is saved in target/screens. A 360x640 dp phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private final File mScreens = new File("target/screens");
	private int mCount;

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17c0de0f1e2d3c");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		WsStubServer server = new WsStubServer(Files.createTempDirectory("outbox").toFile());
		server.start(0);
		System.setProperty(NetworkUtils.BASE_URL_PROPERTY, server.getBaseUrl());
		mScreens.mkdirs();
		try {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity lock = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class), launch).setup().get();
			show(lock, null);
			Intent setup = shadowOf(lock).getNextStartedActivity();
			Activity set = Robolectric.buildActivity(SetPasswordActivity.class, setup).setup().get();
			idle(0);
			show(set, ShadowDialog.getLatestDialog());
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_language).performClick();
			idle(0);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog.findViewById(R.id.btn_skip_partner_code) != null) {
				show(set, dialog);
				dialog.findViewById(R.id.btn_skip_partner_code).performClick();
				dialog = ShadowDialog.getLatestDialog();
			}
			show(set, dialog);
			dialog.findViewById(R.id.btn_skip).performClick();
			for (int i = 0; i < 2; i++) {
				for (int key : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4 }) {
					set.findViewById(key).performClick();
				}
				show(set, null);
				idle(1000);
			}
			Intent main = shadowOf(set).getNextStartedActivity();
			show(Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
					.asSubclass(Activity.class), main).setup().get(), null);
		} finally {
			System.clearProperty(NetworkUtils.BASE_URL_PROPERTY);
			server.stop();
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Prints the screen (or the dialog over it) and saves its picture */
	private void show(Activity activity, Dialog dialog) {
		idle(0);
		View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		String name = String.format("%02d-%s%s", ++mCount, activity.getClass().getSimpleName(), dialog != null ? "-dialog" : "");
		System.out.println("== " + name + " | title: " + activity.getTitle());
		System.out.println("   " + texts);
		try {
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(mScreens, name + ".png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   picture: " + png.getPath());
		} catch (Throwable e) {
			System.out.println("   no picture: " + e);
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString());
			} else if (text.getHint() != null) {
				texts.add("(" + text.getHint() + ")");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
