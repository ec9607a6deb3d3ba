/*
 * Toggles a light through a BlinkListener at a fixed interval, using a BlinkHandler bound to the
 * creating thread's looper. start turns the light on at once and begins the cycle; stop removes
 * pending steps and turns the light off.
 */
package com.alratec.flashlight.torch;

import android.os.Handler;

public class BlinkTimer {

	private final BlinkHandler handler = new BlinkHandler(this);
	private long interval = 0;
	boolean running = false;
	boolean lit = true;
	BlinkListener listener;

	/**
	 * @param inter
	 *            闪动的时间间隔
	 * @param listener
	 *            闪动监听器
	 */
	public BlinkTimer(long inter, BlinkListener listener) {
		this.interval = inter;
		this.listener = listener;
	}

	/**
	 * 获取间隔时间
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * 设置间隔时间
	 */
	public void setInterval(long interval) {
		// The handler reads the interval at every step, so a new value applies from the next
		// toggle.
		this.interval = interval;
	}

	/**
	 * 开始闪动
	 */
	public synchronized void start() {
		running = true;
		lit = true;
		// Sent without delay, and lit was just set to true, so the first step calls turnOn
		// immediately.
		handler.sendMessage(handler.obtainMessage(1));
	}
	
	/**
	 * 停止闪动
	 */
	public void stop(){
		handler.removeMessages(1);
		if(listener!=null){
			listener.turnOff();
		}
		running = false;
		lit = false;
	}
}
