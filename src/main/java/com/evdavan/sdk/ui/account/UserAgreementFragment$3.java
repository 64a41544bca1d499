package com.evdavan.sdk.ui.account;

import android.view.View;

/**
 * Sends the web view back to the fragment's url from whatever page is showing.
 */
final class UserAgreementFragment$3 implements View.OnClickListener {
    final UserAgreementFragment fragment;

    UserAgreementFragment$3(UserAgreementFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onClick(View v) {
        UserAgreementFragment.webViewOf(fragment).loadUrl(UserAgreementFragment.urlOf(fragment));
    }
}
