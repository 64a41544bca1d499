package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * An account's real-name record.
 */
public class UserIdentification {
    @Expose
    private String realName;
    @Expose
    private String idNumber;
    @Expose
    private int status;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
