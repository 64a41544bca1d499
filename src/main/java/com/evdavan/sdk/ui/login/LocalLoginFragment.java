/*
 * Shows a password login screen for an account passed in the arguments, with the account displayed
 * masked. The login button sends an AccountLoginRequest and switches to AccountFragment on
 * success. The SMS button requests a code and switches to VerificationLoginFragment whether or not
 * the request worked. The find-password link requests a code and then launches
 * PasswordForgotFragment. The raw account read in onInitData is the state shared by every request
 * and every forwarded Bundle. The password text and the field's focus are carried across
 * configuration changes by the save/restore pair.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.pay.config.PayConfig;
import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.ResultListener;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.request.AccountLoginRequest;
import com.evdavan.sdk.ui.login.request.SmsCodeRequest;
import com.evdavan.sdk.ui.view.PasswordEditText;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 本地输入密码登录界面
 */
public class LocalLoginFragment extends BaseFragment {
	@ViewMapping(str_ID = "lib_account")
	private TextView accountView;

	@ViewMapping(str_ID = "lib_password")
	private PasswordEditText passwordView;

	@ViewMapping(str_ID = "lib_login_button")
	private Button loginButton;

	@ViewMapping(str_ID = "lib_sms_login_button")
	private Button smsLoginButton;

	@ViewMapping(str_ID = "lib_find_password")
	private TextView findPasswordView;

	/**
	 * Unmasked account from the "account" argument; only its masked form is ever shown, while this
	 * raw value goes into requests and into the next screens' bundles.
	 */
	private String account;
	/**
	 * Password text kept by saveDataBeforeConfigurationChanged and written back by
	 * restoreDataFromLastConfiguration.
	 */
	private String password;
	/**
	 * Whether the password field had focus when the configuration changed, so focus can be
	 * requested again afterwards.
	 */
	private boolean passwordFocused;

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		// A null or empty password is normalised here, so the restore step skips setting the
		// field.
		if (!TextUtils.isEmpty(passwordView.getPassword())) {
			password = passwordView.getPassword();
		} else {
			password = "";
		}
		passwordFocused = passwordView.isFocused();
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		// The account is masked again because the view only ever holds the masked form, never the
		// raw value.
		if (!TextUtils.isEmpty(account)) {
			accountView.setText(StringUtil.maskPhone(account));
		}
		if (!TextUtils.isEmpty(password)) {
			passwordView.setText(password);
		}
		if (passwordFocused) {
			passwordView.requestFocus();
		}
	}

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		setFragmentSize(SMALL_FRAGMENT_DIALOG_CORNERS);

		if (getArguments() != null) {
			// Without arguments, account stays null; the masked display is skipped and later
			// requests are built with null.
			account = getArguments().getString("account");
		}
	}

	@Override
	protected void onInitTitle(boolean showTitle) {
		// The showTitle argument is ignored; this screen always shows a title.
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("lib_LocalLoginFragment_user_login"));
	}

	@Override
	protected View onInitView(View baseView) {
		setBackgroundTransparent();
		View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_local_login"), null);
		ViewInjector.inject(this, rootView);
		bindListeners();
		return rootView;
	}

	private void bindListeners() {
		// Runs from onInitView, so the open event is reported each time this view is inflated.
		PayTracker.getInstance().trackEvent(mContext, 1, "openPwdLoginView", CommonParams.emptyUidParams());
		if (!TextUtils.isEmpty(account)) {
			accountView.setText(StringUtil.maskPhone(account));
		}

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PayTracker.getInstance().trackEvent(mContext, 1, "clickPwdLoginButton", CommonParams.emptyUidParams());
				// Uses the raw account field rather than accountView's text, because the view
				// shows a masked value that would not match the real account.
				String accountText = account;
				// Trimmed, so a password made only of spaces counts as empty and falls through to
				// the toast below.
				String passwordText = passwordView.getPassword().trim();
				// 全零号码直接提示，不发起登录
				if ("00000000000".equals(accountText)) {
					ToastUtil.show(mContext, PayConfig.getTip());
					return;
				}
				if (!TextUtils.isEmpty(accountText) && !TextUtils.isEmpty(passwordText)) {
					if (NetworkUtils.getInstance(mContext).isAvailable()) {
						AccountLoginRequest request = new AccountLoginRequest(mActivity, accountText, passwordText);
						request.setCallback(new AccountLoginRequest.Callback() {
							@Override
							public void onSuccess(ApiResponse2<?> response) {

								Bundle bundle = new Bundle();
								// The next screen receives the raw account, not the masked text.
								bundle.putString("account", account);
								switchFragment(AccountFragment.class, bundle);

							}
						});
						request.execute();
					}
				} else {
					ToastUtil.show(mContext, getResString("lib_account_or_password_not_null"));
				}
			}
		});

		smsLoginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                PayTracker.getInstance().trackEvent(mContext, 1,"clickSmsCodeButton",CommonParams.emptyUidParams());
                // Without network, the click only records the tracking event.
                if (NetworkUtils.getInstance(mContext).isAvailable()) {
                    sendSmsCode();
                }
            }
		});

		// 找回密码：验证码发到这个手机后，在新的登录页里重设密码（PasswordForgotFragment）
		findPasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Requests a code for the raw account. On success it launches the login activity
				// with PasswordForgotFragment, the account and the host's normal-login flag; the
				// cast requires a LoginManager.LoginCallback host.
				SmsCodeRequest request = new SmsCodeRequest(mContext, account);
				request.setListener(new ResultListener<Void>() {

					@Override
					public void onSuccess(Void result) {
						ActivityLogin.launchWithAccount(mContext, PasswordForgotFragment.class, 0, account,
								((LoginManager.LoginCallback) getActivity()).isNormalLogin());
					}

					@Override
					public void onError(int errCode, String errMsg) {
					}
				});
				request.execute();
			}
		});
	}

	/**
	 * Requests an SMS code and moves to VerificationLoginFragment in both outcomes. On error the
	 * bundle also carries auth_code_fail=true, marking that sending failed.
	 */
	private void sendSmsCode() {
		SmsCodeRequest request = new SmsCodeRequest(mContext, account);
		request.setListener(new ResultListener<Void>() {

			@Override
			public void onSuccess(Void result) {
				Bundle bundle = new Bundle();
				bundle.putString("account", account);
				switchFragment(VerificationLoginFragment.class, bundle);
			}

			@Override
			public void onError(int errCode, String errMsg) {
				Bundle bundle = new Bundle();
				bundle.putString("account", account);
				bundle.putBoolean("auth_code_fail", true);
				switchFragment(VerificationLoginFragment.class, bundle);
			}
		});
		request.execute();
	}

	/**
	 * Confirms a QR login for the given account on behalf of the platform's current account. On
	 * success it marks that account active, stores it as current and notifies listeners.
	 */
	private final class ConfirmQrLoginTask extends AbstractResponseHandler {

		private String account;

		public ConfirmQrLoginTask(String account) {
			super(LocalLoginFragment.this.mContext, LocalLoginFragment.this.getResString("GameActivateFragment_4"));
			this.account = account;
		}

		protected final Object doInBackground(Object[] params) {
			ApiClient client = new ApiClient(LocalLoginFragment.this.mContext);
			return client.confirmQrLogin(LocalLoginFragment.this.mCorePlatform.getCurrentAccount(LocalLoginFragment.this.mContext), account);
		}

		protected final void onSuccess(ApiResponse2<?> result) {
			// The account is fetched again after the request, then stored as current before
			// listeners are notified of the change.
			Account currentAccount = LocalLoginFragment.this.mCorePlatform.getCurrentAccount(LocalLoginFragment.this.mContext);
			currentAccount.setActiveState(true);
			AccountManager.getInstance().setCurrentAccount(LocalLoginFragment.this.mContext, currentAccount);
			AccountManager.getInstance().notifyAccountChanged(currentAccount);
		}
	}
}
