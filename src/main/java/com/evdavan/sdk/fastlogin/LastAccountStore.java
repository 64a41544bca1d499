/*
 * Gives the quick-login code the most recent account from AccountDatabase, through one singleton
 * created when the class loads that keeps no state of its own.
 */
package com.evdavan.sdk.fastlogin;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDatabase;

/**
 * The account used last on this device, which the stored-accounts screen shows first.
 */
public final class LastAccountStore {

    private static final LastAccountStore instance = new LastAccountStore();

    private LastAccountStore() {
    }

    public static LastAccountStore getInstance() {
        return instance;
    }

    /**
     * The account saved last (a login saves its account), or null when none is stored.
     */
    public Account getLastAccount(Context context) {
        // Nothing is cached here; each call asks AccountDatabase again.
        return AccountDatabase.getInstance(context).getLastAccount();
    }
}
