/*
 * A new result has code 0, which counts as failed, until setCode or parsing fills it.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * Result of a login step: 1 success, 4 needs phone verification, other failed.
 */
public class LoginResult {
    @Expose
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
