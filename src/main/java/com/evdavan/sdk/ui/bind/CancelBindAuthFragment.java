/*
 * Runs the code step for unbinding the e-mail address or phone currently bound to the account,
 * through the hooks of BaseAuthCodeFragment. The send and verify hooks both choose the e-mail or
 * the phone API with StringUtil.isEmail and use type 13. onCodeResult moves on only when the
 * response code is 0. The next screen is BindEmailFragment for an e-mail account; for a phone it
 * is BindPhoneFragment, which receives the bind type, a source and "13-2".
 */
package com.evdavan.sdk.ui.bind;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.BaseAuthCodeFragment;
import com.evdavan.sdk.util.StringUtil;

public class CancelBindAuthFragment extends BaseAuthCodeFragment {
    private short bindPhoneType;
    @Override
    protected final ApiResponse<?> sendCodeRequest(String countryId, String account) {
        ApiClient apiClient = new ApiClient(mContext);
        // An empty account sends nothing and returns null instead of a response.
        if (TextUtils.isEmpty(account)) {
            return null;
        } else if (StringUtil.isEmail(account)) {
            return apiClient.sendEmailCaptchaForAccount(mCorePlatform.getCurrentAccount(mContext), account);
        } else {
            return apiClient.sendCaptchaWithAreaForAccount(mCorePlatform.getCurrentAccount(mContext), countryId, account, 13);
        }
    }
    @Override
    protected final ApiResponse<?> sendFirstCode(String countryId, String account) {
        // The first send goes through the same path as a resend.
        return sendCodeRequest(countryId, account);
    }
    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        // account is the field inherited from the base class, so the title follows the same e-mail
        // test as the requests.
        if (StringUtil.isEmail(account)) {
            mTitleLayout.setTitle(getResString("CancelBindAuthFragment_1"));
        } else {
            mTitleLayout.setTitle(getResString("CancelBindAuthFragment_2"));
        }
    }
    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            bindPhoneType = getArguments().getShort("extra_bind_phone_type");
        }
    }
    
    @Override
    protected final ApiResponse<?> doVerify(String countryId, String account, String code) {
        ApiClient apiClient = new ApiClient(mContext);
        // This uses the same email test as sendCodeRequest, so both steps take the same branch
        // for a given account.
        if (StringUtil.isEmail(account)) {
            return apiClient.verifyCaptchaType(mCorePlatform.getCurrentAccount(mContext), code, 13);
        } else {
            return apiClient.verifyCellphoneForAccount(mCorePlatform.getCurrentAccount(mContext), countryId, account, code, 13);
        }
    }

    /**
     * The old e-mail or phone is verified: the new one is bound next.
     */
    @Override
    protected void onCodeResult(ApiResponse<?> response, String code) {
        // A non-zero response does nothing here, so the user stays on this screen.
        if (response.getCode() == 0) {
            goToNextStep(account);
        }
    }
    
    protected final void goToNextStep(String currentId) {
        if (StringUtil.isEmail(currentId)) {
            // The e-mail path passes no arguments, so the bind type is not carried into
            // BindEmailFragment.
            switchFragment(BindEmailFragment.class, null);
        } else {
            Bundle args = new Bundle();
            // bindPhoneType is 0 when this fragment got no arguments, and BindPhoneFragment then
            // reads 0 as well.
            args.putShort("extra_bind_phone_type", bindPhoneType);
            args.putString("source", ResourceUtil.SOURCE_CANCEL_BIND);
            args.putString("dfgaAuthCodeType", "13-2");
            switchFragment(BindPhoneFragment.class, args);
        }
    }
}
