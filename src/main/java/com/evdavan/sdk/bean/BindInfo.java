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
    @Expose
    private boolean thirdPartyBound;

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

    public void setWeiboBound() {
        weiboBound = true;
    }

    /**
     * Set when the third-party bind page reported success.
     */
    public void setThirdPartyBound() {
        thirdPartyBound = true;
    }

    public boolean isThirdPartyBound() {
        return thirdPartyBound;
    }
}
