/*
 * Switches the torch through camera2's CameraManager and is shared as a singleton created on first
 * use. On creation it picks a non-front camera with a stream map and records whether it has a
 * flash, showing a toast when it has none. With a flash, it registers a TorchModeListener on a
 * background thread. turnOn and turnOff act only when a flash exists and the tracked torchOn
 * differs from the request. The listener updates torchOn when the system reports a change.
 * cameraId and hasFlash are static, so all instances share them.
 */
package com.alratec.flashlight.torch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.Toast;

/**
 * Android 6.0及以上版本（API 23 +）使用camera2 API 进行控制
 * 
 */
@SuppressLint("NewApi")
public class TorchController {
	private static TorchController instance = null;
	
	/**
	 * Set by detectCamera. It stays false when no camera passes the checks or the camera list
	 * cannot be read.
	 */
	private static boolean hasFlash = false;
	/**
	 * Package-visible so TorchModeListener can match callbacks against it; null until detectCamera
	 * finds a candidate.
	 */
	static String cameraId = null;
	
	/**
	 * Volatile because the background callback thread writes it while callers of turnOn and
	 * turnOff read it.
	 */
	volatile boolean torchOn;
	
	private CameraManager cameraManager = null;
	private TorchModeListener torchCallback = new TorchModeListener(this);
	private Handler handler;

	/**
	 * Public, so a direct call makes a separate instance; that instance reruns detectCamera and
	 * overwrites the shared static fields.
	 */
	public TorchController(Context context) {
		if (cameraManager == null) {
			cameraManager = (CameraManager) context
					.getSystemService(Context.CAMERA_SERVICE);
		}
		detectCamera();
		showUnsupportedToast(context);
		if (hasFlash) {
			startBackgroundThread();
			registerTorchCallback();
		}

	}
	
	/**
	 * Synchronized, so concurrent first calls build only one instance; only the first caller's
	 * context is used.
	 */
	public static synchronized TorchController getInstance(Context context){
		if (instance == null) {
			instance = new TorchController(context);
		}
		return instance;
	}

	private void showUnsupportedToast(Context context) {
		if (!hasFlash) {
			Toast.makeText(context, "抱歉，您设备不支持闪光灯", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void detectCamera() {
		try {
			// The first non-front camera with a stream map and a flash wins; without one, the last
			// such camera is kept and hasFlash is false.
			for (String camId : cameraManager.getCameraIdList()) {
				CameraCharacteristics characteristics = cameraManager
						.getCameraCharacteristics(camId);
				// 跳过前置摄像机
				Integer lensFacing = characteristics
						.get(CameraCharacteristics.LENS_FACING);
				if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
					continue;
				}
				StreamConfigurationMap map = characteristics
						.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				if (map == null) {
					continue;
				}
				cameraId = camId;
				hasFlash = characteristics
						.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (hasFlash) {
					break;
				}
			}
		} catch (CameraAccessException e) {
			Log.e("FlashLight", e.getMessage());
		}
	}

	private void startBackgroundThread() {
		HandlerThread bgThread = new HandlerThread("CameraBackground");
		bgThread.start();
		// Torch callbacks arrive on this thread's looper, not on the caller's thread.
		handler = new Handler(bgThread.getLooper());
	}

	// 监听闪光灯状态变化
	private void registerTorchCallback() {
		// Runs only when a flash was found. Without it, torchOn changes only through this class's
		// own calls.
		cameraManager.registerTorchCallback(torchCallback, handler);
	}

	// 开闪光灯
	public void turnOn() {
		if (hasFlash) {
			// torchOn is set with each request and again by the torch callback, so a turnOff that
			// follows at once is not skipped.
			if (!torchOn) {
				try {
					// torchOn becomes true only after setTorchMode returns without exception, so a
					// failed request leaves it false and the next turnOn tries again.
					cameraManager.setTorchMode(cameraId, true);
					torchOn = true;
				} catch (CameraAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 关闪光灯
	public void turnOff() {
		if (hasFlash) {
			// If the torch was switched off elsewhere, the callback has already cleared torchOn,
			// so this call does nothing.
			if (torchOn) {
				try {
					cameraManager.setTorchMode(cameraId, false);
					torchOn = false;
				} catch (CameraAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
