package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.CellphoneInfo;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseAuthCodeFragment;
import com.evdavan.sdk.ui.login.task.SmsLoginTask;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.StringUtil;

/**
 * 短信动态码登录
 */
public class VerificationLoginFragment extends BaseAuthCodeFragment {

    /**
     * Holds the type of the last code request: 18 for SMS without a country id, 16 with one, 17
     * from sendCodeRequest. getCodeTypeText reports it.
     */
    private int authCodeType = 16;

    @Override
    protected void onInitData() {
        super.onInitData();
        setFragmentSize(4);
        // An empty countryId gives 18, otherwise 16.
        authCodeType = (StringUtil.isEmpty(countryId) ? 18
                : 16);
    }

    @Override
    protected void onInitTitle(boolean showBackWhenCloseBtn) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SmsDynamicCodeVerifyFragment_1"));
        // Clearing the close listener leaves only the back action in the title.
        mTitleLayout.setCloseListener(null);
    }

    /**
     * Opened without an account, the screen starts a phone login: the submit button
     * (VerificationLoginFragment$1) checks the number first.
     */
    @Override
    protected void onInitViewData() {
        if (StringUtil.isEmpty(account)) {
            submitButton.setOnClickListener(new VerificationLoginFragment$1(this));
        }
    }

    @Override
    protected int getLayoutResId() {
        return getResLayoutId("lib_fragment_verification_login");
    }

    @Override
    protected void setButtonsEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        cellphoneEdit.setEnabled(enabled);
        resendButton.setEnabled(enabled);
    }

    /**
     * send login code
     */
    @Override
    protected void requestCode(String code) {
        // No login task is started once the activity is no longer valid.
        if (ActivityUtil.isActivityValid(mActivity)) {
            new SmsLoginTask(mActivity, countryId, account, code, authCodeType).execute();
        }
    }

    /**
     * If the account exists, or the check returns no data, this opens LocalLoginFragment. Only
     * a known-new account gets a code sent.
     */
    final class CheckAccountTask extends AbstractResponseHandler {
        private String account;
        private String countryId;

        public CheckAccountTask(String countryId,
                                String account) {
            super(VerificationLoginFragment.this.mContext,
                    VerificationLoginFragment.this.getResString("lib_verifying"));
            this.countryId = countryId;
            this.account = account;
        }

        protected final Object doInBackground(Object[] params) {
            return (new AccountApi(VerificationLoginFragment.this.mContext)).queryCellphone(account);
        }

        protected final void onSuccess(ApiResponse2<?> result) {
            CellphoneInfo checkResult = (CellphoneInfo) result.getData();
            if (checkResult == null || checkResult.isExist()) {
                Bundle args = new Bundle();
                args.putString("countryId", countryId);
                args.putString("account", account);
                VerificationLoginFragment.this.switchFragment(LocalLoginFragment.class, args);
            } else {
                new SendCodeTask(countryId, account).execute(0);
            }
        }
    }

    @Override
    protected void onCodeResult(ApiResponse<?> responseData, String code) {
    }

    /**
     * An empty account returns null without a request. An address containing "@" gets an email
     * code and leaves authCodeType unchanged.
     */
    @Override
    protected ApiResponse<?> checkAccount(String countryId, String account) {
        AccountApi api = new AccountApi(mContext);
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        if (StringUtil.isEmpty(countryId)) {
            if (account.contains("@")) {
                return api.sendEmailCaptcha(account);
            } else {
                authCodeType = 18;
                return api.sendCaptchaWithArea(countryId,
                        account, authCodeType);
            }
        } else {
            if (account.contains("@")) {
                return api.sendEmailCaptcha(account);
            } else {
                authCodeType = 16;
                return api.sendCaptchaWithArea(countryId,
                        account, authCodeType);
            }
        }

    }

    @Override
    protected ApiResponse<?> doVerify(String countryId, String account, String code) {
        return null;
    }

    /**
     * Same empty and "@" handling as checkAccount, but SMS here always uses type 17.
     */
    @Override
    protected ApiResponse<?> sendCodeRequest(String countryId, String account) {
        AccountApi api = new AccountApi(mContext);
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        if (account.contains("@")) {
            return api.sendEmailCaptcha(account);
        } else {
            authCodeType = 17;
            return api.sendCaptchaWithArea(countryId, account, authCodeType);
        }
    }

    /**
     * Always sends type 16, whatever authCodeType currently holds. The code sent logs in on a new
     * screen of this kind for the number.
     */
    private final class SendCodeTask extends AbstractResponseHandler {
        private String countryId;
        private String account;

        public SendCodeTask(String countryId,
                            String account) {
            super(VerificationLoginFragment.this.mContext,
                    VerificationLoginFragment.this.getResString("lib_sending"));
            this.countryId = countryId;
            this.account = account;
        }

        protected final Object doInBackground(Object[] params) {
            return (new AccountApi(VerificationLoginFragment.this.mContext)).sendCaptchaWithArea(countryId, account,
                    16);
        }

        protected final void onSuccess(ApiResponse2<?> result) {
            Bundle args = new Bundle();
            args.putString("countryId", countryId);
            args.putString("account", account);
            args.putBoolean("isShowRealNameTips", true);

            args.putString("dfgaAuthCodeType", "16");
            VerificationLoginFragment.this.switchFragment(VerificationLoginFragment.class, args);
        }
    }

    /**
     * Returns the last assigned type as text, for example "18".
     */
    @Override
    protected String getCodeTypeText() {
        return String.valueOf(authCodeType);
    }
}
