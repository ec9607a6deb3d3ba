package com.alratec.flashlight.storage;

import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;

public class UpdateFiles {

    @NonNull
    public static String getDirectory() {
        final String externalDirectory = Environment.getExternalStorageDirectory().getPath();
        return externalDirectory + File.separator + "flashlight" + File.separator;
    }

    public static String getFileName() {
        return "flashlight_tmp.apk";
    }

    public static String getCheckUrl() {
        // The system property points the check at another server, such as the one in stubs/.
        return System.getProperty("flashlight.update.url", "http://update-server.example/ctrl/message/check");
    }
}
