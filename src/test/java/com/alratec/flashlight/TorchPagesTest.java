/*
 * Exercises the torch-driving pages — the light switch, the strobe, SOS and the touch light — by
 * clicking or touching their views and reading the torch through torchOn(). Most timing is checked
 * against the paused main looper, advanced in exact steps by idleFor, so the strobe's on and off
 * edges can be pinned to the millisecond. The SOS test instead records real torch changes through
 * a CameraManager torch callback on its own HandlerThread and waits in wall-clock time. Several
 * tests also check that flashLightState.enabled on the activity follows the torch.
 */
package com.alratec.flashlight;

import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.alratec.flashlight.fragment.FlashFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TorchPagesTest extends FlashlightTestBase {

    /**
     * Starts MainActivity and clicks the given page button, leaving that page showing.
     */
    private static MainActivity open(int button) {
        MainActivity activity = StartTest.start();
        activity.findViewById(button).performClick();
        return activity;
    }

    /**
     * Advances the main looper's clock by the given number of milliseconds and runs every task
     * that falls due within that time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theLightSwitchTurnsTheTorchOnAndOffAndPostsItsState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.light_switch).performClick();
        assertTrue(torchOn());
        assertTrue(activity.flashLightState.enabled);
        activity.findViewById(R.id.light_switch).performClick();
        assertFalse(torchOn());
        assertFalse(activity.flashLightState.enabled);

        // The torch is switched on again so that tearing the activity down has something to turn
        // off.
        activity.findViewById(R.id.light_switch).performClick();
        controller.pause().stop().destroy();
        assertFalse("a page that goes away turns the torch off", torchOn());
    }

    @Test
    public void withoutAFlashTheLightSwitchShowsTheToastAndLeavesTheTorchOff() {
        // freshStart(false) runs before the start, so the light switch meets a device the test
        // treats as having no flash. The toast text is compared verbatim.
        freshStart(false);
        MainActivity activity = StartTest.start();
        activity.findViewById(R.id.light_switch).performClick();
        assertEquals("抱歉，您设备不支持闪光灯", ShadowToast.getTextOfLatestToast());
        assertFalse(torchOn());
    }

    @Test
    public void theTorchUsesTheBackCameraWithAFlashWhenAnotherHasNone() {
        // Camera "1" is added as a back camera without a flash. The switch must still light the
        // torch, so the page has to pick the camera that has one.
        addBackCamera("1", false);
        MainActivity activity = StartTest.start();
        activity.findViewById(R.id.light_switch).performClick();
        assertTrue(torchOn());
    }

    @Test
    public void theStrobeBlinksAtTheStoredIntervalAndStoresANewOne() {
        // The interval is stored before the page opens, so the seek bar must already show it when
        // the page is created.
        FlashLightApplication.preferences.setFlashInterval(150);
        MainActivity activity = open(R.id.fab_flash);
        SeekBar interval = (SeekBar) activity.findViewById(R.id.flash_interval);
        assertEquals(150, interval.getProgress());
        activity.findViewById(R.id.flash_switch).performClick();
        assertTrue(torchOn());
        // Each on or off phase lasts MIN_INTERVAL plus the seek bar value. With 150, the torch is
        // still on at step − 10 ms and goes off exactly at step.
        int step = FlashFragment.MIN_INTERVAL + 150;
        idleFor(step - 10);
        assertTrue(torchOn());
        idleFor(10);
        assertFalse(torchOn());
        idleFor(step);
        assertTrue(torchOn());

        // The new value is stored at once, but the toggle already scheduled keeps the old step.
        // The torch goes off one old step later and comes on again only MIN_INTERVAL + 450 after
        // that. That is step plus 300 ms more, since 450 − 150 = 300.
        interval.setProgress(450);
        assertEquals(450, FlashLightApplication.preferences.getFlashInterval());
        idleFor(step);
        assertFalse(torchOn());
        idleFor(step);
        assertFalse("the new interval is longer", torchOn());
        idleFor(FlashFragment.MIN_INTERVAL + 450 - step);
        assertTrue(torchOn());

        // Leaving for the SOS page must turn the torch off at once. The 2000 ms of idling that
        // follows shows that no queued toggle turns it back on.
        activity.findViewById(R.id.fab_sos).performClick();
        assertFalse("leaving the page stops it", torchOn());
        idleFor(2000);
        assertFalse(torchOn());
    }

    @Test
    public void sosBlinksItsPatternUntilStopped() throws Exception {
        // Both lists are written on the watcher thread and read on the test thread, so they are
        // wrapped as synchronized lists.
        final List<Boolean> changes = Collections.synchronizedList(new ArrayList<Boolean>());
        final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());
        HandlerThread thread = new HandlerThread("torch-watch");
        thread.start();
        cameraManager().registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // Only real changes are recorded and repeated reports of the same state are
                // dropped, so the list alternates by construction. times holds the millisecond of
                // each change.
                if (changes.isEmpty() || changes.get(changes.size() - 1) != enabled) {
                    changes.add(enabled);
                    times.add(System.nanoTime() / 1000000);
                }
            }
        }, new Handler(thread.getLooper()));
        MainActivity activity = open(R.id.fab_sos);
        // Changes caused by opening the page are discarded, so the first entry is the first SOS
        // flash.
        changes.clear();
        times.clear();
        activity.findViewById(R.id.sos_switch).performClick();
        // Wall-clock sleeps, rather than looper idling, let the pattern run for 1.1 s. The 300 ms
        // after the stop gives the final off time to be reported.
        Thread.sleep(1100);
        activity.findViewById(R.id.sos_switch).performClick();
        Thread.sleep(300);
        List<Boolean> seen = new ArrayList<Boolean>(changes);
        // The test requires at least six changes, a strict on, off, on, off start, and a first
        // on-phase between 150 and 600 ms long.
        assertTrue(seen.toString(), seen.size() >= 6);
        for (int i = 0; i < 4; i++)
            assertEquals("on, off, on, ...", i % 2 == 0, seen.get(i));
        long step = times.get(1) - times.get(0);
        assertTrue("a short flash lasts about 200 ms: " + step, step >= 150 && step < 600);
        assertFalse("it ends off", seen.get(seen.size() - 1));
        assertFalse(torchOn());
        // Another 500 ms with no new entries shows that stopping left nothing scheduled.
        Thread.sleep(500);
        assertEquals("nothing after the stop", seen.size(), changes.size());
        thread.quit();
    }

    @Test
    public void theTouchLightIsOnWhileTheFingerIsDown() {
        MainActivity activity = open(R.id.fab_touch);
        View page = activity.getCurrentFragment().getView();
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time. The ACTION_UP 100 ms later ends the gesture and
        // must turn the torch off.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
        assertTrue(torchOn());
        assertTrue(activity.flashLightState.enabled);
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5f, 5f, 0));
        assertFalse(torchOn());
        assertFalse(activity.flashLightState.enabled);
    }
}
