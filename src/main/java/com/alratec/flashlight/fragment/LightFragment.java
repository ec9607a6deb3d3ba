/*
 * Steady torch page: the toggle's listener calls FlashController directly and reports the new
 * state through postVisibilityEvent.
 */
package com.alratec.flashlight.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.alratec.flashlight.R;
import com.alratec.flashlight.fragment.base.BaseFragment;
import com.alratec.flashlight.torch.FlashController;

/**
 * 手电筒: a switch turns the torch on and off.
 */
public class LightFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private ToggleButton lightSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_light;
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
        lightSwitch = (ToggleButton) view.findViewById(R.id.light_switch);
        lightSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            FlashController.turnOn(activity);
        else
            FlashController.turnOff(activity);
        postVisibilityEvent(isChecked);
    }

    /**
     * Leaving the page turns the torch off.
     */
    @Override
    public void loadData() {
        // setChecked fires onCheckedChanged only on a real change, so a switch already off posts
        // nothing.
        lightSwitch.setChecked(false);
    }
}
