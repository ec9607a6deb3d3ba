/*
 * Base activity that runs a fixed setup sequence whenever its content view is set, and reports
 * resumes and stops to MobclickAgent. Each setContentView overload calls the superclass first, so
 * the views exist, and then runs the four hooks. Subclasses override the hooks and must call
 * super.
 */
package com.alratec.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

public class RootActivity extends AppCompatActivity {

    /**
     * True only while runInitSequence runs its hooks; MainActivity exposes it through
     * isInitSequenceRunning.
     */
    boolean initSequenceRunning;

    @CallSuper
    protected void onPreInitialize() {
    }

    @CallSuper
    protected void onInitialize() {
    }

    @CallSuper
    protected void onSetupListeners() {
    }

    @CallSuper
    protected void onPostInitialize() {
    }


    /**
     * The order is pre, initialize, post and then setup listeners, so onPostInitialize runs before
     * any listeners set in onSetupListeners.
     */
    private void runInitSequence() {
        initSequenceRunning = true;
        // #1
        onPreInitialize();

        // #2
        onInitialize();

        // #3
        onPostInitialize();

        // #4
        onSetupListeners();
        initSequenceRunning = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //统计界面
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @CallSuper
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pause is reported in onStop rather than onPause, pairing with the onResume report
        // above.
        MobclickAgent.onPause(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        runInitSequence();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        runInitSequence();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        runInitSequence();
    }
}
