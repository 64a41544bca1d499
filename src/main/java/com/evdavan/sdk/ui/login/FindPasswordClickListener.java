/*
 * On a "find password" click from the username login screen, opens the register activity with the
 * host's normal-login flag, then reports the click.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.manager.LoginManager;

/**
 * 找回密码点击事件
 */
final class FindPasswordClickListener implements View.OnClickListener {
    final UsernameLoginFragment fragment;
    FindPasswordClickListener(UsernameLoginFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v){
        // The cast requires the hosting activity to implement LoginManager.LoginCallback; any
        // other host makes this throw ClassCastException.
        ActivityRegister.launch(fragment.mContext, ((LoginManager.LoginCallback)fragment.getActivity()).isNormalLogin());
        PayTracker.getInstance().report(fragment.mContext, "clickEvdaVanFindPwdButton", DfgaParams.emptyParams());
    }
}
