/*
 * Keeps one shared Camera, opened on first use and only when the device reports the flash feature.
 * It switches the torch by setting the flash mode and starting or stopping the preview.
 * turnOffFlash leaves the camera open; releaseCamera frees it, and the next turnOnFlash opens it
 * again.
 */
package com.alratec.flashlight.torch;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Toast;

/**
 * 为Android 6.0以下版本提供支持的闪光灯开关控制类
 *
 */
public class LegacyCameraHelper {

	/**
	 * Opened by getCamera on first use, not when the class loads.
	 */
	private static Camera camera = null;

	/**
	 * Returns null when there is no flash or the open failed. A failed open shows a toast and
	 * leaves camera null, so the next call tries again.
	 */
	public static Camera getCamera(Context context) {
		if (!hasFlash(context)) {
			return null;
		} else {
			if (camera == null) {
				try {
					camera = Camera.open();
				} catch (Exception ex) {
					Toast.makeText(context, "相机被占用，请先关闭", Toast.LENGTH_SHORT)
							.show();
				}
			}
			return camera;
		}
	}

	// 关闭闪光灯
	public static void turnOffFlash() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			// Only the preview stops; the camera stays held until releaseCamera.
			camera.stopPreview();
		}
	}

	public static void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	// 打开闪光灯
	public static void turnOnFlash(Context context) {
		ensureCamera(context);
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				camera.cancelAutoFocus();// 取消自动对焦
				// Any exception while setting parameters or starting the preview is printed and
				// not rethrown, and the camera stays open.
				camera.startPreview();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// 判断是否支持闪光灯
	public static boolean hasFlash(Context context) {
		boolean hasFlash = false;
		PackageManager pm = context.getPackageManager();
		FeatureInfo[] features = pm.getSystemAvailableFeatures();
		// Scans the system feature list for the camera-flash feature name and stops at the first
		// match.
		for (FeatureInfo f : features) {
			if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
				hasFlash = true;
				break;
			}
		}
		return hasFlash;
	}

	private static void ensureCamera(Context context) {
		getCamera(context);
	}
}
