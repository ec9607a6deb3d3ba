/*
 * Robolectric tests of MainActivity's main screen: page switching from the panel, how the panel's
 * toggle recolours the bars and hides page menus, the loading dialog's lifetime, saved-state
 * restore, the back-press sequence and the drawer. Most tests start through StartTest.start; the
 * lifecycle ones build the activity with an ActivityController instead. Torch state is read
 * through the base class's torchOn, which drains the loopers first.
 */
package com.alratec.flashlight;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.alratec.flashlight.feedback.CustomActivity;
import com.alratec.flashlight.fragment.LightFragment;
import com.alratec.flashlight.fragment.SOSFragment;
import com.alratec.flashlight.fragment.ScreenFragment;
import com.alratec.flashlight.view.floatingactionbutton.FloatingActionsPanel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends FlashlightTestBase {

    /**
     * The toggle is the panel's last child because inflated content is inserted at index 0.
     */
    private static View panelToggle(MainActivity activity) {
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.fab_panel_fragment);
        return panel.getChildAt(panel.getChildCount() - 1);
    }

    /** Time passes with frames drawn, as the display asks for them: the drawer slides. */
    private static void frames(View view) {
        // Half a second in all, in ten 50 ms steps; the view must already be laid out, since its
        // width and height go straight to createBitmap.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                    view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void panelButtonsSwitchPagesAndTitlesAndStopThePageLeft() {
        MainActivity activity = StartTest.start();
        // Turns the torch on from the first page so that switching away can be seen to stop it.
        activity.findViewById(R.id.light_switch).performClick();
        assertTrue(torchOn());

        panelToggle(activity).performClick();
        assertTrue(activity.findViewById(R.id.fab_sos).isShown());
        activity.findViewById(R.id.fab_sos).performClick();
        assertTrue(activity.getCurrentFragment() instanceof SOSFragment);
        assertEquals("求救灯", activity.getSupportActionBar().getTitle());
        assertFalse("the page left was stopped", torchOn());
        assertFalse("the panel collapsed", activity.findViewById(R.id.fab_sos).isShown());

        activity.findViewById(R.id.fab_screen).performClick();
        assertTrue(activity.getCurrentFragment() instanceof ScreenFragment);
        assertEquals("屏幕光", activity.getSupportActionBar().getTitle());
        // The page left stays in the fragment manager under its class name, hidden rather than
        // removed.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SOSFragment.class.getName()).isHidden());

        // buttons without a page change nothing
        for (int id : new int[]{R.id.fab_more, R.id.fab_panel, R.id.fab_extra})
            activity.findViewById(id).performClick();
        assertTrue(activity.getCurrentFragment() instanceof ScreenFragment);
        assertEquals("屏幕光", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void togglingThePanelRecoloursTheBarsAndHidesThePagesMenuUntilItCloses() {
        MainActivity activity = StartTest.start();
        Fragment page = activity.getCurrentFragment();
        // Called by reflection to give the page a visible menu first, so the panel can be seen
        // hiding and restoring it.
        ReflectionHelpers.callInstanceMethod(page, "setMenuVisible", ClassParameter.from(boolean.class, true));
        int overlay = activity.getResources().getColor(R.color.black_overlay_dark);
        panelToggle(activity).performClick();
        assertEquals(overlay, activity.getWindow().getStatusBarColor());
        assertTrue(activity.shouldRecreate);
        assertFalse(page.isMenuVisible());
        panelToggle(activity).performClick();
        assertTrue(page.isMenuVisible());

        activity.findViewById(R.id.fab_screen).performClick();
        // With flashLightState.enabled on the screen page, opening and closing the panel leaves
        // shouldRecreate false and gives the status bar the page's colour.
        activity.flashLightState.enabled = true;
        panelToggle(activity).performClick();
        panelToggle(activity).performClick();
        assertFalse(activity.shouldRecreate);
        int screenColor = ((ScreenFragment) activity.getCurrentFragment()).getBackgroundColor();
        assertEquals(screenColor, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void aPagesLoadingDialogGoesWithTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Called by reflection on the first page; destroying the activity must dismiss the dialog.
        ReflectionHelpers.callInstanceMethod(controller.get().getCurrentFragment(), "showLoadingDialog");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void savedStateRestoresThePage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.fab_sos).performClick();
        Bundle state = new Bundle();
        // The same Bundle goes to create and to restoreInstanceState of a new controller, as when
        // the system rebuilds the activity.
        controller.saveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).create(state).start()
                .restoreInstanceState(state).resume().get();
        assertTrue(restored.getCurrentFragment() instanceof SOSFragment);
        // The first page may be absent or hidden after restore; either counts as not shown.
        assertTrue(restored.getSupportFragmentManager().findFragmentByTag(LightFragment.class.getName()) == null
                || restored.getSupportFragmentManager().findFragmentByTag(LightFragment.class.getName()).isHidden());
    }

    @Test
    public void backCollapsesThePanelThenHintsThenExits() throws InterruptedException {
        MainActivity activity = StartTest.start();
        panelToggle(activity).performClick();
        // The first press only collapses the open panel, with no toast.
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.fab_sos).isShown());
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Real time, over one second, so the next press falls outside the exit window.
        Thread.sleep(1100);
        // Clears the toast record so the assertion below sees a new hint, not the old one.
        ShadowToast.reset();
        activity.onBackPressed();
        assertFalse("more than a second later it only hints again", activity.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // A second press right after the hint finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeOpensAndClosesTheDrawerWhoseFeedbackEntryOpensTheFeedbackScreen() {
        MainActivity activity = StartTest.start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The up button arrives as a menu item with android.R.id.home.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames(activity.getWindow().getDecorView());
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames(activity.getWindow().getDecorView());
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        activity.findViewById(R.id.fab_feedback).performClick();
        // The shadow records the started intent; no new screen is built here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent is explicit and names CustomActivity.
        assertEquals(CustomActivity.class.getName(), started.getComponent().getClassName());
    }
}
