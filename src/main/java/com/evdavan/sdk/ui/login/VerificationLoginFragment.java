/*
 * Handles SMS code login on a screen built on BaseAuthCodeFragment, and supplies the code types,
 * send requests and login request that the base screen calls. authCodeType holds 16, 17 or 18
 * depending on the country id and on which send path ran last, and getCodeTypeText exposes it.
 * Without a preset account, submit validates the phone and runs CheckAccountTask. Existing or
 * unknown numbers go to LocalLoginFragment, while new ones get a type-16 code from SendCodeTask,
 * which opens a new instance of this screen for that number. requestCode passes the entered code
 * and current type to SmsLoginTask.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evdavan.pay.util.PayTracker;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.CellphoneInfo;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseAuthCodeFragment;
import com.evdavan.sdk.ui.login.task.SmsLoginTask;
import com.evdavan.sdk.util.ActivityUtil;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.util.HashMap;

/**
 * 短信动态码登录
 */
public class VerificationLoginFragment extends BaseAuthCodeFragment {

    /**
     * Only a starting value; onInitData replaces it based on countryId.
     */
    private int authCodeType = 16;

    @Override
    protected void onInitData() {
        super.onInitData();
        setFragmentSize(SMALL_FRAGMENT_DIALOG_CORNERS);
        // With no country id the type becomes 18, otherwise 16.
        authCodeType = (StringUtil.isEmpty(countryId) ? 18
                : 16);
    }

    @Override
    protected void onInitTitle(boolean showBackWhenCloseBtn) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SmsDynamicCodeVerifyFragment_1"));
        mTitleLayout.setCloseListener(null);
    }

    /**
     * Opened without an account, the screen starts a phone login: the submit button
     * (PhoneLoginClickListener) checks the number first.
     */
    @Override
    protected void onInitViewData() {
        // When an account is already given, the submit listener from the base screen is left in
        // place.
        if (StringUtil.isEmpty(account)) {
            submitButton.setOnClickListener(new PhoneLoginClickListener(this));
        }
    }

    @Override
    protected int getLayoutResId() {
        return getResLayoutId("lib_fragment_verification_login");
    }

    @Override
    protected void setButtonsEnabled(boolean enabled) {
        // The submit button, phone field and resend button are always enabled or disabled
        // together.
        submitButton.setEnabled(enabled);
        cellphoneEdit.setEnabled(enabled);
        resendButton.setEnabled(enabled);
    }

    /**
     * send login code
     */
    @Override
    protected void requestCode(String code) {
        // If the activity is no longer valid, the code is dropped without sending a login request.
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
            // Checks only the number; the country id is kept for the follow-up screen or request.
            return (new AccountApi(VerificationLoginFragment.this.mContext)).queryCellphone(account);
        }

        protected final void onSuccess(ApiResponse2<?> result) {
            // The response data is cast to CellphoneInfo, and a null value is routed the same way
            // as an existing account.
            CellphoneInfo checkResult = (CellphoneInfo) result.getData();
            if (checkResult == null || checkResult.isExist()) {
                Bundle args = new Bundle();
                args.putString("countryId", countryId);
                args.putString("account", account);
                // The country and number go to the password login screen so it opens with the
                // number already filled.
                VerificationLoginFragment.this.switchFragment(LocalLoginFragment.class, args);
            } else {
                // The argument 0 is not read by SendCodeTask.doInBackground.
                new SendCodeTask(countryId, account).execute(0);
            }
        }
    }

    @Override
    protected void onCodeResult(ApiResponse<?> responseData, String code) {
    }

    @Override
    protected ApiResponse<?> sendFirstCode(String countryId, String account) {
        // An empty account returns null, sends nothing and leaves authCodeType unchanged.
        AccountApi api = new AccountApi(mContext);
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        // Both branches send email codes the same way and differ only in the SMS type. No country
        // with "13800000000" sets 18, while a country id with the same number sets 16.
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
     * Same empty and "@" handling as sendFirstCode, but SMS here always uses type 17.
     */
    @Override
    protected ApiResponse<?> sendCodeRequest(String countryId, String account) {
        AccountApi api = new AccountApi(mContext);
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        // Unlike sendFirstCode, the country id is not checked here, so every SMS resend sets type
        // 17.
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
            // Type 16 is hard-coded, matching the "16" put into the next screen's arguments.
            return (new AccountApi(VerificationLoginFragment.this.mContext)).sendCaptchaWithArea(countryId, account,
                    16);
        }

        protected final void onSuccess(ApiResponse2<?> result) {
            Bundle args = new Bundle();
            args.putString("countryId", countryId);
            args.putString("account", account);
            args.putBoolean("isShowRealNameTips", true);

            // The type is passed as the string "16". In this class, onInitData derives
            // authCodeType from countryId rather than from this key.
            args.putString("dfgaAuthCodeType", "16");
            VerificationLoginFragment.this.switchFragment(VerificationLoginFragment.class, args);
        }
    }

    @Override
    protected String getCodeTypeText() {
        // The current type is returned as a decimal string, for example "18".
        return String.valueOf(authCodeType);
    }

    static final class PhoneLoginClickListener
        implements View.OnClickListener
    {

        PhoneLoginClickListener(VerificationLoginFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v)
        {
            // The number is read from the base screen's phone field and trimmed.
            String cellphone = fragment.cellphoneEdit.getText().toString().trim();
            HashMap<String, String> tags = ResourceUtil.getEventParams(fragment.mContext);
            tags.put("areaCode", fragment.countryId);
            tags.put("cellphone", cellphone);
            PayTracker.getInstance().track(fragment.getActivity(), "clickPhoneLoginButton", tags);
            // Without braces, the else belongs to the inner if. With no connection nothing
            // happens, an invalid number shows a toast, and a valid one starts CheckAccountTask.
            if(NetworkUtils.getInstance(fragment.mContext).isConnected())
                if(!StringUtil.isValidPhone(fragment.countryId, cellphone))
                    ToastUtil.show(fragment.getActivity(), fragment.getResString("BindPhoneFragment_2"));
                else
                    fragment.new CheckAccountTask(fragment.countryId, cellphone).execute(0);
        }

        final VerificationLoginFragment fragment;
    }

    /**
     * Country list selection on a code screen. It switches the country, closes the list and popup,
     * and tracks the choice.
     */
    public static final class CountryClickListener
        implements AdapterView.OnItemClickListener
    {

        public CountryClickListener(BaseAuthCodeFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // With no country list loaded, the click does nothing and the popup stays open.
            if(fragment.countryCodes != null)
            {
                // Choosing a different country updates the area code and id and clears the typed
                // number, while picking the current country keeps it.
                if(!fragment.countryCodes.get(position).getId().equals(fragment.countryId))
                {
                    fragment.areaCode = fragment.countryCodes.get(position).getCode();
                    fragment.countryId = fragment.countryCodes.get(position).getId();
                    fragment.cellphoneEdit.setText("");
                }
                // The area code display refresh, popup close and tracking run even when the
                // selection did not change.
                fragment.showAreaCode();
                fragment.countryPopup.hidePopupWindow();
                HashMap<String, String> tags = ResourceUtil.getEventParams(fragment.mContext);
                tags.put("areaCode", fragment.countryId);
                PayTracker.getInstance().track(fragment.getActivity(), "clickPhoneCodeButton", tags);
            }
        }

        final BaseAuthCodeFragment fragment;
    }
}
