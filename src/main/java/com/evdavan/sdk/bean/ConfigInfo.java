package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * The SDK config the server sends at init: switches, third-party app ids, real-name setting.
 */
public class ConfigInfo {
    @Expose
    private int kefuSwitch;
    @Expose
    private int communitySwitch;
    @Expose
    private int debugSwitch;
    @Expose
    private String qqAppId;
    @Expose
    private String backupQqAppId;
    @Expose
    private String sinaAppKey;
    @Expose
    private String weixinAppId;
    @Expose
    private int realNameType;
    @Expose
    private String realNameContent;
    @Expose
    private String extraConfig;

    public int getKefuSwitch() {
        return kefuSwitch;
    }

    public void setKefuSwitch(int kefuSwitch) {
        this.kefuSwitch = kefuSwitch;
    }

    public int getCommunitySwitch() {
        return communitySwitch;
    }

    public void setCommunitySwitch(int communitySwitch) {
        this.communitySwitch = communitySwitch;
    }

    public int getDebugSwitch() {
        return debugSwitch;
    }

    public void setDebugSwitch(int debugSwitch) {
        this.debugSwitch = debugSwitch;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getBackupQqAppId() {
        return backupQqAppId;
    }

    public void setBackupQqAppId(String backupQqAppId) {
        this.backupQqAppId = backupQqAppId;
    }

    public String getSinaAppKey() {
        return sinaAppKey;
    }

    public void setSinaAppKey(String sinaAppKey) {
        this.sinaAppKey = sinaAppKey;
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    public void setWeixinAppId(String weixinAppId) {
        this.weixinAppId = weixinAppId;
    }

    public int getRealNameType() {
        return realNameType;
    }

    public void setRealNameType(int realNameType) {
        this.realNameType = realNameType;
    }

    public String getRealNameContent() {
        return realNameContent;
    }

    public void setRealNameContent(String realNameContent) {
        this.realNameContent = realNameContent;
    }

    public String getExtraConfig() {
        return extraConfig;
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }
}
