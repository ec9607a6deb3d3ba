/*
 * Single entry point for the flash. On API 23 and above it forwards to a TorchController created
 * on first use; below that it calls LegacyCameraHelper's static methods. releaseFlash releases
 * only the legacy camera.
 */
package com.alratec.flashlight.torch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

/**
 * 闪光灯控制类，闪光灯操作总入口，用来统一调用不同api的实现
 * 
 */
@SuppressLint("NewApi")
public class FlashController {

	private static Handler handler = new Handler();
	/** 实现Android 6.0及以上版本闪光灯控制的控制类 */
	private static TorchController controller;

	/**
	 * 释放资源，关闭相机
	 */
	public static void releaseFlash() {
	    LegacyCameraHelper.releaseCamera();
	}

	/**
	 * 开启闪光灯
	 */
	public static void turnOn(Context context) {
		// On this path the context is used only when the controller is first created; later calls
		// reuse that controller.
		if (isMarshmallowOrLater()) {
			if (controller == null) {
				controller = TorchController.getInstance(context);
			}
			controller.turnOn();
		} else {
			LegacyCameraHelper.turnOnFlash(context);
		}
	}

	/**
	 * 关闭闪光灯
	 */
	public static void turnOff(Context context) {
		if (isMarshmallowOrLater()) {
			if (controller == null) {
				controller = TorchController.getInstance(context);
			}
			controller.turnOff();
		} else {
			LegacyCameraHelper.turnOffFlash();
		}
	}
	
	/**
	 * 检测当前手机版本是否在Android 6.0以上(含6.0)
	 */
	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
