/*
 * Read-only after parsing: every field has a getter and none has a setter. The switches and
 * realNameType are ints rather than booleans, so callers compare them with values. Each of them
 * reads 0, and every string reads null, when the reply leaves it out.
 */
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
    /**
     * A second QQ app id, separate from qqAppId; this class does not choose between them.
     */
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
    /**
     * Kept as one raw string; nothing here parses it.
     */
    @Expose
    private String extraConfig;

    public int getKefuSwitch() {
        return kefuSwitch;
    }

    public int getCommunitySwitch() {
        return communitySwitch;
    }

    public int getDebugSwitch() {
        return debugSwitch;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public String getBackupQqAppId() {
        return backupQqAppId;
    }

    public String getSinaAppKey() {
        return sinaAppKey;
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    public int getRealNameType() {
        return realNameType;
    }

    public String getRealNameContent() {
        return realNameContent;
    }

    public String getExtraConfig() {
        return extraConfig;
    }
}
