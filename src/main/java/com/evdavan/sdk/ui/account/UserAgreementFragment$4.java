package com.evdavan.sdk.ui.account;

import android.view.View;

/**
 * Reloads the page now showing, not necessarily the starting url.
 */
final class UserAgreementFragment$4 implements View.OnClickListener {
    final UserAgreementFragment fragment;

    UserAgreementFragment$4(UserAgreementFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onClick(View v) {
        UserAgreementFragment.webViewOf(fragment).reload();
    }
}
