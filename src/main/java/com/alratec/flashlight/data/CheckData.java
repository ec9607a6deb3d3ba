/*
 * Holds a device check report as public fields: a top-level record with uid, version and channel,
 * plus three nested value objects for device identity, device status flags and the previous check.
 * The only constructor copies every field from a CheckDataBuilder. When that builder is reached
 * through build(), all three nested objects are non-null. Each type here implements JsonInterface.
 */
package com.alratec.flashlight.data;

import com.alratec.flashlight.utils.JsonInterface;

public class CheckData implements JsonInterface {
    public String uid;
    public int version;
    public String channel;
    public DeviceInfoBean deviceInfo;
    public DeviceStatusBean deviceStatus;
    public LastcheckBean lastcheck;

    /**
     * Copies references only, so the nested beans are the same objects the builder holds; later
     * changes to them show through here.
     */
    public CheckData(CheckDataBuilder builder) {
        this.uid = builder.uid;
        this.version = builder.version;
        this.channel = builder.channel;
        deviceInfo = builder.deviceInfo;
        deviceStatus = builder.deviceStatus;
        lastcheck = builder.lastCheck;
    }

    /**
     * Device identity values, all held as strings, including the OS version code.
     */
    public static class DeviceInfoBean implements JsonInterface {
        public String device_id;
        public String mac;
        public String os_version_code;
        public String brand;
        public String model;
        public String os_version_name;
        public String android_id;
        public String abi;
        public String imsi;

        public DeviceInfoBean(
                String device_id,
                String mac,
                String os_version_code,
                String brand,
                String model,
                String os_version_name,
                String android_id,
                String abi,
                String imsi) {
            this.device_id = device_id;
            this.mac = mac;
            this.os_version_code = os_version_code;
            this.brand = brand;
            this.model = model;
            this.os_version_name = os_version_name;
            this.android_id = android_id;
            this.abi = abi;
            this.imsi = imsi;

        }
    }

    /**
     * Two flags passed in by the caller; nothing in this class computes them.
     */
    public static class DeviceStatusBean implements JsonInterface {
        public boolean isRoot;
        public boolean isXposed;

        public DeviceStatusBean(boolean isRoot, boolean isXposed) {
            this.isRoot = isRoot;
            this.isXposed = isXposed;
        }
    }

    /**
     * Describes the previous check; its version is separate from the report's own version field.
     */
    public static class LastcheckBean implements JsonInterface {
        public String time;
        public int version;
        public String status;

        public LastcheckBean(String time, int version, String status) {
            this.time = time;
            this.version = version;
            this.status = status;
        }
    }
}
