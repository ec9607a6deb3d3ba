/*
 * Test base that puts the app back in a cold-start state before each test: the singletons and
 * caches named by reflection are cleared, a Robolectric back camera is registered, and
 * FlashLightApplication.onCreate runs again. startApp also records a version check at the current
 * time. torchOn lets tests read the torch after draining both the main looper and the torch
 * controller's own handler looper.
 */
package com.alratec.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.alratec.flashlight.http.FileDownloadTask;
import com.alratec.flashlight.storage.PrefsHelper;
import com.alratec.flashlight.storage.UpdateFiles;
import com.alratec.flashlight.torch.FlashController;
import com.alratec.flashlight.torch.TorchController;
import com.alratec.flashlight.utils.DeviceInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a new process of the app would: the app's statics are cleared and
 * FlashLightApplication starts again; the phone has a back camera with a flash (Robolectric's
 * camera shadow stands in for the torch). No update check is due unless a test asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlashlightTestBase {

    /**
     * Id the fake camera is registered under and whose torch mode torchOn reads.
     */
    public static final String CAMERA_ID = "0";

    @Before
    public void startApp() {
        freshStart(true);
        FlashLightApplication.preferences.setLastVersionCheckTime(System.currentTimeMillis());
    }

    /**
     * flash sets FLASH_INFO_AVAILABLE on the camera, so passing false starts a phone without a
     * flash. Statics are cleared before onCreate so it builds new instances, and downloadDir is
     * set after it, from the folder the new app state gives.
     */
    public static void freshStart(boolean flash) {
        ReflectionHelpers.setStaticField(FlashLightApplication.class, "instance", null);
        ReflectionHelpers.setField(PrefsHelper.getInstance(), "prefs", null);
        ReflectionHelpers.setStaticField(TorchController.class, "instance", null);
        ReflectionHelpers.setStaticField(TorchController.class, "hasFlash", false);
        ReflectionHelpers.setStaticField(FlashController.class, "controller", null);
        ReflectionHelpers.setStaticField(DeviceInfo.class, "deviceUuid", null);
        addBackCamera(CAMERA_ID, flash);
        ((FlashLightApplication) RuntimeEnvironment.getApplication()).onCreate();
        setStaticFinal(FileDownloadTask.class, "downloadDir", UpdateFiles.getDirectory());
    }

    /** A new process computes the field again, here from this test's app folder. */
    private static void setStaticFinal(Class<?> type, String name, Object value) {
        try {
            // Field.set cannot write a static final field, so the value goes in through Unsafe at
            // the field's static base and offset.
            Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Unsafe unsafe = (Unsafe) unsafeField.get(null);
            Field field = type.getDeclaredField(name);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
        } catch (ReflectiveOperationException e) {
            // A missing field or Unsafe instance fails the test setup.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers a back-facing camera with one 640x480 output size and the given flash flag,
     * replacing any camera already under the id.
     */
    static void addBackCamera(String id, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        try {
            // An IllegalArgumentException on removal is ignored, so this works whether or not the
            // id is registered yet.
            shadowOf(cameraManager()).removeCamera(id);
        } catch (IllegalArgumentException notAddedYet) {
        }
        shadowOf(cameraManager()).addCamera(id, characteristics);
        try {
            // Starts the torch off so each test begins from a known torch state.
            cameraManager().setTorchMode(id, false);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static CameraManager cameraManager() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * @return whether the torch is on, once what is due on the main thread has run and the
     * controller has heard of every change
     */
    public static boolean torchOn() {
        // Idles the main looper first, then the controller's handler looper when a controller and
        // handler exist, so messages posted to either have run before the shadow camera is read.
        shadowOf(Looper.getMainLooper()).idle();
        TorchController controller = ReflectionHelpers.getStaticField(TorchController.class, "instance");
        // Null when no controller has been created since the last freshStart; then only the main
        // looper is drained.
        Handler handler = controller == null ? null : (Handler) ReflectionHelpers.getField(controller, "handler");
        if (handler != null)
            shadowOf(handler.getLooper()).idle();
        return shadowOf(cameraManager()).getTorchMode(CAMERA_ID);
    }
}
