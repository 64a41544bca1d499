package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.common.CommonParams;

/**
 * Skip button handler: it tracks the click, then leaves the screen with the skip message.
 */
final class SetPasswordFragment$3 implements View.OnClickListener {
    final SetPasswordFragment fragment;

    SetPasswordFragment$3(SetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        PayTracker.getInstance().track(fragment.mContext, "clickPwdJumpButton",
                CommonParams.contextUidParams(fragment.mContext));
        fragment.navigateNext(fragment.getResString("SetUserInfoFragment_6"));
    }
}
