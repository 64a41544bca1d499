package com.evdavan.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts the screen named in its intent as its first screen; the intent's extras become the
 * screen's arguments.
 */
public class ActivityContainer extends BaseAccountFragment {

    protected static final String EXTRA_FRAGMENT_CLASS = "extra_fragment_class";

    public static Intent createIntent(Context context, Class<? extends Fragment> cls) {
        Intent intent = new Intent(context, ActivityContainer.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, cls.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the fragment manager puts the screens back by itself.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS),
                    getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, fragment).commit();
        }
    }
}
