package com.evdavan.sdk.ui.account;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

public final class UserAgreementFragment$7 extends WebChromeClient {
    final BaseWebViewCertainFragment fragment;

    public UserAgreementFragment$7(BaseWebViewCertainFragment userAgreementFragment) {
        fragment = userAgreementFragment;
    }

    @Override
    public final void onProgressChanged(WebView view, int i) {
        // At 100 the bar drops back to 0, so it reads empty once loading completes.
        BaseWebViewCertainFragment.progressBarOf(fragment).setProgress(i);
        if (i >= 100) {
            BaseWebViewCertainFragment.progressBarOf(fragment).setProgress(0);
        }
    }
}
