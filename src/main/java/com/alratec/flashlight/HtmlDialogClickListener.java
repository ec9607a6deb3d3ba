/*
 * Dialog button listener that opens its stored url with an ACTION_VIEW intent, started from the
 * owner's activity, whichever button was pressed.
 */
package com.alratec.flashlight;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class HtmlDialogClickListener implements DialogInterface.OnClickListener {

    final String url;

    final UpdateCheckCallback owner;

    HtmlDialogClickListener(UpdateCheckCallback owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
