/*
 * Resets a forgotten password for the account named in the arguments. It shows the masked phone or
 * email the code was sent to and lets the user resend the code after a 60-second lockout. It then
 * submits the code and a confirmed new password through ResetPasswordRequest. The resend button's
 * state is shared by the countdown timer, the send task and the rotation logic through
 * resendEnabled and counting, and bindListeners uses these to decide whether to start a countdown.
 * The timer is cancelled in onDestroy.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.bind.AuthCodeFragment;
import com.evdavan.sdk.ui.login.request.ResetPasswordRequest;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.PasswordEditText;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashMap;

public class PasswordForgotFragment extends BaseFragment {
    @ViewMapping(str_ID = "tvSendPhoneTips")
    private TextView tipsView;

    @ViewMapping(str_ID = "etAuthCode")
    private EditTextWithClearButton authCodeView;

    @ViewMapping(str_ID = "btnAgainSend")
    // 再次发送按钮
    private Button resendButton;

    @ViewMapping(str_ID = "tvSetPasswordTips")
    private TextView setPasswordTipsView;

    @ViewMapping(str_ID = "etInputPwd")
    // 密码框
    private PasswordEditText newPasswordView;

    @ViewMapping(str_ID = "etConfirmPwd")
    // 再次确认密码框
    private PasswordEditText confirmPasswordView;

    @ViewMapping(str_ID = "btnConfirm")
    private Button confirmButton;

    private String account;
    /**
     * Tracking type taken from "dfgaEmailAuthCodeType"; it is added to both the open and the
     * resend tracking events.
     */
    private String dfgaType;
    private String mCountryId;

    // 再次发送按钮是否可点击，false:不可点击,true:可点击
    protected boolean resendEnabled = false;

    // 再次发送倒计时时间
    private static final long COUNTDOWN_TIMEOUT_SMS = 60000;
    /**
     * At most one timer is kept, because startCountDown cancels any previous one before creating a
     * new one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set by the timer's ticks and cleared in onFinish; bindListeners reads it so a rebuilt view
     * does not start a second countdown while one is still running.
     */
    private boolean counting = false;

    @Override
    protected void onInitData() {
        super.onInitData();
        // Without arguments, account, dfgaType and mCountryId stay null, and the tips, the
        // tracking and the send task all see null.
        if(getArguments() != null) {
            account = getArguments().getString("account");
            dfgaType = getArguments().getString("dfgaEmailAuthCodeType");
            mCountryId = getArguments().getString("countryId");
        }
        setFragmentSize(SMALL_FRAGMENT_DIALOG_CORNERS);
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The showTitle argument is ignored; a title is always shown.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_1"));
    }

    @Override
    protected View onInitView(View baseView) {
        View rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_password_forget"), null);
        ViewInjector.inject(this, rootView);
        bindListeners();
        return rootView;
    }

    @Override
    protected void onInitViewData() {
        super.onInitViewData();
        // The new-password field gets a Next action on the keyboard, so the user can move on to
        // the confirmation field.
        newPasswordView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        confirmPasswordView.setHintText(getResString("lib_password_set_hint_confirm"));
        String account2show;
        // Anything that is not a valid phone number is masked as an email, so one screen serves
        // both kinds of account.
        if (StringUtil.isValidPhone(null, account)) {
            account2show = StringUtil.maskPhone(account);
        } else {
            account2show = StringUtil.maskEmail(account);
        }
        // Each format string is filled with the same masked account through a single placeholder.
        tipsView.setText(String.format(getResString("lib_password_set_send_auth_code_tips"), account2show));
        setPasswordTipsView.setText(String.format(getResString("lib_password_set_tips"), account2show));
    }

    private void bindListeners() {
        //logs
        HashMap<String, String> logParams = DfgaParams.contextUidParams(mContext);
        logParams.put("email", account);
        logParams.put("type", dfgaType);
        PayTracker.getInstance().track(mContext, "openEvdaVanEmailCodeView", logParams);

        resendButton.setOnClickListener(new View.OnClickListener() {
            // 再次发送验证码
            @Override
            public void onClick(View v) {
                // The old code is cleared so it cannot be submitted together with a newly
                // requested one.
                authCodeView.setText("");
                //logs
                HashMap<String, String> logParams = CommonParams.contextUidParams(mContext);
                logParams.put("email", account);
                logParams.put("type", dfgaType);
                PayTracker.getInstance().track(mContext, "clickResendEmailButton", logParams);
                if (NetworkUtils.getInstance(mContext).isAvailable()) {
                    // Without network, the field is still cleared but no code is requested and the
                    // button keeps its state.
                    new SendAuthCodeTask().execute();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only this empty check trims the code; the untrimmed text is what gets sent
                // below.
                if (StringUtil.isEmpty(authCodeView.getText().toString().trim())) {// 验证码为空
                    ToastUtil.show(mContext, getResString("lib_auth_code_null"));
                    return;
                }
                // isPasswordValid shows its own toast on failure, so a false result simply ends
                // the click.
                if (isPasswordValid(newPasswordView.getPassword())) {// 密码格式正确
                    if (TextUtils.isEmpty(confirmPasswordView.getPassword())) {// 确认密码为空
                        ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_2"));
                        return;
                    }
                    // The comparison is exact, untrimmed and case-sensitive.
                    if (!newPasswordView.getPassword().equals(confirmPasswordView.getPassword())) {// 密码不一致
                        ToastUtil.show(mContext, getResString("lib_password_not_same"));
                        return;
                    }
                    String authCode = authCodeView.getText().toString();
                    String newPassword = newPasswordView.getPassword();
                    if (NetworkUtils.getInstance(mContext).isAvailable()) {
                        // ResetPasswordRequest handles the response; this screen changes nothing
                        // after submitting.
                        new ResetPasswordRequest(mActivity, account, authCode, newPassword).execute();
                    }
                }
            }
        });

        // On the first bind resendEnabled is false, so the button is disabled and the countdown
        // starts at once. After a rotation the saved enabled state decides, unless a timer is
        // still counting, which keeps the new button disabled until it ends.
        if (!counting) {
            if (resendEnabled){
                resendButton.setEnabled(true);
                resendButton.setText(getResString("lib_send_auth_code_resend"));
            } else {
                resendButton.setEnabled(false);
                startCountDown();
            }
        } else {
            resendButton.setEnabled(false);
        }
    }

    /**
     * Length is counted in characters on the untrimmed text, from 6 to 16 inclusive: "abcde" (5)
     * shows the length toast, while "abcdef" (6) passes.
     */
    private boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)){
            ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_2"));
            return false;
        }
        if ((password.length() < 6) || (password.length() > 16)) {
            ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_3"));
            return false;
        }
        return true;
    }

    /**
     * 启动计时器
     */
    public void startCountDown() {
        // Cancelling before creating a new timer prevents two timers from writing to the same
        // button text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Runs 60000 ms with 1000 ms ticks. Integer division floors the remaining time, so for
        // example 59400 ms left is shown as "59s".
        countDownTimer = new CountDownTimer(COUNTDOWN_TIMEOUT_SMS, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // counting turns true only at the first tick, which CountDownTimer delivers right
                // after start().
                counting = true;
                resendButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                counting = false;
                // The button is re-enabled only when the countdown runs out; cancel() does not
                // call onFinish.
                resendButton.setEnabled(true);
                resendButton.setText(getResString("lib_send_auth_code_resend"));
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Saved so the rebuilt button gets the same enabled state. While a countdown runs this
        // value is false, and bindListeners reads counting to handle that case.
        resendEnabled = resendButton.isEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, which would otherwise keep writing to the button after the fragment
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Requests a new code for the account in the background. Success disables the button and
     * restarts the countdown; an error re-enables the button with the resend text.
     */
    private class SendAuthCodeTask extends AbstractResponseHandler {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestAuthCode(params);
        }

        public SendAuthCodeTask() {
            super(mContext, "", false);
        }

        protected ApiResponse2<?> requestAuthCode(Object... params) {
            ApiClient client = new ApiClient(mContext);
            // With no account, no request is made and null is returned; AbstractResponseHandler
            // decides how a null result is reported.
            if(TextUtils.isEmpty(account)) {
                return null;
            }
            return client.sendAuthCode(account);
        }

        @Override
        protected void onSuccess(ApiResponse2<?> result) {
            super.onSuccess(result);
            // 发送成功，开始倒计时
            resendButton.setEnabled(false);
            startCountDown();
        }

        @Override
        protected void onError(ApiResponse2<?> result) {
            super.onError(result);
            resendButton.setEnabled(true);
            resendButton.setText(getResString("lib_send_auth_code_resend"));
        }

    }
    /**
     * Sends the code with type 18 through sendCaptcha. On success it opens AuthCodeFragment in
     * ActivityAuthCode with the country, the account and type "16"; the cast requires a
     * LoginManager.LoginCallback host.
     */
    private final class SubmitPasswordTask extends AbstractResponseHandler {

        private String code;

        public SubmitPasswordTask(String code) {
            super(PasswordForgotFragment.this.mContext, PasswordForgotFragment.this.getResString("lib_sending"));
            this.code = code;
        }

        protected final Object doInBackground(Object[] params) {
            return new ApiClient(PasswordForgotFragment.this.mContext).sendCaptcha(code, 18);
        }

        @Override
        protected final void onSuccess(ApiResponse2<?> result) {
            Bundle bundle = new Bundle();
            bundle.putString("countryId", PasswordForgotFragment.this.mCountryId);
            bundle.putString("account", PasswordForgotFragment.this.account);
            bundle.putString("dfgaAuthCodeType", "16");
            ActivityAuthCode.start(PasswordForgotFragment.this.mActivity, AuthCodeFragment.class, bundle,
                    ((LoginManager.LoginCallback) PasswordForgotFragment.this.getActivity()).isNormalLogin());
        }
    }

}
