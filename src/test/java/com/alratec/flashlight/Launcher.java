/*
 * Drives a scripted session: a deque holds the activities the app has started, and the top one
 * receives each action. After each action settle runs the main looper in 50 ms steps, drawing a
 * frame and pushing any activity the top one launched; then show prints one status line for the
 * top screen and any open dialog. At the end the top screen and a showing dialog are drawn to PNG
 * files.
 */
package com.alratec.flashlight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alratec.flashlight.view.floatingactionbutton.FloatingActionsPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here (mvn -q test -Dtest=Launcher): the real
 * FlashLightApplication and MainActivity, with Robolectric's camera shadow standing in for the
 * phone's torch. -Dactions="a,b,..." plays what a user does, one step at a time:
 * panel (the panel's toggle button), home, back, a view id to click (fab_sos, light_switch,
 * fab_feedback, feedback_button_send, ...), tap / down / up (a finger on the page), type=TEXT (into the
 * screen's text field), positive / negative (the dialog's buttons), wait=MS (time passes).
 * After each step it prints what the screen shows; at the end it writes screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {

    /**
     * Screens, top first; the first one, MainActivity, is never popped.
     */
    private final Deque<Activity> screens = new ArrayDeque<Activity>();

    @Test
    public void start() throws Exception {
        FlashlightTestBase.freshStart(true);
        screens.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle();
        show("start");
        // Blank entries are skipped, so an unset property or a trailing comma plays no step.
        for (String action : System.getProperty("actions", "").split(",")) {
            if (action.trim().length() > 0) {
                act(action.trim());
                settle();
                show(action.trim());
            }
        }
        // A relative path resolves against the working directory; the screenshots property
        // overrides the default.
        File dir = new File(System.getProperty("screenshots", "target/screenshots")).getAbsoluteFile();
        dir.mkdirs();
        write(screens.peek().getWindow().getDecorView(), new File(dir, "screen.png"));
        // Only the latest dialog is considered, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            write(dialog.getWindow().getDecorView(), new File(dir, "dialog.png"));
    }

    private void act(String action) {
        Activity top = screens.peek();
        // May be null; only positive and negative use it, and they need a dialog open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (action.equals("panel")) {
            FloatingActionsPanel panel = (FloatingActionsPanel) top.findViewById(R.id.fab_panel_fragment);
            // The toggle is the panel's last child, since inflateContent adds content at index 0.
            panel.getChildAt(panel.getChildCount() - 1).performClick();
        } else if (action.equals("home")) {
            // Sends the action bar's up button as a menu selection.
            top.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        } else if (action.equals("back")) {
            top.onBackPressed();
        } else if (action.equals("tap")) {
            ((MainActivity) top).getCurrentFragment().getView().performClick();
        } else if (action.equals("down") || action.equals("up")) {
            View page = ((MainActivity) top).getCurrentFragment().getView();
            long now = SystemClock.uptimeMillis();
            // down and up are separate steps, so a hold spans whatever steps are played between
            // them.
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, action.equals("down")
                    ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10f, 10f, 0));
        } else if (action.startsWith("type=")) {
            // Types into the first EditText of a depth-first walk of the window; the text cannot
            // hold a comma, since commas split the steps.
            find(top.getWindow().getDecorView(), EditText.class).setText(action.substring(5));
        } else if (action.equals("positive") || action.equals("negative")) {
            // button1 and button2 are the framework ids of an alert dialog's positive and negative
            // buttons.
            dialog.findViewById(action.equals("positive") ? android.R.id.button1 : android.R.id.button2).performClick();
        } else if (action.startsWith("wait=")) {
            // Advances the main looper's clock and runs what falls due; wait=1100 runs everything
            // due in the next 1.1 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(action.substring(5))));
        } else {
            // Any other word is taken as a view id name in the app's package; an unknown name
            // gives id 0, which finds no view, so the exception below names the step.
            int id = top.getResources().getIdentifier(action, "id", top.getPackageName());
            View view = top.findViewById(id);
            if (view == null)
                throw new IllegalArgumentException("no view " + action + " on " + top.getClass().getSimpleName());
            view.performClick();
        }
    }

    /** Lets background work and what it posts run, and follows started and finished screens. */
    private void settle() throws InterruptedException {
        // Twenty rounds of 50 ms looper time and 20 ms real sleep: about one simulated second per
        // step, with wall time for background threads to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(screens.peek().getWindow().getDecorView()); // a frame, as the display would ask
            // One started intent is taken from the top screen per round; one naming a component is
            // built, set up and pushed, one without is only printed.
            Intent started = shadowOf(screens.peek()).getNextStartedActivity();
            if (started != null && started.getComponent() != null)
                screens.push(Robolectric.buildActivity(loadClass(started), started).setup().get());
            else if (started != null)
                System.out.println("  opens outside the app: " + started.getAction() + " " + started.getData()
                        + (started.getType() != null ? " " + started.getType() : ""));
            // Finished screens are popped so the next step reaches the screen below.
            while (screens.size() > 1 && screens.peek().isFinishing())
                screens.pop();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            // Loads the activity class named by the intent's component; a missing class stops the
            // run.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(String step) {
        Activity top = screens.peek();
        StringBuilder line = new StringBuilder("[" + step + "] " + top.getClass().getSimpleName());
        if (top.isFinishing())
            line.append(" (finished)");
        // Screens without an AppCompat action bar print no title.
        if (top instanceof AppCompatActivity && ((AppCompatActivity) top).getSupportActionBar() != null)
            line.append(" | title: ").append(((AppCompatActivity) top).getSupportActionBar().getTitle());
        if (top instanceof MainActivity) {
            MainActivity main = (MainActivity) top;
            // Whether fab_flash is shown stands for the panel's state.
            View grid = top.findViewById(R.id.fab_flash);
            // torchOn idles the main and controller loopers, so printing a line can also run
            // pending work.
            line.append(" | page: ").append(main.getCurrentFragment().getClass().getSimpleName())
                    .append(" | panel: ").append(grid.isShown() ? "expanded" : "collapsed")
                    .append(" | drawer: ").append(((DrawerLayout) top.findViewById(R.id.drawer_layout))
                            .isDrawerVisible(GravityCompat.START) ? "open" : "closed")
                    .append(" | torch: ").append(FlashlightTestBase.torchOn() ? "on" : "off");
            // Printed only for a plain ColorDrawable background, as setBackgroundColor gives; %08X
            // puts alpha first, so opaque red prints as #FFFF0000.
            if (main.getCurrentFragment().getView().getBackground() instanceof ColorDrawable)
                line.append(String.format(" | page colour: #%08X",
                        ((ColorDrawable) main.getCurrentFragment().getView().getBackground()).getColor()));
        }
        line.append(" | shows: ").append(texts(top.getWindow().getDecorView(), new StringBuilder()));
        // The latest toast stays listed on later lines until another replaces it.
        if (ShadowToast.getTextOfLatestToast() != null)
            line.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            line.append(" | dialog: ").append(texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        System.out.println(line);
    }

    /**
     * Depth-first in child order: each shown TextView with text adds [text], so buttons and edit
     * fields appear too.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /**
     * Depth-first search returning the first view of the type, the view itself included, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static Bitmap draw(View view) {
        // At least 1 on each side, because createBitmap rejects zero sizes, which a view not yet
        // laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void write(View view, File file) throws Exception {
        Bitmap bitmap = draw(view);
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally so a failed compress still releases the file.
            out.close();
        }
        System.out.println("screenshot: " + file);
    }
}
