/*
 * A read-only view of an account's id, nickname and avatar; with no setters, fields keep their
 * defaults (0 or null) unless the parsed reply supplies them.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * An account's details as the open API gives them.
 */
public class AccountDetails {
    @Expose
    private long userId;
    @Expose
    private String nick;
    @Expose
    private String avatar;

    public long getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }
}
