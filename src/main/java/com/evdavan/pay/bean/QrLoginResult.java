/*
 * Gson model of the QR login state reply. Only the @Expose fields are read, and the getters return
 * them as parsed.
 */
package com.evdavan.pay.bean;

import com.google.gson.annotations.Expose;

/**
 * The reply data of ApiClient.getQrLoginState: what became of a login QR code ("created",
 * "confirmed", "expired", "cancelled"), and for a confirmed code the account that confirmed it, the
 * app it confirmed from, and the name and one-time password that log that account in.
 */
public class QrLoginResult {
    @Expose
    private String state;
    /**
     * Stays 0 when the reply leaves it out.
     */
    @Expose
    private int userId;
    @Expose
    private int appId;
    @Expose
    private String account;
    @Expose
    private String password;

    public String getState() {
        return state;
    }

    public int getUserId() {
        return userId;
    }

    public int getAppId() {
        return appId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
