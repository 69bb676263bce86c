package com.daltezo.hurtlocker.applocker;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Base64;

import com.daltezo.hurtlocker.controls.dbadapters.IntrusionDetectionTableAdapter;
import com.daltezo.hurtlocker.objects.IntrusionObject;
import com.daltezo.hurtlocker.utils.Configs;
import com.daltezo.hurtlocker.utils.Store5PasswordEmail;
import com.daltezo.hurtlocker.utils.StoreIntrusionEmail;
import com.daltezo.hurtlocker.utils.StoreLogAccess;
import com.daltezo.hurtlocker.utils.StoreNumberIntrusion;
import com.daltezo.hurtlocker.utils.StoreSwitchEmail;
import com.daltezo.hurtlocker.utils.network.SendMailIntrusionWSControl;

/**
 * Records the logins at the lock screens (UnlockAppActivity for a locked app, PasswordActivity for
 * the app itself), so both record them the same way. A wrong passcode becomes an IntrusionObject of
 * type LOGIN_FAIL holding the typed passcode, the time, the app's name and a front-camera photo (an
 * empty array when the device gives none); it is counted in StoreNumberIntrusion and, when the
 * intrusion email is set and switched on, mailed with SendMailIntrusionWSControl; every fifth one is
 * also mailed to the 5-pass email (Store5PasswordEmail) while its switch is on. A right passcode
 * is stored as LOGIN_SUCCESS while log access (StoreLogAccess) is on. Call from the UI thread.
 */
public class IntrusionRecorder {

	private Context mContext;

	private interface OnPhotoTaken {
		void onPhoto(byte[] photo);
	}

	public IntrusionRecorder(Context context) {
		mContext = context.getApplicationContext();
	}

	public void onLoginFail(final String password, final String appName) {
		takePhoto(new OnPhotoTaken() {

			@Override
			public void onPhoto(byte[] photo) {
				IntrusionObject obj = save(IntrusionDetectionTableAdapter.LOGIN_FAIL, password, appName, photo);
				StoreNumberIntrusion intrusions = StoreNumberIntrusion.getInstance(mContext);
				int count = intrusions.getStore() + 1;
				intrusions.incrementIntrusion();

				String email = StoreIntrusionEmail.getInstance(mContext).getEmail().trim();
				if (StoreSwitchEmail.getInstance(mContext).getIntrusion() && email.length() > 0) {
					mail(email, obj, password, appName);
				}
				String email5Pass = Store5PasswordEmail.getInstance(mContext).getEmail().trim();
				if (StoreSwitchEmail.getInstance(mContext).get5Pass() && email5Pass.length() > 0 && count % 5 == 0) {
					mail(email5Pass, obj, password, appName);
				}
			}
		});
	}

	private void mail(String email, IntrusionObject obj, String password, String appName) {
		new SendMailIntrusionWSControl(mContext, null,
				Base64.encodeToString(obj.getAvatar(), Base64.NO_WRAP), email, password, appName)
				.execute();
	}

	public void onLoginSuccess(final String password, final String appName) {
		if (!StoreLogAccess.getInstance(mContext).getStore()) {
			return;
		}
		takePhoto(new OnPhotoTaken() {

			@Override
			public void onPhoto(byte[] photo) {
				save(IntrusionDetectionTableAdapter.LOGIN_SUCCESS, password, appName, photo);
			}
		});
	}

	private IntrusionObject save(int type, String password, String appName, byte[] photo) {
		IntrusionObject obj = new IntrusionObject();
		obj.setType(type);
		obj.setPassword(password);
		obj.setDate(System.currentTimeMillis());
		obj.setAppName(appName);
		obj.setAvatar(photo);
		IntrusionDetectionTableAdapter.getInstance(mContext).add(obj, type);
		return obj;
	}

	/**
	 * Takes one picture with the front camera and hands it on; an empty array when there is no
	 * front camera or it cannot be used.
	 */
	private void takePhoto(final OnPhotoTaken listener) {
		final Camera camera = openFrontCamera();
		if (camera == null) {
			listener.onPhoto(new byte[0]);
			return;
		}
		final boolean[] taken = new boolean[1];
		try {
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			camera.takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera c) {
					taken[0] = true;
					camera.release();
					listener.onPhoto(data);
				}
			});
		} catch (Exception e) {
			if (!taken[0]) {
				camera.release();
				listener.onPhoto(new byte[0]);
			}
		}
	}

	private Camera openFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				try {
					return Camera.open(i);
				} catch (RuntimeException e) {
					// Refused or in use: IntrusionDetectionActivity tells the user
					Configs.OurNotPermissionCamera = true;
					return null;
				}
			}
		}
		return null;
	}
}
