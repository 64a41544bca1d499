package com.evdavan.sdk.ui.account;

import android.view.View;

import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

/**
 * Uses the fragment's own back handling rather than web history.
 */
public final class UserAgreementFragment$5 implements View.OnClickListener {
    final BaseWebViewCertainFragment fragment;

    public UserAgreementFragment$5(BaseWebViewCertainFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.onBackPressed();
    }
}
