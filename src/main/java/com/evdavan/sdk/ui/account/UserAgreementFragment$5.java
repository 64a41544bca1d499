package com.evdavan.sdk.ui.account;

import android.view.View;

/**
 * Uses the fragment's own back handling rather than web history.
 */
final class UserAgreementFragment$5 implements View.OnClickListener {
    final UserAgreementFragment fragment;

    UserAgreementFragment$5(UserAgreementFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.onBackPressed();
    }
}
