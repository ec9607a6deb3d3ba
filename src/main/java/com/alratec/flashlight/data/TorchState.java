/*
 * A mutable holder for one boolean, enabled, with no logic of its own.
 */
package com.alratec.flashlight.data;

public class TorchState {
    public boolean enabled;
}
