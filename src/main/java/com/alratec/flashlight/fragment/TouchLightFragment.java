/*
 * Press-and-hold torch page: the page's touch listener turns the torch on at ACTION_DOWN and sends
 * ACTION_UP and ACTION_CANCEL through loadData, which turns it off and posts the off state.
 */
package com.alratec.flashlight.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.alratec.flashlight.R;
import com.alratec.flashlight.fragment.base.BaseFragment;
import com.alratec.flashlight.torch.FlashController;

/**
 * 触摸灯: the torch is on while a finger is down on the page.
 */
public class TouchLightFragment extends BaseFragment implements View.OnTouchListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_touch;
    }

    @Override
    protected View getContentView() {
        return getView();
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void onViewInit(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                FlashController.turnOn(activity);
                postVisibilityEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP so a gesture taken over by a parent still turns the torch
            // off.
            case MotionEvent.ACTION_CANCEL:
                loadData();
                break;
        }
        // Consuming ACTION_DOWN is what lets the view receive the later UP or CANCEL of the same
        // gesture.
        return true;
    }

    /**
     * Leaving the page turns the torch off.
     */
    @Override
    public void loadData() {
        FlashController.turnOff(activity);
        postVisibilityEvent(false);
    }
}
