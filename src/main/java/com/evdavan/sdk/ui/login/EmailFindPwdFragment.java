/*
 * Collects an email address for password recovery, checks it locally, then asks the server about
 * it before moving on to PasswordForgotFragment. onInitData picks a full-screen or small dialog
 * size from the "extra_is_full_screen" argument. onInitView applies full screen, inflates and
 * injects the views, then bindEvents wires the next button and a text watcher. The typed text and
 * focus are kept in fields across a configuration change. A tap on next does work only when the
 * network is available and validateEmail passes; SendEmailTask then calls checkUsername and, on
 * code 10008, sendEmailCaptcha.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;
import com.evdavan.sdk.util.statusbar.StatusBarUtil;

public class EmailFindPwdFragment extends BaseFragment {

    /**
     * Set in saveDataBeforeConfigurationChanged; empty input is stored as an empty string, and
     * restore skips setText in that case, so the field keeps whatever it already holds.
     */
    private String savedEmail;
    private boolean wasFocused;

    @ViewMapping(str_ID = "lib_account")
    private EditText emailInput;

    @ViewMapping(str_ID = "lib_confirm")
    private Button nextButton;

    private boolean fullScreen;

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        if (!TextUtils.isEmpty(emailInput.getText().toString())) {
            savedEmail = emailInput.getText().toString();
        } else {
            savedEmail = "";
        }
        // Focus is saved separately so restore can put the cursor back in the email field even
        // when it was empty.
        wasFocused = emailInput.isFocused();

    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedEmail)) {
            emailInput.setText(savedEmail);
        }
        if (wasFocused) {
            emailInput.requestFocus();
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setIsSameLayoutBetweenLandAndPort(false);
        if (getArguments() != null) {
            // Without arguments fullScreen stays false and the page uses the small size.
            fullScreen = getArguments().getBoolean("extra_is_full_screen", false);
        }
        if (fullScreen) {
            setFragmentSize(FULL_FRAGMENT_DIALOG);
        } else {
            setFragmentSize(SMALL_FRAGMENT_DIALOG_CORNERS);
        }
    }

    @Override
    protected void onInitTitle(boolean hasTitle) {
        // Passes true whatever hasTitle is, so the title bar is always set up before its text is
        // set.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment4_1"));

    }
    @Override
    protected View onInitView(View rootView) {
        // Acts only when onInitData has already set fullScreen, so onInitData must run before
        // onInitView.
        applyFullScreen();
        rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_send_email"), null);
        // Injection must come before bindEvents, which uses emailInput and nextButton.
        ViewInjector.inject(this, rootView);
        bindEvents();
        return rootView;
    }

    private void applyFullScreen() {
        if (fullScreen){
            setSupportFullScreenStatusBar();
            StatusBarUtil.setFullScreen(mActivity);
        }
    }

    private void bindEvents() {
        PayTracker.getInstance().trackEvent(mContext, 1, "openEvdaVanEmailFindPwdView", CommonParams.emptyUidParams());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString().trim();
                // Short-circuit order: with no network, validateEmail is never called, so no
                // format toast appears and no request is sent.
                if (NetworkUtils.getInstance(mContext).isAvailable() && validateEmail(email)) {
                    PayTracker.getInstance().trackEvent(mContext, 1, "clickEvdaVanEmailNextButton", CommonParams.emptyUidParams());
                    new SendEmailTask(email).execute();
                }
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().contains(". com")) {
                    int index = s.toString().indexOf(". com");
                    s.delete(index + 1, index + 2);
                }
            }
        });
    }

    private boolean validateEmail(String email) {
        // Returns false after a toast for empty input, and another for input that
        // StringUtil.isEmail rejects; only input passing both checks returns true.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(mContext, getResString("SendEmailOrPhoneFragment_7"));
            return false;
        } else {
            if (!StringUtil.isEmail(email)) {
                ToastUtil.show(mContext, getResString("lib_email_format_incorrect"));
                return false;
            }
        }
        return true;
    }

    private class SendEmailTask extends AbstractResponseHandler {
        private final String email;

        public SendEmailTask(String email) {
            super(EmailFindPwdFragment.this.mContext, EmailFindPwdFragment.this.getResString("SendEmailOrPhoneFragment_10"));
            this.email = email;
        }

        protected ApiResponse2 queryEmailAccount(Object... params) {
            ApiClient client = new ApiClient(EmailFindPwdFragment.this.mContext);
            ApiResponse2 response = client.checkUsername(email);
            // Code 10008 replaces the check result with the captcha-send response. Code 0 is
            // rewritten to 1 with the SendEmailOrPhoneFragment_11 message. Any other code is
            // returned unchanged.
            if (response.getCode() == 10008) {
                response = client.sendEmailCaptcha(email);
            } else if (response.getCode() == 0) {
                response.setCode(1);
                response.setMessage(getResString("SendEmailOrPhoneFragment_11"));
            }
            return response;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return queryEmailAccount(params);
        }

        @Override
        protected void onSuccess(ApiResponse2 response) {
            // Passes the trimmed address as "account", with "findpwd" as the
            // "dfgaEmailAuthCodeType" value, to PasswordForgotFragment.
            Bundle bundle = new Bundle();
            bundle.putString("account", email);
            bundle.putString("dfgaEmailAuthCodeType", "findpwd");
            switchFragment(PasswordForgotFragment.class, bundle);
        }
    }
}
