/*
 * Static getters for device and app identity. Most read Build fields, a system setting, the
 * package manager or the TelephonyManager directly. getWifiMac and isSetuidFile run a shell
 * command and read the first line of its output. getDeviceId builds a UUID from hashed Build
 * values when no usable telephony id exists. getUuid caches one random UUID per process and keeps
 * it in the private file "UUIDFILE" through the stream helpers in AndroidUtils.
 */
package com.alratec.flashlight.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

public class DeviceInfo {

    /**
     * @return:"4.2.2"
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return xx:xx:xx:xx:xx:xx
     */
    @Nullable
    public static String getWifiMac(Context mContext) {
        String mac = null;
        String str = "";
        InputStreamReader streamReader = null;
        LineNumberReader input = null;
        Process catProcess = null;
        try {
            // Reads the wlan0 interface address from sysfs. The first output line, trimmed, is the
            // result, and it stays null when there is no output or an IOException occurs.
            catProcess = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            streamReader = new InputStreamReader(catProcess.getInputStream(), "UTF-8");
            input = new LineNumberReader(streamReader);
            // The loop ends at the first line read: either it is non-null and breaks, or it is
            // null at end of output.
            while (str != null) {
                str = input.readLine();
                if (str != null) {
                    mac = str.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The reader chain is closed before the process is destroyed, and both happen on every
            // path.
            AndroidUtils.closeQuietly(input);
            AndroidUtils.closeQuietly(streamReader);
            if (catProcess != null) {
                catProcess.destroy();
            }
        }
        return mac;
    }


    private static boolean isSetuidFile(String filePath) {
        Process process = null;
        try {
            // The first line of `ls -l` starts with the permission string, such as "-rwsr-xr-x".
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String result = in.readLine();
            if (null != result && result.length() >= 4) {
                // Index 3 is the owner execute position, 's' in the example above. Both a setuid
                // 's' and a plain 'x' count as true.
                char flag = result.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != process) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * @return 获取手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * @return IMEI号，无法获取时返回根据设备信息生成的 UUID
     */
    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial;
        String deviceId = null;
        try {
            // Exceptions such as a missing phone-state permission are swallowed and leave deviceId
            // null.
            deviceId = tm.getDeviceId();
        } catch (Exception ignored) {
        }
        // null, the all-zero id, "0", "1" and both spellings of "unknown" are treated as having no
        // id.
        if ((deviceId == null || deviceId.equals("Unknown")) || deviceId.equals("000000000000000") || deviceId.equals("0") || deviceId.equals("1") || deviceId.equals("unknown")) {
            // "35" followed by seven digits, each the length mod 10 of one Build string: a BOARD
            // of length 12 contributes 2. Devices with equal string lengths get the same text.
            tmDevice = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
            try {
                // The serial's value, read through reflection, makes the second half.
                tmSerial = Build.class.getField("SERIAL").get(null).toString();
                // The two hashCodes become the UUID's high and low 64 bits, so the same device
                // values always give the same id.
                deviceId = new UUID(tmDevice.hashCode(), tmSerial.hashCode()).toString();
            } catch (Exception e) {
                // When the serial can't be read, a fixed literal's hash stands in for the low
                // half.
                deviceId = new UUID(tmDevice.hashCode(), "pokemon".hashCode()).toString();
            }
        }
        return deviceId;
    }

    /**
     * @return 手机的品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Process-wide cache, read and written only inside the synchronized getUuid.
     */
    @Nullable
    private static String deviceUuid;

    @NonNull
    public static synchronized String getUuid(@NonNull Context context) {
        if (deviceUuid == null) {
            // readUuidFile already creates the file when it is missing or empty.
            deviceUuid = readUuidFile(context);
            // Content of 20 characters or fewer is rewritten with a fresh UUID; a randomUUID
            // string has 36 characters.
            if (deviceUuid.length() <= 20) {
                deviceUuid = createUuidFile(context);
            }
        }
        return deviceUuid;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }


    public static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSubscriberId(@NonNull Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    public static boolean isRooted() {
        // Rooted means an su binary exists in either system directory and isSetuidFile accepts its
        // permission string.
        return (new File("/system/bin/su").exists() && isSetuidFile("/system/bin/su"))
                || (new File("/system/xbin/su").exists() && isSetuidFile("/system/xbin/su"));
    }

    public static String getCpuAbi(@NonNull Context context) {
        return Build.CPU_ABI;
    }

    public static int getVersionCode(@NonNull Context context) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            // versionCode stays 0 when the package name is not found.
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @NonNull
    private static String readUuidFile(@NonNull Context context) {
        String content = null;
        try {
            // readStream closes the input, and a read failure returns "", which then leads to a
            // new file below.
            content = AndroidUtils.readStream(context.openFileInput("UUIDFILE"));
        } catch (FileNotFoundException e) {
            // 文件不存在，下面新建
        }
        // Both a missing file (content stays null) and empty content create a new UUID.
        return TextUtils.isEmpty(content) ? createUuidFile(context) : content;
    }

    private static String createUuidFile(@NonNull Context context) {
        String uuid = UUID.randomUUID().toString();
        try {
            // writeString closes the output stream. A write failure is not reported back, so the
            // new UUID is returned but may not persist to the next process.
            AndroidUtils.writeString(uuid, context.openFileOutput("UUIDFILE", Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return uuid;
    }
}
