package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

/**
 * Host of the register and find-password screens.
 */
public class ActivityRegister extends ActivityStartAccount {

    /**
     * Opens the find-password screen (EmailFindPwdFragment) in a login host.
     */
    public static void launch(Context context, boolean normalLogin) {
        Intent intent = new Intent(context, ActivityRegister.class)
                .putExtra(EXTRA_FRAGMENT_CLASS, "com.evdavan.sdk.ui.login.EmailFindPwdFragment")
                .putExtra(EXTRA_NORMAL_LOGIN, normalLogin);
        context.startActivity(intent);
    }
}
