/*
 * Opens the e-mail find-password screen in its own login host, carrying whether the game started
 * the login.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;

/**
 * Host of the register and find-password screens.
 */
public class ActivityRegister extends ActivityStartAccount {

    /**
     * Opens the find-password screen (EmailFindPwdFragment) in a login host.
     */
    public static void launch(Context context, boolean normalLogin) {
        context.startActivity(createIntent(context, ActivityRegister.class, EmailFindPwdFragment.class, normalLogin));
    }
}
