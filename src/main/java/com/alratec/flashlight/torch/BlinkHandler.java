/*
 * Drives BlinkTimer while running is true. Each message turns the light on or off according to
 * lit, flips lit, and reschedules itself after the interval, with a negative interval raised to
 * zero.
 */
package com.alratec.flashlight.torch;

import android.os.Handler;
import android.os.Message;

class BlinkHandler extends Handler{
	
	final BlinkTimer timer;
	
	BlinkHandler(BlinkTimer timer){
		this.timer = timer;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(timer.running){
			synchronized(timer){
				long interv = timer.getInterval();
				if(interv<0)
					interv = 0;
				if (timer.lit) {
					if(timer.listener!=null){
						timer.listener.turnOn();
					}
				} else {
					if(timer.listener!=null){
						timer.listener.turnOff();
					}
				}
				timer.lit = !timer.lit;
				sendMessageDelayed(obtainMessage(1), interv);
			}
		}
		super.handleMessage(msg);
	}
}
