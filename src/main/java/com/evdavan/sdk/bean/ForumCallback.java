/*
 * Keeps the version as a string, exactly as sent, with no parsing or comparison; it is null until
 * set.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * Update info the server sends: the latest version.
 */
public class ForumCallback {
    @Expose
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
