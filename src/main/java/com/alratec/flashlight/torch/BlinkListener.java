/*
 * Callbacks that BlinkTimer and SosThread use to switch the light on and off.
 */
package com.alratec.flashlight.torch;

public interface BlinkListener {
	public void turnOn();

	public void turnOff();
}
