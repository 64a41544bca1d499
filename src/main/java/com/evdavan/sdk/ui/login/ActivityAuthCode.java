/*
 * Login host for the code screens. Its start method adds the caller's arguments to the usual login
 * intent.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Host of the verification-code and captcha screens.
 */
public class ActivityAuthCode extends ActivityStartAccount {

    /**
     * Opens the code screen with the arguments, during a login the game started or not.
     */
    public static void start(Activity activity, Class<? extends Fragment> cls, Bundle args, boolean normalLogin) {
        // putExtras copies every key of args into the intent, and a key that matches one already
        // set replaces it.
        activity.startActivity(createIntent(activity, ActivityAuthCode.class, cls, normalLogin).putExtras(args));
    }
}
