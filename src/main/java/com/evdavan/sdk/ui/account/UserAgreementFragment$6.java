package com.evdavan.sdk.ui.account;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.util.ResourceUtil;

/**
 * Drives the refresh icon as a loading indicator and keeps back/forward buttons in step with web
 * history.
 */
final class UserAgreementFragment$6 extends WebViewClient {
    final UserAgreementFragment fragment;

    UserAgreementFragment$6(UserAgreementFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        UserAgreementFragment.refreshIconOf(fragment).setBackgroundResource(ResourceUtil.getResId(UserAgreementFragment.contextOf(fragment), "lib_gamedata_refresh2", "id"));
        Animation animation = AnimationUtils.loadAnimation(fragment.mContext, UserAgreementFragment.animIdOf(fragment, "lib_gamedata_loading_anim"));
        UserAgreementFragment.refreshIconOf(fragment).startAnimation(animation);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Clears the spinning animation before restoring the idle icon.
        UserAgreementFragment.refreshIconOf(fragment).setAnimation(null);
        UserAgreementFragment.refreshIconOf(fragment).setBackgroundResource(UserAgreementFragment.drawableIdOf(fragment, "lib_gamedata_refresh1"));

        // History is settled only once a page finishes, so button states are refreshed here.
        if (UserAgreementFragment.webViewOf(fragment).canGoBack()) {
            UserAgreementFragment.backButtonOf(fragment).setEnabled(true);
        } else {
            UserAgreementFragment.backButtonOf(fragment).setEnabled(false);
        }

        if (UserAgreementFragment.webViewOf(fragment).canGoForward()) {
            UserAgreementFragment.forwardButtonOf(fragment).setEnabled(true);
        } else {
            UserAgreementFragment.forwardButtonOf(fragment).setEnabled(false);
        }

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView v, String s) {
        // Returning false lets the web view load every link itself, keeping navigation inside it.
        return false;
    }
}
