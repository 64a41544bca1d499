/*
 * Builds the intents for every login host. It redirects the container intent of a screen class to
 * the chosen host activity, adding the normal-login flag. Each host registers itself in
 * ActivityStack from onCreate to onDestroy, so ActivityStack.finishAll can close all the login
 * screens at once. Through LoginManager.LoginCallback the host reports that it is in the login
 * flow, not in mini style, and whether the game started the login.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.ActivityStack;

/**
 * Host of the login start screens (account choice, QR code login), and base of the other login
 * hosts. The extra "is_normal_login" tells whether the game started the login (true when absent).
 */
public class ActivityStartAccount extends ActivityContainer implements LoginManager.LoginCallback {

    static final String EXTRA_NORMAL_LOGIN = "is_normal_login";

    public static void launch(Context context, Class<? extends Fragment> cls) {
        context.startActivity(createIntent(context, ActivityStartAccount.class, cls, true));
    }

    /**
     * An intent that opens the screen in the given login host.
     */
    public static Intent createIntent(Context context, Class<? extends Activity> host, Class<? extends Fragment> cls,
                               boolean normalLogin) {
        // The container intent is built for the screen class first. Its component is then replaced
        // by the host activity, and its extras stay.
        Intent intent = ActivityContainer.createIntent(context, cls);
        intent.setClass(context, host);
        intent.putExtra(EXTRA_NORMAL_LOGIN, normalLogin);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, for example when the application context is passed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate. It is removed in onDestroy, so the stack never keeps a
        // destroyed host.
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    /**
     * Back on a login page: the page below shows again; the first page closes the activity.
     */
    public void handleBack() {
        goBack(null);
    }

    @Override
    public boolean isNormalLogin() {
        // An intent without the extra counts as a normal login.
        return getIntent().getBooleanExtra(EXTRA_NORMAL_LOGIN, true);
    }

    @Override
    public boolean isMiniStyle() {
        return false;
    }

    @Override
    public boolean isInLoginFlow() {
        return true;
    }
}
