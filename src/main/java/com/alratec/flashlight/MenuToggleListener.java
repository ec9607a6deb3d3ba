/*
 * Recolors the status bar and action bar as the floating menu opens or closes, and hides the
 * current fragment's options menu while it is open. Opening always applies the dark overlay color;
 * closing restores the fragment menu and picks colors by whether the flashlight is on.
 */
package com.alratec.flashlight;

import com.alratec.flashlight.fragment.ScreenFragment;
import com.alratec.flashlight.fragment.base.BaseFragment;
import com.alratec.flashlight.utils.AndroidUtils;
import com.alratec.flashlight.view.floatingactionbutton.OnToggleListener;

class MenuToggleListener implements OnToggleListener {

    final MainActivity activity;

    MenuToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggled(boolean on) {
        if (on) {
            // Set while the menu is open and cleared on close, so the activity can read the menu
            // state.
            activity.shouldRecreate = true;
            int menuColor = MainActivity.getMenuColor(activity, R.color.black_overlay_dark);
            AndroidUtils.setStatusBarColor(activity, menuColor);

            activity.setActionBarColor(R.color.black_overlay_dark);
            activity.currentFragment.setMenuVisibility(false);
        } else {
            activity.shouldRecreate = false;
            activity.currentFragment.setMenuVisibility(BaseFragment.isMenuShown());
            if (!activity.flashLightState.enabled) {
                activity.setActionBarColor(R.color.black_overlay_dark);
                int menuColor = MainActivity.getMenuColor(activity, R.color.black_overlay_dark);
                AndroidUtils.setStatusBarColor(activity, menuColor);
            } else {
                activity.setActionBarDrawable(null);
                // With the flashlight on, only a ScreenFragment has its background color copied to
                // the status bar; other fragments leave the status bar color as it was.
                if (activity.currentFragment instanceof ScreenFragment) {
                    int color = ((ScreenFragment) activity.currentFragment).getBackgroundColor();
                    AndroidUtils.setStatusBarColor(activity, color);
                }
            }
        }
    }
}
