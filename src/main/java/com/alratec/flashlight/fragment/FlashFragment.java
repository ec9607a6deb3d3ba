/*
 * Torch strobe page: a toggle starts or stops a BlinkTimer, and the timer's turnOn and turnOff
 * callbacks drive the flash through FlashController. A seek bar retunes the running timer and
 * saves its position. The saved interval is read once in onViewInit to build the timer and to
 * place the seek bar, so the two start in step. setProgress runs before the listener is attached,
 * so placing the bar does not write the preference back.
 */
package com.alratec.flashlight.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.alratec.flashlight.FlashLightApplication;
import com.alratec.flashlight.R;
import com.alratec.flashlight.fragment.base.BaseFragment;
import com.alratec.flashlight.torch.BlinkListener;
import com.alratec.flashlight.torch.BlinkTimer;
import com.alratec.flashlight.torch.FlashController;

/**
 * 闪光灯: blinks the torch; the seek bar sets how long each flash and each pause lasts.
 */
public class FlashFragment extends BaseFragment implements BlinkListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Each flash and each pause lasts this many ms plus the stored flash interval, the seek bar's
     * position.
     */
    public static final int MIN_INTERVAL = 50;

    private ToggleButton flashSwitch;
    private BlinkTimer blinkTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_flash;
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
        int interval = FlashLightApplication.preferences.getFlashInterval();
        // Example: a stored interval of 150 gives a timer period of 200 ms.
        blinkTimer = new BlinkTimer(MIN_INTERVAL + interval, this);
        SeekBar intervalBar = (SeekBar) view.findViewById(R.id.flash_interval);
        intervalBar.setProgress(interval);
        intervalBar.setOnSeekBarChangeListener(this);
        flashSwitch = (ToggleButton) view.findViewById(R.id.flash_switch);
        flashSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            blinkTimer.start();
        else
            blinkTimer.stop();
        // Posted for both branches, after the timer has been started or stopped.
        postVisibilityEvent(isChecked);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A drag fires this at each step, so the timer and the stored value follow every position;
        // progress 0 gives the shortest period, 50 ms.
        blinkTimer.setInterval(MIN_INTERVAL + progress);
        FlashLightApplication.preferences.setFlashInterval(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void turnOn() {
        FlashController.turnOn(activity);
    }

    @Override
    public void turnOff() {
        FlashController.turnOff(activity);
    }

    /**
     * Leaving the page stops the blinking.
     */
    @Override
    public void loadData() {
        // setChecked calls onCheckedChanged only when the state changes, so with the switch
        // already off no stop and no event happen.
        flashSwitch.setChecked(false);
    }
}
