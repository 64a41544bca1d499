/*
 * Holds the phone number and whether it is registered; registered is false when the reply leaves
 * it out.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * The reply data of ApiClient.queryCellphone.
 */
public class CellphoneInfo {
    @Expose
    private String cellphone;
    @Expose
    private boolean registered;

    /**
     * Whether an account has this phone.
     */
    public boolean isExist() {
        return registered;
    }
}
