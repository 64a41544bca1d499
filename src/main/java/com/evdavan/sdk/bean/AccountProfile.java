/*
 * Three plain strings with getters and setters and no checks; an unset field stays null, and
 * setting one never touches the others. sex is kept as text, not a fixed set of values.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * The editable part of an account: nickname, sex and the profile text.
 */
public class AccountProfile {
    @Expose
    private String nick;
    @Expose
    private String sex;
    @Expose
    private String profile;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
