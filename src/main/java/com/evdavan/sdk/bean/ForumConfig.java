/*
 * enabled defaults to false and jsUrl to null, so a reply without them reads as off; only enabled
 * can be changed afterwards.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * Community script config: whether it is on and where its script is.
 */
public class ForumConfig {
    @Expose
    private boolean enabled;
    @Expose
    private String jsUrl;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getJsUrl() {
        return jsUrl;
    }
}
