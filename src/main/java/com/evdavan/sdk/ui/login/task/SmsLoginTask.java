/*
 * Logs in with the phone and its code in the background. A successful response with an account
 * makes it current, and if the server marks it as a new login, records that with its platform.
 * onSuccess then completes the login with the same activity. The activity must outlive the
 * request, because both steps use it.
 */
package com.evdavan.sdk.ui.login.task;

import android.app.Activity;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.util.ResourceUtil;

/**
 * Logs in with the code sent to the phone (a phone with no account gets a new one). The account
 * becomes the current one and the login finishes; a refused code shows the server's message and
 * the screen stays.
 */
public class SmsLoginTask extends AbstractResponseHandler {

    private final Activity activity;
    private final String countryId;
    private final String cellphone;
    private final String code;
    private final int authCodeType;

    public SmsLoginTask(Activity activity, String countryId, String cellphone, String code, int authCodeType) {
        super(activity, ResourceUtil.getString(activity, "lib_verifying"));
        this.activity = activity;
        this.countryId = countryId;
        this.cellphone = cellphone;
        this.code = code;
        this.authCodeType = authCodeType;
    }

    @Override
    protected Object doInBackground(Object... params) {
        ApiResponse2<Account> response = new ApiClient(activity).loginByCaptcha(countryId, cellphone, code, authCodeType);
        Account account = response.getData();
        // Both the code 0 and a non-null account are needed, so a refused code stores nothing.
        if (response.getCode() == 0 && account != null) {
            if (account.isNewLogin()) {
                // The new-login record is made before the account is set as current.
                AccountSession.getInstance().recordNewLogin(account.getPlatform());
            }
            // Stored in the background, so the account is current before onSuccess completes the
            // login.
            AccountManager.setCurrentAccount(activity, account);
        }
        return response;
    }

    @Override
    protected void onSuccess(ApiResponse2<?> response) {
        LoginManager.completeLogin(activity);
    }
}
