/*
 * Real-name record parsed by Gson. There are no setters, so each field holds what the server sent,
 * or 0, false or null where the reply leaves it out.
 */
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
    /**
     * Whether the record still waits for a manual check.
     */
    @Expose
    private boolean needCheck;
    /**
     * The contact (phone or e-mail) given with the record.
     */
    @Expose
    private String contactInfo;
    /**
     * What the SDK shows after a real-name submission: 1 the review-failed alert, 2 the
     * under-review alert before going on, anything else nothing.
     */
    @Expose
    private int button;

    public String getRealName() {
        return realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public int getStatus() {
        return status;
    }

    public int getButton() {
        return button;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    public String getContactInfo() {
        return contactInfo;
    }
}
