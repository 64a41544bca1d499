/*
 * switchFragment and switchFragmentForResult create screens, and showFragment pushes each one with
 * a back-stack entry. goBack and switchFragmentForResult pop entries and then call deliverResult,
 * which hands a bundle to the screen now on top if it is a BaseFragment. The top screen is always
 * whatever the fragment manager returns for CONTAINER_ID.
 */
package com.evdavan.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * The activity that hosts the SDK's screens. Screens are stacked in the activity's content view:
 * a new screen is added over the current one, which is hidden and kept as it was, and going back
 * removes the top screen and shows the one below again. Going back from the first screen closes
 * the activity.
 */
public class BaseAccountActivity extends FragmentActivity {

    /**
     * The container the screens are placed in.
     */
    protected static final int CONTAINER_ID = android.R.id.content;

    public void switchFragment(Class<? extends Fragment> cls, Bundle bundle) {
        showFragment(Fragment.instantiate(this, cls.getName(), bundle));
    }

    /**
     * Returns to the screen of class cls already open, closing the screens over it, and hands it
     * bundle as goBack does; only when none is open, as switchFragment, the new screen's target
     * being the current screen with the request code.
     */
    public void switchFragmentForResult(Class<? extends Fragment> cls, Bundle bundle, int requestCode) {
        FragmentManager manager = getSupportFragmentManager();
        for (Fragment open : manager.getFragments()) {
            if (cls.isInstance(open)) {
                // Pops one entry at a time until the found screen is on top or nothing is left to
                // pop. For example, with stack A, B, C and cls of A, it pops C, then B, and A is
                // current.
                while (getCurrentFragment() != open && manager.popBackStackImmediate()) {
                }
                // The bundle reaches the existing screen through onFragmentResult; its arguments
                // are not changed.
                deliverResult(bundle);
                return;
            }
        }
        Fragment fragment = Fragment.instantiate(this, cls.getName(), bundle);
        // The target is null when no screen is shown yet.
        fragment.setTargetFragment(getCurrentFragment(), requestCode);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getCurrentFragment();
        if (current != null) {
            // Hiding keeps the old screen's views and state, and popping the entry shows it again.
            transaction.hide(current);
        }
        // commit is asynchronous, so getCurrentFragment may still return the old screen until the
        // transaction runs.
        transaction.add(CONTAINER_ID, fragment).addToBackStack(null).commit();
    }

    /**
     * Closes the top screen; params, if not null, go to the screen shown again as its fragment
     * result. On the first screen it closes the activity.
     */
    public void goBack(Bundle params) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // The pop is immediate so that deliverResult finds the screen below, not the one just
        // removed.
        manager.popBackStackImmediate();
        deliverResult(params);
    }

    private void deliverResult(Bundle params) {
        Fragment previous = getCurrentFragment();
        if (params != null && previous instanceof BaseFragment) {
            ((BaseFragment) previous).onFragmentResult(params);
        }
    }

    /**
     * Redraws the window after a screen changed its background.
     */
    public void refreshBackground() {
        getWindow().getDecorView().invalidate();
    }

    /**
     * The back key goes to the top screen's onBackPressed.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // Any other fragment falls back to the default back handling of the activity.
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(CONTAINER_ID);
    }
}
