package com.evdavan.sdk.fastlogin;

import com.evdavan.sdk.bean.AccountTemp;

/**
 * The account a quick login is working on, before it becomes the current account.
 */
public final class FastLoginManager {

    private static final FastLoginManager instance = new FastLoginManager();

    private AccountTemp tempAccount;

    private FastLoginManager() {
    }

    public static FastLoginManager getInstance() {
        return instance;
    }

    public AccountTemp getTempAccount() {
        return tempAccount;
    }
}
