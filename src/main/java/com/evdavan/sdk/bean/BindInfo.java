package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * Which third-party accounts are bound to an account.
 */
public class BindInfo {
    @Expose
    private boolean weiboBound;
    @Expose
    private boolean qqBound;
    @Expose
    private boolean wechatBound;
    @Expose
    private boolean taptapBound;

    public boolean isWeiboBound() {
        return weiboBound;
    }

    public void setWeiboBound(boolean weiboBound) {
        this.weiboBound = weiboBound;
    }

    public boolean isQqBound() {
        return qqBound;
    }

    public void setQqBound(boolean qqBound) {
        this.qqBound = qqBound;
    }

    public boolean isWechatBound() {
        return wechatBound;
    }

    public void setWechatBound(boolean wechatBound) {
        this.wechatBound = wechatBound;
    }

    public boolean isTaptapBound() {
        return taptapBound;
    }

    public void setTaptapBound(boolean taptapBound) {
        this.taptapBound = taptapBound;
    }
}
