/*
 * Starts the APK download through the MainActivity held by the UpdateCheckCallback that created
 * it, using the server-supplied URL, whichever button is clicked.
 */
package com.alratec.flashlight;

import android.content.DialogInterface;

class UpdateDownloadClickListener implements DialogInterface.OnClickListener {

    final String downloadUrl;

    final UpdateCheckCallback owner;

    UpdateDownloadClickListener(UpdateCheckCallback owner, String downloadUrl) {
        this.owner = owner;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.downloadApp(downloadUrl);
    }
}
