/*
 * Builds the username and password login screen, filling the account field from the arguments. The
 * login button checks the input and, when the network is up, sends an AccountLoginRequest. That
 * request stores the account as current before its callback runs, and the callback then completes
 * the login. The view fields are package-visible, so subclasses such as EmailLoginFragment can
 * change the button's behaviour after super.onInitView.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.login.request.AccountLoginRequest;
import com.evdavan.sdk.ui.view.PasswordEditText;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Login with an account (user name, e-mail or phone) and its password. The argument "account"
 * fills the account field (a stored account whose token no longer works).
 */
public class UsernameLoginFragment extends BaseFragment {

    /**
     * These fields are null until onInitView runs.
     */
    EditText accountView;
    PasswordEditText passwordView;
    Button loginButton;
    TextView findPasswordView;

    @Override
    protected void onInitData() {
        setFragmentSize(SMALL_FRAGMENT_DIALOG_CORNERS);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_username_login"));
    }

    @Override
    protected View onInitView(View baseView) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_username_login"), null);
        accountView = (EditText) rootView.findViewById(getResViewId("lib_account"));
        passwordView = (PasswordEditText) rootView.findViewById(getResViewId("lib_password"));
        loginButton = (Button) rootView.findViewById(getResViewId("lib_login_button"));
        findPasswordView = (TextView) rootView.findViewById(getResViewId("lib_find_password"));
        // A missing or empty "account" argument leaves the field blank.
        if (getArguments() != null && !StringUtil.isEmpty(getArguments().getString("account"))) {
            accountView.setText(getArguments().getString("account"));
        }
        findPasswordView.setOnClickListener(new FindPasswordClickListener(this));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before use, so a password with spaces at either end is
                // sent without them.
                String account = accountView.getText().toString().trim();
                String password = passwordView.getPassword().trim();
                // If either field is empty after trimming, the user sees a toast and no request is
                // sent.
                if (StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
                    ToastUtil.show(mContext, getResString("lib_account_or_password_not_null"));
                    return;
                }
                // Without a network the click ends here, with no request and no message.
                if (NetworkUtils.getInstance(mContext).isAvailable()) {
                    AccountLoginRequest request = new AccountLoginRequest(mActivity, account, password);
                    request.setCallback(new AccountLoginRequest.Callback() {
                        @Override
                        public void onSuccess(ApiResponse2<?> response) {
                            // By this point the request has already made the account current, so
                            // completing the login sees it.
                            LoginManager.completeLogin(mContext);
                        }
                    });
                    request.execute();
                }
            }
        });
        return rootView;
    }
}
