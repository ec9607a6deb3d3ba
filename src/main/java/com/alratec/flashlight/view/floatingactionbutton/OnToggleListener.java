package com.alratec.flashlight.view.floatingactionbutton;

/**
 * Told each time a FloatingActionsPanel expands or collapses.
 */
public interface OnToggleListener {
    /**
     * expanded is the panel's new state; not called when the state stays the same.
     */
    void onToggled(boolean expanded);
}
