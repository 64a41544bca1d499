/*
 * Logs in in the background by phone or by user name, depending on how the account text parses. It
 * passes every response to LoginManager.verifyLogin. A successful response with an account stores
 * that account as current before onSuccess hands the response to an optional callback. The
 * activity goes to the base handler, and only its application context is kept for the network
 * work.
 */
package com.evdavan.sdk.ui.login.request;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.constant.SdkConstants;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;

/**
 * Logs in with an account (a phone number, or a user name or e-mail) and its password. On success
 * the account is stored as the current one before the callback hears it; a refusal shows the
 * server's message, and an account the server wants verified first goes to that verification.
 */
public class AccountLoginRequest extends AbstractResponseHandler {

    public interface Callback {
        void onSuccess(ApiResponse2<?> response);
    }

    private final Context context;
    private final String account;
    private final String password;
    private Callback callback;

    public AccountLoginRequest(Activity activity, String account, String password) {
        super(activity, ResourceUtil.getString(activity, "lib_verifying_account_and_password"), true, true);
        // The background work uses the application context, so it does not hold on to the
        // activity.
        this.context = activity.getApplicationContext();
        this.account = account;
        this.password = password;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        ApiClient client = new ApiClient(context);
        // Text the phone check accepts is sent to the phone login, and anything else to the
        // username login. An e-mail address, for example, takes the username path.
        ApiResponse2<Account> response = StringUtil.isValidPhone(null, account)
                ? client.loginByCellphone(account, password) : client.loginByUsername(account, password);
        // Called on every response, whatever its code, and before any account is stored.
        LoginManager.verifyLogin(context, response);
        // The account is stored only when the code is 0 and the data is not null, so a refusal
        // never replaces the current account.
        if (response.getCode() == 0 && response.getData() != null) {
            AccountManager.setCurrentAccount(context, response.getData());
        }
        return response;
    }

    @Override
    protected void onSuccess(ApiResponse2<?> response) {
        // With no callback set, a success changes nothing beyond the stored account.
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    /**
     * Code 12004: the account's phone is verified before the login goes on.
     */
    @Override
    protected void onRetry() {
        // The verify screen opens from the base handler's context reference, not from the
        // application context kept above.
        LoginManager.showLoginWithVerify(contextRef.get(), true, true, ResourceUtil.verifyModePhone, false,
                SdkConstants.LOGIN_SOURCE, DfgaParams.getDfgaPlatform(LoginManager.getVerifyAccount()));
    }
}
