/*
 * Builds intents that name a fragment class and open this activity. On a fresh start, onCreate
 * creates that fragment by name with all of the intent's extras as its arguments. It adds the
 * fragment as the bottom screen without a back-stack entry, so goBack from it finishes the
 * activity. isInLoginFlow is always false here.
 */
package com.evdavan.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.social.ThemeDetailFragment;

/**
 * Hosts the screen named in its intent as its first screen; the intent's extras become the
 * screen's arguments.
 */
public class ActivityContainer extends BaseAccountActivity implements LoginManager.LoginFlowHost {

    protected static final String EXTRA_FRAGMENT_CLASS = "extra_fragment_class";

    public static Intent createIntent(Context context, Class<? extends Fragment> cls) {
        Intent intent = new Intent(context, ActivityContainer.class);
        // Only the class name travels in the intent; onCreate instantiates it by that name.
        intent.putExtra(EXTRA_FRAGMENT_CLASS, cls.getName());
        return intent;
    }

    /**
     * The SDK's web page (GameSupportWebviewFragment) showing url.
     */
    public static Intent getWebIntent(Context context, String url) {
        return new Intent(context, ActivityContainer.class)
                .putExtra(EXTRA_FRAGMENT_CLASS, "com.evdavan.sdk.ui.game.GameSupportWebviewFragment")
                .putExtra("extra_url_to_load", url);
    }

    /**
     * The screen cls showing the theme (argument "theme"); a null cls stands for the theme's detail
     * screen.
     */
    public static Intent createThemeIntent(Context context, Class<? extends Fragment> cls, Theme theme) {
        // The theme sits among the extras, so the screen receives it as argument "theme" together
        // with the class-name extra.
        return createIntent(context, cls != null ? cls : ThemeDetailFragment.class).putExtra("theme", theme);
    }

    /**
     * Outside the login hosts the screens are not steps of a login.
     */
    @Override
    public boolean isInLoginFlow() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the fragment manager puts the screens back by itself.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS),
                    getIntent().getExtras());
            // There is no addToBackStack, so the back-stack count stays 0 and goBack on this
            // screen finishes the activity.
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commit();
        }
    }
}
