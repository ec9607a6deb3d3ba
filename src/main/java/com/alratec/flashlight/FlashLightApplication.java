/*
 * Sets up the process-wide SettingsStore, records the install channel once, then starts
 * MobclickAgent analytics with that channel. The order in onCreate matters: preferences must exist
 * before initChannel and before the analytics config reads the stored channel.
 */
package com.alratec.flashlight;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alratec.flashlight.storage.SettingsStore;
import com.alratec.flashlight.utils.ApkChannelReader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashLightApplication extends Application {

    public static SettingsStore preferences;

    static FlashLightApplication instance;

    public static FlashLightApplication getInstance() {
        return instance;
    }

    private void initChannel() {
        // The channel is only read on a launch where none is stored. optString yields an empty
        // string if the JSON lacks "channel".
        if (!preferences.hasChannel()) {
            String channel = ApkChannelReader.getChannel(getInstance(), "", "{\"channel\": \"default\"}");
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(channel);
                String jsonString = jsonObject.optString("channel");
                preferences.setChannel(jsonString);
                // The flag is set only after a successful parse, so a JSONException leaves it
                // unset and the next launch tries again.
                preferences.setHasChannel(true);
                Log.e("channel", channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
        }
        Context context = getApplicationContext();
        preferences = new SettingsStore(context);

        /**
         * 初始化渠道
         */
        initChannel();

        // 初始化友盟
        MobclickAgent.UMAnalyticsConfig analyticConfig = new MobclickAgent.UMAnalyticsConfig(context, "YOUR_UMENG_APP_KEY", preferences.getChannel());
        MobclickAgent.startWithConfigure(analyticConfig);
    }
}
