package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.stat.LoginParams;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.ToastUtil2;

import java.util.HashMap;

/**
 * 帐户和密码登录事件
 */
final class EmailLoginClickListener implements View.OnClickListener {
    final EmailLoginListener listener;
    EmailLoginClickListener(EmailLoginListener listener){
        this.listener = listener;
    }
    @Override
    public final void onClick(View v){
        // The click is reported before validation, so empty submissions are counted too.
        PayTracker.getInstance().report(listener.mContext, "clickEvdaVanEmailViewLoginButton", LoginParams.getDefaultParams());
        String account = listener.accountEditText.getText().toString().trim();
        String password =listener.passwordEditText.getText().toString().trim();
        // Both values are trimmed first, so whitespace-only input counts as empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil2.show(listener.mContext, listener.getResString("lib_account_or_password_not_null"));
        } else {
            if (NetworkUtils.getInstance(listener.mContext).isAvailable()) {
                // Each valid click starts a new task. Nothing is started when the network is
                // unavailable.
                new EmailLoginTask(listener, listener.mContext, account, password).execute();
            }
        }
    }
}

/**
 * The e-mail login request that the login button starts (moved out of EmailLoginListener, which
 * is the terms dialog's button callback).
 */
final class EmailLoginTask extends BaseFragment2 {
	final EmailLoginListener listener;

	private String account;

	private String password;

	public EmailLoginTask(EmailLoginListener listener, Context context, String account, String password) {
		super(context, listener.getResString("lib_verifying_account_and_password"), true, true);
		this.listener = listener;
		this.account = account;
		this.password = password;
	}

	protected final Object doInBackground(Object[] params) {
		return LoginManager.getInstance().login(listener.mContext, account, password);
	}

	/**
	 * Reports the login with type and way, then picks the completion path from the host
	 * activity's login flag. The activity must implement LoginManager.LoginCallback, or the
	 * cast throws.
	 */
	protected final void onLoginSuccess(ApiResponse result) {
		HashMap<String, String> paramsMap = LoginParams.getParams(listener.mContext);
		paramsMap.put("type", String.valueOf(LoginParams.loginType));
		paramsMap.put(LoginParams.loginWayKey, String.valueOf(LoginParams.loginWay));
		PayTracker.getInstance().report(listener.mContext, "loginSuccessSDK", paramsMap);
		if (((LoginManager.LoginCallback) listener.getActivity()).getLoginFlag()) {
			LoginManager.getInstance().completeLoginWithFlag(listener.mContext);
		} else {
			LoginManager.getInstance().completeLogin(listener.mContext);
		}
	}

	/**
	 * Runs the base setup first, then announces the login start with the same flag and the
	 * current LoginParams values.
	 */
	protected final void onPreExecute() {
		super.onPreExecute();
		boolean isCustomLoginAccountVisible = ((LoginManager.LoginCallback) listener.getActivity()).getLoginFlag();
		LoginManager.getInstance().onLoginStart(listener.mContext, true, isCustomLoginAccountVisible, LoginParams.platformCode, false, LoginParams.loginWay,
				LoginParams.loginType);
	}

	protected final void onLoginResult(ApiResponse<?> result) {
		LoginManager.getInstance().handleLoginResult(listener.mContext, LoginParams.loginType, LoginParams.loginWay, result);
	}

	protected View onInitView(View view) {
		throw new AbstractMethodError();
	}

}
