/*
 * Hands the downloaded update APK to the system package installer when its dialog button is
 * clicked, then finishes the UpdateActivity.
 */
package com.alratec.flashlight;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alratec.flashlight.storage.UpdateFiles;

import java.io.File;

class InstallClickListener implements DialogInterface.OnClickListener {

    final UpdateActivity activity;

    InstallClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer is started in a new task because this activity finishes straight after
        // starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the same directory and fixed file name the download is written to, as a file URI
        // typed as an Android package archive.
        intent.setDataAndType(Uri.fromFile(new File(UpdateFiles.getDirectory(), UpdateFiles.getFileName())),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
        activity.finish();
    }
}
