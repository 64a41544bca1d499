/*
 * Describes one logged-in device with three strings and a login time, and can be written to and
 * read from a Parcel. Only the name and model can be changed after parsing; the id and login time
 * stay as received.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A device an account is logged in on.
 */
public class OnlineDevice implements Parcelable {
    @Expose
    private String deviceId;
    @Expose
    private String deviceName;
    @Expose
    private String deviceModel;
    /**
     * A long, written with writeLong and read with readLong, so the full value survives
     * parcelling.
     */
    @Expose
    private long loginTime;

    public String getDeviceId() {
        return deviceId;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, model, loginTime must match createFromParcel's read order;
        // reordering either side mixes up the strings and misreads the long.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceModel);
        dest.writeLong(loginTime);
    }

    public static final Creator<OnlineDevice> CREATOR = new Creator<OnlineDevice>() {
        @Override
        public OnlineDevice createFromParcel(Parcel source) {
            OnlineDevice device = new OnlineDevice();
            device.deviceId = source.readString();
            device.deviceName = source.readString();
            device.deviceModel = source.readString();
            device.loginTime = source.readLong();
            return device;
        }

        @Override
        public OnlineDevice[] newArray(int size) {
            return new OnlineDevice[size];
        }
    };
}
