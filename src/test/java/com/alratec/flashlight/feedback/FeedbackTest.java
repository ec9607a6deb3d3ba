/*
 * Robolectric tests drive CustomActivity's feedback screen through its views and check what the
 * conversation files under the app's files folder hold. They cover sending and keeping messages,
 * taking developer replies from inbox.txt by the timer and by pull-to-refresh, keeping a draft
 * across recreation, and how FeedbackAdapter renders rows. They also check DateUtils' relative
 * date labels. The static helpers find the chat list, render rows through the adapter and poll the
 * main looper.
 */
package com.alratec.flashlight.feedback;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alratec.flashlight.FlashlightTestBase;
import com.alratec.flashlight.R;
import com.alratec.flashlight.utils.DateUtils;
import com.umeng.fb.d.a;
import com.umeng.fb.d.m;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackTest extends FlashlightTestBase {

    /**
     * This is the same folder the conversation agent uses, so tests can write inbox.txt here as
     * developer replies and read back outbox.txt.
     */
    static File dir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "feedback");
    }

    static ListView list(CustomActivity activity) {
        return (ListView) activity.findViewById(R.id.fb_chat_list);
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row, so each check sees a row
     * bound only to that position.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /**
     * Polls at most 500 times, each draining the main looper and then sleeping 10 ms, which is
     * roughly five seconds. The final assert fails the test if the condition never holds.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void sendsTypedMessagesShowsThemAsSentUserRowsAndKeepsThemAfterRestart() throws Exception {
        ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class).setup();
        CustomActivity activity = controller.get();
        EditText input = (EditText) activity.findViewById(R.id.feedback_send_content);
        View send = activity.findViewById(R.id.feedback_button_send);
        // An empty input sends nothing, which the zero count just below confirms.
        send.performClick();
        assertEquals(0, list(activity).getAdapter().getCount());
        input.setText("hello");
        send.performClick();
        assertEquals("", input.getText().toString());
        input.setText("world");
        send.performClick();
        // Idling runs any work the sends posted to the main looper before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = list(activity);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            assertEquals(i == 0 ? "hello" : "world", text(row, R.id.fb_content));
            // The adapter test below shows the icon for not_sent and the progress for sending, so
            // both being hidden means each row reached sent.
            assertEquals(View.GONE, visibility(row, R.id.fb_status_icon));
            assertEquals(View.GONE, visibility(row, R.id.fb_progress));
        }
        // Each sent reply is appended to outbox.txt with a trailing newline, in send order.
        assertEquals("hello\nworld\n", new String(Files.readAllBytes(new File(dir(), "outbox.txt").toPath()),
                StandardCharsets.UTF_8));
        controller.pause().stop().destroy();

        // The restarted screen must rebuild both rows from what was saved to disk, not from the
        // destroyed activity.
        freshStart(true);
        ActivityController<CustomActivity> again = Robolectric.buildActivity(CustomActivity.class).setup();
        ListView restarted = list(again.get());
        assertEquals(2, restarted.getAdapter().getCount());
        assertEquals("world", text(row(restarted, 1), R.id.fb_content));
        again.pause().stop().destroy();
    }

    @Test
    public void developerRepliesArriveByTheFirstTimerTickAndByPullToRefresh() throws Exception {
        dir().mkdirs();
        // The one non-blank line becomes one developer reply on the next sync. The sync deletes
        // inbox.txt afterwards, so the rewrite below is not counted twice.
        Files.write(new File(dir(), "inbox.txt").toPath(), "first\n".getBytes(StandardCharsets.UTF_8));
        ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class).setup();
        CustomActivity activity = controller.get();
        ListView list = list(activity);
        // No refresh is triggered here, so only the screen's timer can deliver this reply.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("first", text(row(list, 0), R.id.fb_content));

        Files.write(new File(dir(), "inbox.txt").toPath(), "second\n".getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.fb_swipe_refresh);
        // Setting the spinner on first lets the next assertion prove that onRefresh turns it off.
        refresh.setRefreshing(true);
        activity.onRefresh();
        assertFalse(refresh.isRefreshing());
        // The count is checked straight after onRefresh, with no idling, so the refresh must sync
        // at once.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals("second", text(row, R.id.fb_content));
        assertEquals(View.GONE, visibility(row, R.id.fb_progress));
        controller.pause().stop().destroy();
    }

    @Test
    public void keepsUnsentTextWhenTheScreenIsRecreated() {
        ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.feedback_send_content)).setText("draft");
        // Recreation must keep the draft and must not send it, so the list stays empty.
        controller.recreate();
        EditText input = (EditText) controller.get().findViewById(R.id.feedback_send_content);
        assertEquals("draft", input.getText().toString());
        assertEquals(0, list(controller.get()).getAdapter().getCount());

        // The EditText keeps its own text too; without the views' state only the activity's copy is left.
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        // With the view hierarchy key gone, the restored text can only come from the activity's
        // own saved entry.
        state.remove("android:viewHierarchyState");
        ActivityController<CustomActivity> restored = Robolectric.buildActivity(CustomActivity.class).setup(state);
        assertEquals("draft", ((EditText) restored.get().findViewById(R.id.feedback_send_content)).getText().toString());
        restored.pause().stop().destroy();
    }

    @Test
    public void adapterShowsTimesAfterGapsAndSendStatesAndPicksLayoutsByType() {
        ActivityController<CustomActivity> controller = Robolectric.buildActivity(CustomActivity.class).setup();
        ListView list = list(controller.get());
        // t0 is 10:00 on 15 January 2020 in local time, old enough to show as a full date.
        long t0 = new Calendar.Builder().setDate(2020, 0, 15).setTimeOfDay(10, 0, 0).build().getTimeInMillis();
        // The folder holds no conversation.json, so the conversation starts empty. The rows below
        // are added in memory only and never saved.
        a conversation = new a(new File(dir(), "unused"));
        conversation.a().add(new m("sent", "user_reply", t0, "sent"));
        // Row 1 is 99,999 ms after row 0, row 2 is 100,000 ms after row 1, and row 3 shares row
        // 2's time. The stamp expectations below pin the gap threshold at about 100 seconds.
        conversation.a().add(new m("failed", "user_reply", t0 + 99_999, "not_sent"));
        conversation.a().add(new m("pending", "user_reply", t0 + 199_999, "sending"));
        conversation.a().add(new m("reply", "dev_reply", t0 + 199_999, "sent"));
        FeedbackAdapter adapter = (FeedbackAdapter) list.getAdapter();
        adapter.updateItems(conversation);

        View first = row(list, 0);
        assertEquals(View.VISIBLE, visibility(first, R.id.time_stamp_text));
        assertEquals("2020-01-15", text(first, R.id.time_stamp_text));
        View pending = row(list, 2);
        assertEquals(View.VISIBLE, visibility(pending, R.id.time_stamp_text));
        assertEquals(View.VISIBLE, visibility(pending, R.id.fb_progress));
        assertEquals(View.GONE, visibility(pending, R.id.fb_status_icon));
        // Reusing the pending row as convertView checks that recycling resets the stamp, icon and
        // progress for the failed row.
        View failed = adapter.getView(1, pending, list);
        assertEquals(View.GONE, visibility(failed, R.id.time_stamp_text));
        assertEquals(View.VISIBLE, visibility(failed, R.id.fb_status_icon));
        assertEquals(View.GONE, visibility(failed, R.id.fb_progress));
        assertEquals("failed", text(failed, R.id.fb_content));
        assertEquals(View.GONE, visibility(row(list, 3), R.id.time_stamp_text));

        // User rows use view type 0 and developer replies use type 1, so each gets its own layout.
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(3));
        controller.pause().stop().destroy();
    }

    /**
     * Builds a local time that is daysFromToday days from now, at the given hour and minute with
     * seconds and milliseconds zeroed.
     */
    static long at(int daysFromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void formatsTodayYesterdayAndOlderDates() {
        // A time today shows the today label plus HH:mm, and one yesterday shows the yesterday
        // label.
        assertEquals("今天 00:00", DateUtils.formatRelativeTime(at(0, 0, 0), null));
        assertEquals("昨天 23:59", DateUtils.formatRelativeTime(at(-1, 23, 59), null));
        long old = new Calendar.Builder().setDate(2020, 0, 15).setTimeOfDay(10, 0, 0).build().getTimeInMillis();
        // A null pattern falls back to yyyy-MM-dd for older dates, while a given pattern such as
        // dd/MM replaces it.
        assertEquals("2020-01-15", DateUtils.formatRelativeTime(old, null));
        assertEquals("15/01", DateUtils.formatRelativeTime(old, "dd/MM"));
    }

    @Test
    public void countsYesterdaysFirstMinuteAsYesterday() {
        // Midnight starting a day belongs to that day: one day back is still yesterday, and two
        // days back gets the day-before-yesterday label.
        assertEquals("昨天 00:00", DateUtils.formatRelativeTime(at(-1, 0, 0), null));
        assertEquals("前天 00:00", DateUtils.formatRelativeTime(at(-2, 0, 0), null));
    }
}
