/*
 * Runs the e-mail login on the username login layout. After the base view is built, it replaces
 * the button's click listener. EmailLoginTask sends the login through LoginManager in the
 * background. On success it reports the login to PayTracker, then either completes the login or
 * goes on to phone binding. Both the start and the success step read the normal-login flag from
 * the host activity, so the fragment must sit in a login host that implements
 * LoginManager.LoginCallback.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.View;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.constant.SdkConstants;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.util.ResourceUtil;

import java.util.HashMap;

/**
 * The login screen of login type 0: an e-mail and its password (EmailLoginClickListener on the
 * login button).
 */
public class EmailLoginFragment extends UsernameLoginFragment {

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(showTitle);
        // Set after super, so it replaces the username-login title.
        mTitleLayout.setTitle(getResString("lib_login_type_0"));
    }

    @Override
    protected View onInitView(View baseView) {
        View rootView = super.onInitView(baseView);
        // A view has only one click listener, so this replaces the one UsernameLoginFragment set.
        // The AccountLoginRequest path is therefore not used here.
        loginButton.setOnClickListener(new EmailLoginClickListener(this));
        return rootView;
    }

	/**
	 * The e-mail login request that the login button starts. An account that still needs a bound
	 * phone goes on to binding it; any other ends the login.
	 */
	static final class EmailLoginTask extends AbstractResponseHandler {
		/**
		 * Holds the fragment for its context, its strings and its host activity. The task must not
		 * outlive the fragment's attachment, or getActivity returns null.
		 */
		final EmailLoginFragment fragment;

		private String account;

		private String password;

		public EmailLoginTask(EmailLoginFragment fragment, Context context, String account, String password) {
			// The progress message comes from the fragment's resources. The two true flags are
			// passed as they stand to the base handler.
			super(context, fragment.getResString("lib_verifying_account_and_password"), true, true);
			this.fragment = fragment;
			this.account = account;
			this.password = password;
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Uses the fragment's context at run time, not the context given to the constructor.
			return LoginManager.getInstance().login(fragment.mContext, account, password);
		}

		/**
		 * Reports the login with type and way, then picks the next step from the login's temporary
		 * info and the host activity's login flag. The activity must implement
		 * LoginManager.LoginCallback, or the cast throws.
		 */
		@Override
		protected final void onSuccess(ApiResponse2<?> result) {
			HashMap<String, String> paramsMap = CommonParams.contextUidParams(fragment.mContext);
			// "0" is this screen's login type, and the login way marks it as an e-mail login for
			// the report.
			paramsMap.put("type", "0");
			paramsMap.put(CommonParams.loginWay, CommonParams.evdavanEmail);
			PayTracker.getInstance().report(fragment.mContext, "loginSuccessSDK", paramsMap);
			// No temporary login info means nothing else is needed, so the login ends here.
			if (LoginManager.getLoginTempInfo(fragment.mContext) == null) {
				LoginManager.completeLogin(fragment.mContext);
			} else if (((LoginManager.LoginCallback) fragment.getActivity()).isNormalLogin()) {
				LoginManager.startPlatformBindPhone(fragment.mContext);
			} else {
				LoginManager.startBindPhone(fragment.mContext);
			}
		}

		/**
		 * Runs the base setup first, then announces the login start with the same flag.
		 */
		@Override
		protected final void prepareRequest() {
			super.prepareRequest();
			// Runs after the base setup and before the request, so the start is announced with the
			// same flag that onSuccess reads later.
			boolean normalLogin = ((LoginManager.LoginCallback) fragment.getActivity()).isNormalLogin();
			LoginManager.onThirdLoginStart(fragment.mContext, normalLogin, SdkConstants.LOGIN_STAGE);
		}

		/**
		 * Code 12004: the account's phone is verified before the login goes on.
		 */
		@Override
		protected final void onRetry() {
			LoginManager.showLoginWithVerify(fragment.mContext, true, true, ResourceUtil.verifyModePhone, false,
					SdkConstants.LOGIN_SOURCE, DfgaParams.getDfgaPlatform(LoginManager.getVerifyAccount()));
		}

		@Override
		protected final void onError(ApiResponse2<?> result) {
			// Only the failure report is made here, tagged as an e-mail login from the login
			// source.
			LoginManager.onThirdLoginFailed(fragment.mContext, CommonParams.evdavanEmail, SdkConstants.LOGIN_SOURCE, result);
		}

	}
}
