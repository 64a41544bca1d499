package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * A device an account is logged in on.
 */
public class OnlineDevice {
    @Expose
    private String deviceId;
    @Expose
    private String deviceName;
    @Expose
    private String deviceModel;
    @Expose
    private long loginTime;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
