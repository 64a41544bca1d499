/*
 * Holds the listener interface for the results of LiteWxHandler's logins.
 */
package com.evdavan.sdk.ui.login.lite;

import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.ErrorInfo;

/**
 * Answers of the logins LiteWxHandler runs.
 */
public final class LiteLoginCallbacks {

    /**
     * The class only groups the interface and is never instantiated.
     */
    private LiteLoginCallbacks() {
    }

    public interface LoginListener {
        /**
         * The account is logged in and is the current account.
         */
        void onSuccess();

        /**
         * The server's refusal (its code and message), or code -1 with no network.
         */
        void onFailure(ApiResponse2<ErrorInfo> response);
    }
}
