/*
 * Drives the colour-screen and warning-light pages of MainActivity under Robolectric. Pages are
 * switched through the floating buttons, and results are read from the current fragment's view
 * background, the window attributes and stored preferences. Two tests tear the activity down and
 * start a new one through StartTest.start() to check that the picked page and colour carry over.
 * Timed behaviour, such as the bar-hiding animation and the warning light's alternation, is
 * checked by advancing the paused main looper's clock with idleFor rather than by sleeping.
 */
package com.alratec.flashlight;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.alratec.flashlight.fragment.ScreenFragment;
import com.alratec.flashlight.fragment.WarningLightFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenPagesTest extends FlashlightTestBase {

    /**
     * Reads the colour of the current page's root view. It throws a ClassCastException if that
     * background is not a ColorDrawable, so it suits only pages that paint one flat colour.
     */
    private static int background(MainActivity activity) {
        return ((ColorDrawable) activity.getCurrentFragment().getView().getBackground()).getColor();
    }

    @Test
    public void aPickedColourFillsThePageAndIsShownOnTheNextStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.fab_screen).performClick();
        ViewGroup swatches = (ViewGroup) activity.findViewById(R.id.screen_colors);
        // Index 2 is the third swatch in the colour row, which the test expects to be the
        // tangerine colour resource.
        swatches.getChildAt(2).performClick();
        int tangerine = activity.getResources().getColor(R.color.tangerine);
        assertEquals(tangerine, background(activity));
        assertEquals(tangerine, ((ScreenFragment) activity.getCurrentFragment()).getBackgroundColor());
        // The first activity is fully destroyed before the next start, so the colour seen
        // afterwards has to come from stored state rather than from the old instance.
        controller.pause().stop().destroy();

        MainActivity next = StartTest.start();
        assertTrue(next.getCurrentFragment() instanceof ScreenFragment);
        assertEquals(tangerine, background(next));
    }

    @Test
    public void brightnessIsAppliedStoredAndGivenBackWhenThePageIsLeft() {
        MainActivity activity = StartTest.start();
        activity.findViewById(R.id.fab_screen).performClick();
        ((SeekBar) activity.findViewById(R.id.screen_brightness)).setProgress(51);
        // 0.2 is 51 / 255, the value the test expects the page to write into the window's
        // screenBrightness for a seek bar progress of 51.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(51, FlashLightApplication.preferences.getScreenBrightness());

        // Moving to the light page must hand brightness back to the system, seen as
        // BRIGHTNESS_OVERRIDE_NONE. Coming back re-applies 0.2 from the stored 51 without touching
        // the seek bar.
        activity.findViewById(R.id.fab_light).performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0.001f);
        activity.findViewById(R.id.fab_screen).performClick();
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void aTapHidesTheBarsAndTheNextShowsThem() {
        MainActivity activity = StartTest.start();
        activity.findViewById(R.id.fab_screen).performClick();
        View page = activity.getCurrentFragment().getView();
        page.performClick();
        // Half a second of looper time lets the hide animation finish before the action bar and
        // the panel are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.getSupportActionBar().isShowing());
        View panel = activity.findViewById(R.id.fab_panel_fragment);
        // A positive translationY means the panel has moved down out of view. The second tap must
        // bring it back to exactly 0.
        assertTrue("the panel slid out", panel.getTranslationY() > 0);
        page.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(0f, panel.getTranslationY(), 0.01f);
    }

    @Test
    public void theWarningLightAlternatesRedAndBlueUntilLeft() {
        MainActivity activity = StartTest.start();
        activity.findViewById(R.id.fab_warning).performClick();
        // Idling runs the tasks posted while the page opened, so the first colour is already
        // painted.
        shadowOf(Looper.getMainLooper()).idle();
        int red = activity.getResources().getColor(R.color.waring_red);
        int blue = activity.getResources().getColor(R.color.waring_blue);
        assertEquals(red, background(activity));
        // Each INTERVAL of looper time should flip the colour once, giving red, blue, red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WarningLightFragment.INTERVAL));
        assertEquals(blue, background(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WarningLightFragment.INTERVAL));
        assertEquals(red, background(activity));

        // The fragment is captured before leaving because after the click getCurrentFragment
        // returns the light page. Its view is then read again three intervals later.
        WarningLightFragment warning = (WarningLightFragment) activity.getCurrentFragment();
        activity.findViewById(R.id.fab_light).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * WarningLightFragment.INTERVAL));
        assertEquals(blue, ((ColorDrawable) warning.getView().getBackground()).getColor());
    }
}
