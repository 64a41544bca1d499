/*
 * All flags default to false. The no-argument setters can only turn a flag on, so clearing
 * weiboBound needs setWeiboBound(false).
 */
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

    public void setWeiboBound() {
        weiboBound = true;
    }

    /**
     * Set when the third-party bind page reported success.
     */
    public void setThirdPartyBound() {
        // Once set, it stays true for this object, because no method clears it.
        thirdPartyBound = true;
    }

    public boolean isThirdPartyBound() {
        return thirdPartyBound;
    }
}
