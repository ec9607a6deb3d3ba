/*
 * Daemon thread that flashes a repeating 18-step pattern through a BlinkListener. Even steps turn
 * the light on, odd steps turn it off, and each step sleeps a length chosen by its index. It loops
 * until stopRunning clears the flag, which is checked once per step, or until the thread is
 * interrupted.
 */
package com.alratec.flashlight.torch;

import android.util.Log;

/**
 * 运用线程速开关
 * 
 * 
 */
public class SosThread extends Thread {
	private BlinkListener listener;

	/**
	 * Written by another thread, so volatile lets the loop see a stop at once.
	 */
	private volatile boolean running = true;

	public SosThread(BlinkListener listener) {
		super(SosThread.class.getSimpleName());
		setDaemon(true);
		this.listener = listener;
	}

	public void stopRunning() {
		this.running = false;
	}

	@Override
	public void run() {
		super.run();
		int time = 0;
		try {
			while (running) {
				// Step index cycles 0 to 17. Example: steps 6 to 12 give on 500, off 400, on 200,
				// off 400, on 200, off 400, on 500 ms; all other steps last 200.
				time = time % 18;
				Log.e("time:", time + "");

				if (time % 2 == 0) {
					if (listener != null) {
						this.listener.turnOn();
					}
				} else {
					if (listener != null) {
						this.listener.turnOff();
					}
				}
				if (time == 0) {
					Log.e("time:", "1300");
					Thread.sleep(200);
				} else if (time == 6 || time == 12) {
					Log.e("time:", "500");
					Thread.sleep(500);
				} else if (time == 7 || time == 9 || time == 11) {
					Log.e("time:", "400");
					Thread.sleep(400);
				} else {

					Log.e("time:", "200");
					Thread.sleep(200);
				}
				time++;

			}
		} catch (InterruptedException e) {
			// An interrupt ends the loop and the thread, leaving the light as the last step set
			// it.
			e.printStackTrace();
		}
	}
}
