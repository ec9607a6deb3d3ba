/*
 * Screen-light page: builds one equal-width swatch per colour resource in a row, paints the page
 * with the last saved colour, and sets the window brightness from a seek bar. Clicks on the page
 * and on the swatches share one listener, told apart by comparing the view with contentView.
 * Colour and brightness are written to preferences as they change. onResume applies the bar's
 * brightness again, and loadData hands brightness back to the system when the page is left.
 */
package com.alratec.flashlight.fragment;

import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alratec.flashlight.FlashLightApplication;
import com.alratec.flashlight.R;
import com.alratec.flashlight.fragment.base.BaseScreenLightFragment;
import com.alratec.flashlight.utils.AndroidUtils;

/**
 * 屏幕光: fills the screen with the chosen colour at the chosen brightness; a tap on the page hides
 * the action bar and the panel, the next shows them.
 */
public class ScreenFragment extends BaseScreenLightFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Colour resource ids, laid out left to right; each id is stored as its swatch's tag and
     * resolved to a colour value on click.
     */
    private static final int[] SWATCHES = {R.color.tomato, R.color.flamingo, R.color.tangerine,
            R.color.banana, R.color.sage, R.color.basil, R.color.peacock, R.color.blueberry,
            R.color.lavender, R.color.grape, R.color.graphite};

    private View contentView;
    private SeekBar brightnessBar;
    /**
     * Resolved colour value now painted on the page, read by getBackgroundColor.
     */
    private int backgroundColor;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_screen;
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
        view.setOnClickListener(this);
        LinearLayout colors = (LinearLayout) view.findViewById(R.id.screen_colors);
        // 48 dp in pixels; at a density of 2.0 each swatch is 96 px tall.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        for (int swatch : SWATCHES) {
            View swatchView = new View(activity);
            swatchView.setBackgroundResource(swatch);
            swatchView.setTag(swatch);
            swatchView.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly among all swatches.
            colors.addView(swatchView, new LinearLayout.LayoutParams(0, height, 1f));
        }
        setBackgroundColor(FlashLightApplication.preferences.getLastScreenColor());
        brightnessBar = (SeekBar) view.findViewById(R.id.screen_brightness);
        int brightness = FlashLightApplication.preferences.getScreenBrightness();
        // A negative stored value means none has been saved, so the bar starts at the brightness
        // AndroidUtils reports for the system.
        brightnessBar.setProgress(brightness < 0 ? AndroidUtils.getScreenBrightness(activity) : brightness);
        // Attached after setProgress, so the starting position is neither saved nor applied by the
        // listener.
        brightnessBar.setOnSeekBarChangeListener(this);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    private void setBackgroundColor(int color) {
        backgroundColor = color;
        contentView.setBackgroundColor(color);
    }

    /**
     * @param brightness 0 to 255, or below 0 for the system's own
     */
    private void applyBrightness(int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Example: progress 128 gives 128/255, about 0.50; BRIGHTNESS_OVERRIDE_NONE lets the
        // window follow the system setting.
        params.screenBrightness = brightness < 0
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : brightness / 255f;
        activity.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        if (v == contentView) {
            // screenLightVisible is inherited; each tap flips it and the action bar is shown only
            // while it is false.
            screenLightVisible = !screenLightVisible;
            setActionBarVisible(!screenLightVisible);
        } else {
            // Any other click comes from a swatch, whose tag holds its colour resource id; the
            // resolved value, not the id, is saved.
            int color = resolveColor((Integer) v.getTag());
            setBackgroundColor(color);
            FlashLightApplication.preferences.setLastScreenColor(color);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyBrightness(brightnessBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        FlashLightApplication.preferences.setScreenBrightness(progress);
        applyBrightness(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Leaving the page gives the window back the system's brightness.
     */
    @Override
    public void loadData() {
        applyBrightness(-1);
    }
}
