/*
 * On each tick, posts a message with what 1 to the activity's handler instead of touching the
 * activity from the Timer thread.
 */
package com.alratec.flashlight.feedback;

import android.os.Message;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
	final CustomActivity activity;
	
	RefreshTimerTask(CustomActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		activity.handler.sendMessage(msg);
	}
}
