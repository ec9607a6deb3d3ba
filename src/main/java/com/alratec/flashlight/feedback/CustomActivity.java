/*
 * Feedback chat screen whose list mirrors a conversation object taken from an agent in
 * onPreInitialize. Sending appends the typed text to the conversation, redraws the adapter and
 * asks for a sync. Syncs also come from pull-to-refresh and from a Timer whose task posts message
 * 1 to RefreshHandler, which calls syncReplies on the thread that created the activity. The
 * callbacks a and b redraw only when the conversation has grown past lastCount. Half-typed text
 * survives recreation through the saved instance state.
 */
package com.alratec.flashlight.feedback;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alratec.flashlight.R;
import com.alratec.flashlight.RootActivity;
import com.alratec.flashlight.utils.AndroidUtils;
import com.umeng.fb.a_2;
import com.umeng.fb.d.m;
import com.umeng.fb.d_2;

import java.util.List;
import java.util.Timer;

/**
 * 自定义的用户反馈Activity. 在onResume中使用Timer以及TimerTask开始定时刷新数据，
 * 在onPause和onDestroy中停止刷新。
 */
public class CustomActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener, android.view.View.OnClickListener,
        d_2 {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private EditText inputEdit;
    private Button sendButton;
    private FeedbackAdapter adapter;

    private a_2 agent;
    private com.umeng.fb.d.a conversation;
    private ActionBar actionBar;
    private Timer refreshTimer;
    /**
     * Size of the conversation at the last callback redraw. It starts at 0, so the first callback
     * that finds any items redraws.
     */
    private int lastCount = 0;
    /**
     * Created with the activity, so it runs on the main looper. The timer task runs on the Timer's
     * own thread and reaches syncReplies only through this handler.
     */
    RefreshHandler handler = new RefreshHandler(this);
    /**
     * Period in milliseconds between timer-driven syncs; the first sync is scheduled with no
     * delay.
     */
    private int refreshInterval = 10000;

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title);
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimary));
        actionBar.setBackgroundDrawable(colorDrawable);
    }

    /**
     * Cancels any running timer first, so repeated onResume calls do not leave two timers syncing
     * side by side.
     */
    private void startRefresh() {
        stopRefresh();
        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTimerTask(this), 0, refreshInterval);
    }

    private void stopRefresh() {
        if (refreshTimer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped and startRefresh
            // builds a new one.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void scrollToBottom() {
        // Skips the scroll on an empty list; otherwise it scrolls to getCount(), one past the last
        // index.
        if (adapter.getCount() > 0)
            listView.smoothScrollToPosition(adapter.getCount());
    }

    /**
     * Every sync passes through here: the send button, pull-to-refresh and the timer's handler. It
     * hands this activity to the conversation's a method.
     */
    final void syncReplies() {
        conversation.a(this);
    }

    @Override
    protected void onPreInitialize() {
        super.onPreInitialize();
        // onInitialize passes conversation straight to the adapter, so conversation must be set
        // before onInitialize runs.
        agent = new a_2(this);
        agent.d();
        agent.e();
        conversation = agent.b();
    }

    @Override
    public void a(List<m> list) {
        // The list argument is not read; the size comes from the conversation. Example: with
        // lastCount 3 and 3 items nothing happens; with 4 items the list reloads, scrolls and
        // lastCount becomes 4.
        if (conversation.a().size() > lastCount) {
            adapter.updateItems(conversation);
            scrollToBottom();
            lastCount = conversation.a().size();
        }
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_swipe_refresh);
        listView = (ListView) findViewById(R.id.fb_chat_list);
        inputEdit = (EditText) findViewById(R.id.feedback_send_content);
        sendButton = (Button) findViewById(R.id.feedback_button_send);
        AndroidUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        setupActionBar();
        sendButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        adapter = new FeedbackAdapter(this);
        listView.setAdapter(adapter);
        // Fills the list at once but leaves lastCount at 0, so the first callback still redraws if
        // there is at least one item.
        adapter.updateItems(conversation);
    }

    @Override
    public void b(List<m> list) {
        // Stops the pull-to-refresh spinner on every result, even when nothing new arrived.
        refreshLayout.setRefreshing(false);
        if (conversation.a().size() > lastCount) {
            adapter.updateItems(conversation);
            scrollToBottom();
            lastCount = conversation.a().size();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_button_send:
                // The text is read before the field is cleared. Empty input is cleared and then
                // dropped without touching the conversation.
                String value = inputEdit.getText().toString();
                // 清空EditText的内容
                inputEdit.getEditableText().clear();

                if (!TextUtils.isEmpty(value)) {
                	conversation.a(value);
                    // lastCount is not updated here, so the grown conversation still counts as new
                    // in the next callback.
                    adapter.updateItems(conversation);
                    scrollToBottom();
                    syncReplies();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_fb_activity_conversation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Only the home arrow is handled here, and it closes the screen; other items go to
                // the superclass.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    public void onRefresh() {
        syncReplies();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Puts back the unsent text that onSaveInstanceState stored under the same key.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_FEEDBACK_CONTENT"))
            inputEdit.setText(savedInstanceState.getString("KEY_FEEDBACK_CONTENT"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRefresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_FEEDBACK_CONTENT", inputEdit.getText().toString());
    }
}
