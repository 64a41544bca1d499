package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 帐户和密码登录事件
 */
final class EmailLoginClickListener implements View.OnClickListener {
    final EmailLoginFragment listener;
    EmailLoginClickListener(EmailLoginFragment listener){
        this.listener = listener;
    }
    @Override
    public final void onClick(View v){
        // The click is reported before validation, so empty submissions are counted too.
        PayTracker.getInstance().report(listener.mContext, "clickEvdaVanEmailViewLoginButton", DfgaParams.emptyParams());
        String account = listener.accountView.getText().toString().trim();
        String password =listener.passwordView.getText().toString().trim();
        // Both values are trimmed first, so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil.show(listener.mContext, listener.getResString("lib_account_or_password_not_null"));
        } else {
            if (NetworkUtils.getInstance(listener.mContext).isAvailable()) {
                // Each valid click starts a new task. Nothing is started when the network is
                // unavailable.
                new EmailLoginFragment.EmailLoginTask(listener, listener.mContext, account, password).execute();
            }
        }
    }
}
