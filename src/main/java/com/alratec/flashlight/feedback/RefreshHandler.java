/*
 * Calls the activity's syncReplies for each message whose what is 1, on the thread whose looper it
 * was created with.
 */
package com.alratec.flashlight.feedback;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {

	private CustomActivity activity;

	public RefreshHandler(CustomActivity c) {
		activity = c;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 1) {
			activity.syncReplies();
		}
	}
}
