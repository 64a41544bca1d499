/*
 * Starts the login host with a screen class and its arguments as extras. Every path goes through
 * ActivityStartAccount.createIntent, which sets the "is_normal_login" flag.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.ActivityContainer;

/**
 * Host of the login screens. The screen gets the extras as arguments: "platform" (the login type
 * or the stored account's platform) and "account" (the stored account's phone or user name).
 */
public class ActivityLogin extends ActivityStartAccount {

    /**
     * Always starts as a normal login.
     */
    public static void launchWithPlatform(Context context, Class<? extends Fragment> cls, short platform) {
        Intent intent = createIntent(context, ActivityLogin.class, cls, true);
        // The short is widened, so "platform" is stored as an int, the same type the other launch
        // methods store.
        intent.putExtra("platform", (int) platform);
        context.startActivity(intent);
    }

    public static void launchWithAccount(Context context, Class<? extends Fragment> cls, int platform, String account,
                                         boolean normalLogin) {
        Intent intent = createIntent(context, ActivityLogin.class, cls, normalLogin);
        intent.putExtra("platform", platform);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    public static void launch(Context context, Class<? extends Fragment> cls, int platform, boolean normalLogin) {
        // Passes a null account, so the "account" extra is present but holds null.
        launchWithAccount(context, cls, platform, null, normalLogin);
    }

    public static void launchWebPage(Context context, String url) {
        // Opens a web page through the container's web intent, not in a login host.
        context.startActivity(ActivityContainer.getWebIntent(context, url));
    }
}
