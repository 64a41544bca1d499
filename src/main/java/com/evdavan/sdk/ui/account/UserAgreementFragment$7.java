package com.evdavan.sdk.ui.account;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class UserAgreementFragment$7 extends WebChromeClient {
    final UserAgreementFragment fragment;

    UserAgreementFragment$7(UserAgreementFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onProgressChanged(WebView view, int i) {
        // At 100 the bar drops back to 0, so it reads empty once loading completes.
        UserAgreementFragment.progressBarOf(fragment).setProgress(i);
        if (i >= 100) {
            UserAgreementFragment.progressBarOf(fragment).setProgress(0);
        }
    }
}
