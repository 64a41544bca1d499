package com.evdavan.sdk.ui.account;

import android.view.View;

import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

/**
 * Reloads the page now showing, not necessarily the starting url.
 */
public final class UserAgreementFragment$4 implements View.OnClickListener {
    final BaseWebViewCertainFragment fragment;

    public UserAgreementFragment$4(BaseWebViewCertainFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onClick(View v) {
        BaseWebViewCertainFragment.webViewOf(fragment).reload();
    }
}
