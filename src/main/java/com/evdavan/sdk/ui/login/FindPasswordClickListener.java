package com.evdavan.sdk.ui.login;

import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.manager.LoginManager;

/**
 * 找回密码点击事件
 */
final class FindPasswordClickListener implements View.OnClickListener {
    final UsernameLoginFragment listener;
    FindPasswordClickListener(UsernameLoginFragment listener){
        this.listener = listener;
    }
    @Override
    public final void onClick(View v){
        // The host activity must implement LoginManager.LoginCallback. The report is sent only
        // after launch returns.
        ActivityRegister.launch(listener.mContext, ((LoginManager.LoginCallback)listener.getActivity()).isNormalLogin());
        PayTracker.getInstance().report(listener.mContext, "clickEvdaVanFindPwdButton", DfgaParams.emptyParams());
    }
}
