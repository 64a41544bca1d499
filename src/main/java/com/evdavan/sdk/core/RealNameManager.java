/*
 * Eager singleton holding at most one RealNameListener. setListener replaces any earlier one, and
 * getListener returns null until one is set, so callers check before notifying.
 */
package com.evdavan.sdk.core;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;

/**
 * Holds who hears the end of the real-name screen (RealNameTipsFragment).
 */
public final class RealNameManager {

    public interface RealNameListener {
        /**
         * The submission was accepted; account is the server's answer, with its identification.
         */
        void onRealNameSuccess(Account account);

        /**
         * The server refused the submission.
         */
        void onRealNameFailed(ApiResponse2<Account> response);
    }

    private static final RealNameManager instance = new RealNameManager();

    private RealNameListener listener;

    private RealNameManager() {
    }

    public static RealNameManager getInstance() {
        return instance;
    }

    public RealNameListener getListener() {
        return listener;
    }

    /**
     * Passing null clears the listener.
     */
    public void setListener(RealNameListener listener) {
        this.listener = listener;
    }
}
