/*
 * Finishes the UpdateActivity it was built with when a dialog button using this listener is
 * clicked, whichever button it was.
 */
package com.alratec.flashlight;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {

    final UpdateActivity activity;

    CloseClickListener(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
