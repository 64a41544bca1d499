/*
 * The code is kept as text, not as a number; only it has a setter, so id and name stay as parsed.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * A country dialling code: id, code (such as 86) and name.
 */
public class CountryCode {
    @Expose
    private String id;
    @Expose
    private String code;
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }
}
