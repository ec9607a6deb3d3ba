/*
 * SOS page: checking the switch starts a fresh SosThread that calls back turnOn and turnOff.
 * Unchecking asks the thread to stop, interrupts it, joins it and only then turns the torch off
 * and drops the reference.
 */
package com.alratec.flashlight.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.alratec.flashlight.R;
import com.alratec.flashlight.fragment.base.BaseFragment;
import com.alratec.flashlight.torch.BlinkListener;
import com.alratec.flashlight.torch.FlashController;
import com.alratec.flashlight.torch.SosThread;

/**
 * 求救灯: blinks the SOS pattern with SosThread until switched off.
 */
public class SOSFragment extends BaseFragment implements BlinkListener,
        CompoundButton.OnCheckedChangeListener {

    private ToggleButton sosSwitch;
    private SosThread sosThread;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sos;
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
        sosSwitch = (ToggleButton) view.findViewById(R.id.sos_switch);
        sosSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // A new thread for each start, since a Java Thread can be started only once.
            sosThread = new SosThread(this);
            sosThread.start();
        } else if (sosThread != null) {
            sosThread.stopRunning();
            // interrupt breaks a sleep or wait the thread may be in, so it can reach its stop
            // check.
            sosThread.interrupt();
            try {
                // Waits for the thread's last step, so no flash comes after the turnOff below.
                sosThread.join();
            } catch (InterruptedException e) {
                // If this thread is interrupted while joining, the trace is printed and the torch
                // is still turned off below.
                e.printStackTrace();
            }
            sosThread = null;
            FlashController.turnOff(activity);
        }
        postVisibilityEvent(isChecked);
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
     * Leaving the page stops the SOS signal.
     */
    @Override
    public void loadData() {
        sosSwitch.setChecked(false);
    }
}
