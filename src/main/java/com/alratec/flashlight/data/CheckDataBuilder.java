/*
 * Collects the parts of a CheckData. uid, version and channel are fixed in the constructor, and
 * the three nested objects are set through chainable setters that each return this builder.
 * build() refuses to create a CheckData until all three are non-null.
 */
package com.alratec.flashlight.data;

import com.alratec.flashlight.data.CheckData.DeviceInfoBean;
import com.alratec.flashlight.data.CheckData.DeviceStatusBean;
import com.alratec.flashlight.data.CheckData.LastcheckBean;

public class CheckDataBuilder {
    public String uid;
    public int version;
    public String channel;
    public DeviceInfoBean deviceInfo;
    public DeviceStatusBean deviceStatus;
    public LastcheckBean lastCheck;

    public CheckDataBuilder(String uid, int version, String channel) {
        this.uid = uid;
        this.version = version;
        this.channel = channel;
    }

    /**
     * Throws a RuntimeException if any nested object is still null. The builder can be reused:
     * each call makes a new CheckData from its current fields.
     */
    public CheckData build() {
        if (deviceInfo == null || deviceStatus == null || lastCheck == null) {
            throw new RuntimeException("must setDeviceInfo , setDeviceStatus and setLastcheck");
        }
        return new CheckData(this);
    }

    public CheckDataBuilder setDeviceInfo(DeviceInfoBean deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public CheckDataBuilder setDeviceStatus(DeviceStatusBean deviceStatus) {
        this.deviceStatus = deviceStatus;
        return this;
    }

    public CheckDataBuilder setLastCheck(LastcheckBean lastCheck) {
        this.lastCheck = lastCheck;
        return this;
    }
}
