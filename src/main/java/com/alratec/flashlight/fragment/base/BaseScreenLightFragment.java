/*
 * Adds a switch that shows or hides the host MainActivity's support action bar and passes the same
 * flag to its animatePanel.
 */
package com.alratec.flashlight.fragment.base;

import android.support.v7.app.ActionBar;

import com.alratec.flashlight.MainActivity;

public abstract class BaseScreenLightFragment extends BaseFragment{

    protected void setActionBarVisible(boolean visible) {
        MainActivity mainActivity = (MainActivity) getActivity();
        ActionBar supportActionBar = mainActivity.getSupportActionBar();
        if (visible) {
            supportActionBar.show();
        } else {
            supportActionBar.hide();
        }
        mainActivity.animatePanel(visible);
    }

}
