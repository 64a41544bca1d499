package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * Web page addresses the SDK opens.
 */
public class WebViewConfig {
    @Expose
    private String bindUrl;

    public String getBindUrl() {
        return bindUrl;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }
}
