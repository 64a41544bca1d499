/*
 * Both values are final and set once in the constructor; with no getters, they leave the object
 * only through its fields, as in serialisation.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * What the captcha page asks the SDK for: the captcha's id and token from the login answer.
 */
public class CaptchaConfig {
    @Expose
    private final String captchaId;
    @Expose
    private final String captchaToken;

    public CaptchaConfig(String captchaId, String captchaToken) {
        this.captchaId = captchaId;
        this.captchaToken = captchaToken;
    }
}
