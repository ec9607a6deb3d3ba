/*
 * Relays every drawer event from the DrawerLayout to the activity's ActionBarDrawerToggle, so the
 * toggle's indicator follows the drawer. MainActivity registers this relay right after creating
 * drawerToggle.
 */
package com.alratec.flashlight;

import android.view.View;

class DrawerToggleListener implements android.support.v4.widget.DrawerLayout.DrawerListener {


    final MainActivity activity;

    DrawerToggleListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Reads the activity's field on each event, so the toggle must already exist, which
        // setupDrawerToggle ensures.
        activity.drawerToggle.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.drawerToggle.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.drawerToggle.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        activity.drawerToggle.onDrawerStateChanged(newState);
    }
}
