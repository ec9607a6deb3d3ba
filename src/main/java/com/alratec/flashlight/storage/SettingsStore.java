/*
 * Typed access to the app's settings and update-check state, each under its own key in the
 * flashlight preferences file via PrefsHelper. Constructing an instance initializes PrefsHelper,
 * so one must exist before any read or write. buildCheckData gathers device details plus the saved
 * check time, version and status into the CheckData for an update request, and getUid generates
 * and saves an id the first time it finds none.
 */
package com.alratec.flashlight.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alratec.flashlight.FlashLightApplication;
import com.alratec.flashlight.data.CheckData;
import com.alratec.flashlight.data.CheckData.DeviceInfoBean;
import com.alratec.flashlight.data.CheckData.DeviceStatusBean;
import com.alratec.flashlight.data.CheckData.LastcheckBean;
import com.alratec.flashlight.data.CheckDataBuilder;
import com.alratec.flashlight.utils.DeviceInfo;

public class SettingsStore {

    private Context appContext;

    /**
     * Any construction readies PrefsHelper; if it was already initialized under another name, that
     * earlier file stays in use.
     */
    public SettingsStore(Context context) {
        PrefsHelper.getInstance().init(context, "flashlight");
        appContext = context.getApplicationContext();
    }


    /**
     * True only when the package manager finds the named package; a NameNotFoundException leaves
     * packageInfo null, so false is returned after printing the trace.
     */
    public static boolean isXposedInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("de.robv.android.xposed.installer", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (packageInfo != null);
    }

    /**
     * Reads each value anew on every call; getUid may also save a newly generated id.
     */
    public CheckData buildCheckData(@NonNull Context context) {
        final String androidId = DeviceInfo.getAndroidId(context);
        final String cpuAbi = DeviceInfo.getCpuAbi(context);
        final String deviceId = DeviceInfo.getDeviceId(context);
        final String model = DeviceInfo.getModel();
        final String imsi = DeviceInfo.getSubscriberId(context);
        final String osVersion = DeviceInfo.getOsVersion();
        final String brand = DeviceInfo.getBrand();
        final int sdkInt = DeviceInfo.getSdkInt();
        final String wifiMac = DeviceInfo.getWifiMac(context);
        final int versionCode = DeviceInfo.getVersionCode(context);
        int lastVersion = FlashLightApplication.preferences.getLastVersion();
        // getLastVersion returns 0 while nothing is stored, so the request then reports the
        // installed version code, e.g. 0 becomes 10 for installed version 10.
        if (lastVersion < 1) {
            lastVersion = versionCode;
        }
        final boolean isRooted = DeviceInfo.isRooted();
        final boolean isXposedInstalled = isXposedInstalled(context);
        final String channel = FlashLightApplication.preferences.getChannel();
        final String uid = FlashLightApplication.preferences.getUid();

        // Sent as text; it is 0 while no check time is stored, and the status is none until one is
        // saved.
        final String lastCheckTime = String.valueOf(FlashLightApplication.preferences.getLastVersionCheckTime());
        final String status = FlashLightApplication.preferences.getLastVersionStatus();


        // CheckData is created from this builder after the setters below have filled it.
        CheckDataBuilder checkDataBuilder = new CheckDataBuilder(uid, versionCode, channel);
        checkDataBuilder.setDeviceInfo(new DeviceInfoBean(
                deviceId, wifiMac, sdkInt + "", brand, model, osVersion, androidId, cpuAbi, imsi))
                .setDeviceStatus(new DeviceStatusBean(isRooted, isXposedInstalled))
                .setLastCheck(new LastcheckBean(lastCheckTime, lastVersion, status))
                .build();
        return new CheckData(checkDataBuilder);
    }


    public Boolean hasChannel() {
        // False until setHasChannel stores a value.
        return PrefsHelper.getInstance().getBoolean("has_channel", false);
    }

    public void setLastVersion(int lastVersion) {
        PrefsHelper.getInstance().putInt("last_version", lastVersion);
    }

    public void setLastVersionCheckTime(long lastVersionCheckTime) {
        PrefsHelper.getInstance().putLong("last_version_check_time", lastVersionCheckTime);
    }


    public void setHasChannel(Boolean hasChannel) {
        PrefsHelper.getInstance().putBoolean("has_channel", hasChannel);
    }

    public void setUid(String uid) {
        PrefsHelper.getInstance().putString("uid", uid);
    }

    /**
     * Stays stable after first use: an empty stored uid is replaced by a generated one, which is
     * saved so later calls read it back.
     */
    public String getUid() {
        String uid = PrefsHelper.getInstance().getString("uid", "");
        if (TextUtils.isEmpty(uid)) {
            uid = DeviceInfo.getUuid(FlashLightApplication.getInstance());
            FlashLightApplication.preferences.setUid(uid);
        }
        return uid;
    }

    public void setLastScreenColor(int lastColor) {
        PrefsHelper.getInstance().putInt("last_screen_color", lastColor);
    }

    public void setLastVersionStatus(String lastVersionStatus) {
        PrefsHelper.getInstance().putString("last_version_status", lastVersionStatus);
    }

    public long getLastVersionCheckTime() {
        return PrefsHelper.getInstance().getLong("last_version_check_time", 0);
    }

    public void setFlashInterval(int interval) {
        PrefsHelper.getInstance().putInt("flash_interval_value", interval);
    }

    public void setChannel(String channel) {
        PrefsHelper.getInstance().putString("channel", channel);
    }

    public String getLastVersionStatus() {
        return PrefsHelper.getInstance().getString("last_version_status", "none");
    }

    public void setScreenBrightness(int brightness) {
        // Getter and setter must use this exact upper-case key, unlike the lower-case keys
        // elsewhere.
        PrefsHelper.getInstance().putInt("SCREEN_BRIGHTNESS_VALUE", brightness);
    }

    public String getChannel() {
        // Empty until setChannel stores one; buildCheckData sends whatever is here.
        return PrefsHelper.getInstance().getString("channel", "");
    }

    public void setLastUseFunction(int function) {
        PrefsHelper.getInstance().putInt("last_use_function", function);
    }

    public int getLastVersion() {
        return PrefsHelper.getInstance().getInt("last_version", 0);
    }


    public int getLastScreenColor() {
        // White is returned until a screen color has been saved.
        return PrefsHelper.getInstance().getInt("last_screen_color", Color.WHITE);
    }

    public int getFlashInterval() {
        return PrefsHelper.getInstance().getInt("flash_interval_value", 0);
    }

    public int getScreenBrightness() {
        // -1 is returned until a brightness has been saved.
        return PrefsHelper.getInstance().getInt("SCREEN_BRIGHTNESS_VALUE", -1);
    }

    public int getLastUseFunction() {
        return PrefsHelper.getInstance().getInt("last_use_function", 0);
    }
}
