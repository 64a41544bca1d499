/*
 * Process-wide switch held by one instance created when the class loads; it is false until
 * setEnabled(true) is called.
 */
package com.evdavan.sdk.floatwindow;

/**
 * 客服开关，来自 SDK 配置
 */
public final class KefuInfo {

    private static final KefuInfo instance = new KefuInfo();

    private boolean enabled;

    private KefuInfo() {
    }

    public static KefuInfo getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
