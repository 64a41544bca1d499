/*
 * Has no setters and no constructor arguments, so every field keeps its default (0 or null) until
 * the page's reply is parsed into it; a fresh object's code is 0, the passed value.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * The captcha page's verify result: code 0 passed, and the validate value the login sends on.
 */
public class CaptchaResult {
    @Expose
    private int code;
    @Expose
    private String message;
    @Expose
    private String validate;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getValidate() {
        return validate;
    }
}
