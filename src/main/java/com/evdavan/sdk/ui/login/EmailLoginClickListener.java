/*
 * Handles the login button on the email login screen. It reports the click, then reads the account
 * and password from the fragment's fields. It starts the fragment's login task only when both
 * fields are non-empty and the network check passes.
 */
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
    /**
     * The fragment that owns the views, context and resource lookup this handler reads; the
     * listener holds it for its whole lifetime.
     */
    final EmailLoginFragment fragment;
    EmailLoginClickListener(EmailLoginFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public final void onClick(View v){
        // The click is reported before any validation, so rejected attempts are counted as well.
        PayTracker.getInstance().report(fragment.mContext, "clickEvdaVanEmailViewLoginButton", DfgaParams.emptyParams());
        String account = fragment.accountView.getText().toString().trim();
        String password =fragment.passwordView.getText().toString().trim();
        // Both values are trimmed first, so input made only of spaces counts as empty and shows
        // the toast.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil.show(fragment.mContext, fragment.getResString("lib_account_or_password_not_null"));
        } else {
            // When the network is unavailable, this branch shows no message of its own and starts
            // no task.
            if (NetworkUtils.getInstance(fragment.mContext).isAvailable()) {
                new EmailLoginFragment.EmailLoginTask(fragment, fragment.mContext, account, password).execute();
            }
        }
    }
}
