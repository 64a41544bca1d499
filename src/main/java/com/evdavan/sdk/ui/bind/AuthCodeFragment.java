package com.evdavan.sdk.ui.bind;

import android.view.View;

import com.evdavan.sdk.ui.BaseFragment2;

/**
 * The code screen: the user types the code sent to a phone or e-mail.
 */
public class AuthCodeFragment extends BaseFragment2 {

    @Override
    protected View onInitView(View baseView) {
        return baseView;
    }
}
