/*
 * Fills in the requests and result handling of BaseAuthCodeFragment from two arguments read in
 * onInitData. Sending, verifying and handling the result all test the same cases in the same
 * order: auth_code_type 6 first, then a value that StringUtil.isEmail accepts, and otherwise a
 * phone number. requestAccount decides which account each request is made for, and only a reply
 * with code 0 changes any state.
 */
package com.evdavan.sdk.ui.bind;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseAuthCodeFragment;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * The code screen: the user types the code sent to a phone or e-mail. auth_code_type 6 verifies
 * the phone of a login that the server held back (12004), and the login then finishes and the
 * login screens close; 7 binds the phone or e-mail to the current account, or
 * (extra_bind_phone_type 3) the phone to the account of a login that waits for it, with the
 * login's temporary user id and token, and the login then finishes.
 */
public class AuthCodeFragment extends BaseAuthCodeFragment {

    /**
     * The screens of a bind flow; a finished bind closes them all.
     */
    private static final Class<?>[] BIND_STEPS = {AuthCodeFragment.class, BindPhoneFragment.class,
            BindEmailFragment.class, CancelBindChoiceFragment.class, CancelBindAuthFragment.class};

    /**
     * Stays 0 without arguments or without the key, as Bundle.getInt defaults to 0, and 0 takes
     * the bind branches.
     */
    private int authCodeType;

    /**
     * Stays 0 without arguments or without the key; only 3 changes behaviour.
     */
    private short bindPhoneType;

    @Override
    protected void onInitData() {
        super.onInitData();
        Bundle args = getArguments();
        if (args != null) {
            authCodeType = args.getInt("auth_code_type");
            bindPhoneType = args.getShort("extra_bind_phone_type");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_auth_code_title"));
    }

    /**
     * Type 6 acts for the account whose auto login waits, bind type 3 for the login's temporary user
     * id and token, every other type for the current one.
     */
    private Account requestAccount() {
        if (bindPhoneType == 3) {
            LoginManager.LoginTempInfo info = LoginManager.getLoginTempInfo(mContext);
            Account account = new Account();
            // The temporary user id must be a decimal number, or parseLong throws.
            account.setUserId(Long.parseLong(info.getUserId()));
            account.setToken(info.getToken());
            return account;
        }
        // Bind type 3 is tested first, so it wins even when auth_code_type is 6.
        return authCodeType == 6 ? LoginManager.getVerifyAccount() : mCorePlatform.getCurrentAccount(mContext);
    }

    @Override
    protected ApiResponse<?> sendFirstCode(String countryId, String account) {
        // The first send is the same request as any later resend.
        return sendCodeRequest(countryId, account);
    }

    @Override
    protected ApiResponse<?> sendCodeRequest(String countryId, String account) {
        ApiClient apiClient = new ApiClient(mContext);
        if (authCodeType == 6) {
            // Type 6 ignores countryId and asks for a code with 6; an e-mail takes no country; a
            // bind phone sends countryId with 12.
            return apiClient.sendCaptchaForAccount(requestAccount(), account, 6);
        } else if (StringUtil.isEmail(account)) {
            return apiClient.sendEmailCaptchaForAccount(requestAccount(), account);
        } else {
            return apiClient.sendCaptchaWithAreaForAccount(requestAccount(), countryId, account, 12);
        }
    }

    @Override
    protected ApiResponse<?> doVerify(String countryId, String account, String code) {
        ApiClient apiClient = new ApiClient(mContext);
        if (authCodeType == 6) {
            return apiClient.verifyCellphoneForAccount(requestAccount(), countryId, account, code, 6);
        } else if (StringUtil.isEmail(account)) {
            // Verification mirrors the send: type 6 checks the phone with countryId and 6, an
            // e-mail goes to changeEmail, and a phone goes to bindCellphone without countryId.
            return apiClient.changeEmail(requestAccount(), account, code);
        } else {
            return apiClient.bindCellphone(requestAccount(), account, code);
        }
    }

    @Override
    protected void onCodeResult(ApiResponse<?> response, String code) {
        if (response.getCode() != 0) {
            return;
        }
        if (bindPhoneType == 3) {
            // 登录前绑定手机成功，完成登录
            Account loggedIn = mCorePlatform.getCurrentAccount(mContext);
            loggedIn.setPhone(account);
            loggedIn.setSetThirdCellphone(true);
            AccountManager.setCurrentAccount(mContext, loggedIn);
            LoginManager.completeLogin(mContext);
            return;
        }
        Account current = requestAccount();
        if (authCodeType == 6) {
            // 手机验证通过，完成登录
            AccountManager.setCurrentAccount(mContext, current);
            LoginManager.onLoginSuccess(mContext, ResourceUtil.loginSourceAuto);
            LoginManager.finishLogin(mContext);
            ActivityStack.getInstance().finishAll();
            return;
        }
        // For a bind, the entered value goes into the e-mail or the phone field by the same test
        // the requests used.
        if (StringUtil.isEmail(account)) {
            current.setEmail(account);
        } else {
            current.setPhone(account);
        }
        AccountManager.setCurrentAccount(mContext, current);
        // Saving first and notifying second lets registered listeners, such as BindAuthFragment,
        // redraw from the updated account.
        AccountManager.getInstance().notifyAccountChanged(current);
        ToastUtil.show(mContext, getResString("lib_bind_success"));
        backToBindEntry();
    }

    /**
     * Closes the screens of the bind flow, back to the screen it started from.
     */
    private void backToBindEntry() {
        FragmentManager manager = getFragmentManager();
        // popBackStackImmediate acts at once, so each pass sees the new top fragment in
        // android.R.id.content. Example: with BindAuthFragment, CancelBindChoiceFragment and
        // AuthCodeFragment on top, the loop pops AuthCodeFragment and CancelBindChoiceFragment,
        // then stops at BindAuthFragment, which is not in BIND_STEPS.
        while (manager.getBackStackEntryCount() > 0 && isBindStep(manager.findFragmentById(android.R.id.content))) {
            manager.popBackStackImmediate();
        }
    }

    /**
     * Class.isInstance returns false for null, so an empty container also ends the loop.
     */
    private static boolean isBindStep(Fragment fragment) {
        for (Class<?> cls : BIND_STEPS) {
            if (cls.isInstance(fragment)) {
                return true;
            }
        }
        return false;
    }
}
