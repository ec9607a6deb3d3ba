/*
 * Warning-light page: a BlinkTimer with a fixed 500 ms period calls turnOn and turnOff, which
 * paint the page red and blue instead of using the torch. The timer starts in onResume only while
 * the fragment is not hidden, and stops in onPause and when the page is left.
 */
package com.alratec.flashlight.fragment;

import android.view.View;

import com.alratec.flashlight.R;
import com.alratec.flashlight.fragment.base.BaseScreenLightFragment;
import com.alratec.flashlight.torch.BlinkListener;
import com.alratec.flashlight.torch.BlinkTimer;

/**
 * 警灯: the page alternates red and blue while it is shown.
 */
public class WarningLightFragment extends BaseScreenLightFragment implements BlinkListener {

    public static final long INTERVAL = 500L;

    private View contentView;
    /**
     * Built once with the fragment, so each resume and pause starts and stops the same timer.
     */
    private final BlinkTimer blinkTimer = new BlinkTimer(INTERVAL, this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_warning;
    }

    @Override
    protected View getContentView() {
        return contentView;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void onViewInit(View view) {
        contentView = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still gets onResume with its activity, so this keeps a page that is
        // not on screen from blinking.
        if (!isHidden())
            blinkTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        loadData();
    }

    @Override
    public void turnOn() {
        contentView.setBackgroundColor(resolveColor(R.color.waring_red));
    }

    @Override
    public void turnOff() {
        contentView.setBackgroundColor(resolveColor(R.color.waring_blue));
    }

    /**
     * Leaving the page stops the blinking.
     */
    @Override
    public void loadData() {
        blinkTimer.stop();
    }
}
