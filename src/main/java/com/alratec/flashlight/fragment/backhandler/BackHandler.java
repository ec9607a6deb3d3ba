/*
 * Callback for fragments; returning true means the back press is consumed.
 */
package com.alratec.flashlight.fragment.backhandler;

public interface BackHandler {
    boolean onBackPressed();
}
