package com.alratec.flashlight.storage;

import android.support.annotation.NonNull;

import com.alratec.flashlight.FlashLightApplication;

import java.io.File;

public class UpdateFiles {

    /**
     * The app's own files folder, where no other app can write; FileDownloadTask makes the APK
     * readable so that the installer can open it.
     */
    @NonNull
    public static String getDirectory() {
        // The path ends with a separator, so a file name can be appended directly.
        return FlashLightApplication.getInstance().getFilesDir().getPath() + File.separator;
    }

    /**
     * InstallClickListener uses the same fixed name, so the download and the installer point at
     * one file.
     */
    public static String getFileName() {
        return "flashlight_tmp.apk";
    }

    public static String getCheckUrl() {
        // The system property points the check at another server, such as the one in stubs/.
        return System.getProperty("flashlight.update.url", "https://update-server.example/ctrl/message/check");
    }
}
