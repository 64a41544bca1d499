/*
 * Holds the three identifiers the game passes in, as two ints and a string; an unset id reads 0
 * and an unset key reads null, with no checks on either.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * The game's app id, app key and channel id, as the game gives them at init.
 */
public class AppInfo {
    @Expose
    private int appId;
    @Expose
    private String appKey;
    @Expose
    private int channelId;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
