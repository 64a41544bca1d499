package com.evdavan.sdk.ui.account;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

/**
 * Drives the refresh icon as a loading indicator and keeps back/forward buttons in step with web
 * history.
 */
public final class UserAgreementFragment$6 extends WebViewClient {
    final BaseWebViewCertainFragment fragment;

    public UserAgreementFragment$6(BaseWebViewCertainFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        BaseWebViewCertainFragment.refreshIconOf(fragment).setBackgroundResource(ResourceUtil.getResId(BaseWebViewCertainFragment.contextOf(fragment), "lib_gamedata_refresh2", "drawable"));
        Animation animation = AnimationUtils.loadAnimation(fragment.mContext, BaseWebViewCertainFragment.animIdOf(fragment, "lib_gamedata_loading_anim"));
        BaseWebViewCertainFragment.refreshIconOf(fragment).startAnimation(animation);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Clears the spinning animation before restoring the idle icon.
        BaseWebViewCertainFragment.refreshIconOf(fragment).setAnimation(null);
        BaseWebViewCertainFragment.refreshIconOf(fragment).setBackgroundResource(BaseWebViewCertainFragment.drawableIdOf(fragment, "lib_gamedata_refresh1"));

        // History is settled only once a page finishes, so button states are refreshed here.
        if (BaseWebViewCertainFragment.webViewOf(fragment).canGoBack()) {
            BaseWebViewCertainFragment.backButtonOf(fragment).setEnabled(true);
        } else {
            BaseWebViewCertainFragment.backButtonOf(fragment).setEnabled(false);
        }

        if (BaseWebViewCertainFragment.webViewOf(fragment).canGoForward()) {
            BaseWebViewCertainFragment.forwardButtonOf(fragment).setEnabled(true);
        } else {
            BaseWebViewCertainFragment.forwardButtonOf(fragment).setEnabled(false);
        }

    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView v, String s) {
        // Returning false lets the web view load every link itself, keeping navigation inside it.
        return false;
    }
}
