package com.evdavan.sdk.ui.account;

import android.view.View;

import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

/**
 * Sends the web view back to the fragment's url from whatever page is showing.
 */
public final class UserAgreementFragment$3 implements View.OnClickListener {
    final BaseWebViewCertainFragment fragment;

    public UserAgreementFragment$3(BaseWebViewCertainFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onClick(View v) {
        BaseWebViewCertainFragment.webViewOf(fragment).loadUrl(BaseWebViewCertainFragment.urlOf(fragment));
    }
}
