package com.evdavan.sdk.bean;

/**
 * The account a login step is working on before it becomes the current account.
 */
public class AccountTemp {
    private long userId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
