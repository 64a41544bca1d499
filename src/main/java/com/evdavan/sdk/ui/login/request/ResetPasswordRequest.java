/*
 * Resets the password in the background through ApiClient, using the account, the code and the new
 * password. On success it shows a toast and finishes the activity it was given. The activity must
 * still be alive when onSuccess runs, because the toast and finish use it directly.
 */
package com.evdavan.sdk.ui.login.request;

import android.app.Activity;

import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Sets a new password for the account (a phone or an e-mail) with the code sent to it. On success
 * the find-password screens close, back to the login screen they were opened from; a refused code
 * shows the server's message and the screen stays.
 */
public class ResetPasswordRequest extends AbstractResponseHandler {

    private final Activity activity;
    private final String account;
    private final String authCode;
    private final String newPassword;

    public ResetPasswordRequest(Activity activity, String account, String authCode, String newPassword) {
        super(activity, ResourceUtil.getString(activity, "lib_password_resetting"));
        this.activity = activity;
        this.account = account;
        this.authCode = authCode;
        this.newPassword = newPassword;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The new password is sent as given, with no check here.
        return new ApiClient(activity).resetPassword(account, authCode, newPassword);
    }

    @Override
    protected void onSuccess(ApiResponse2<?> response) {
        ToastUtil.show(activity, ResourceUtil.getString(activity, "lib_password_reset_success"));
        // Only the activity passed in is finished, and any screen below it stays.
        activity.finish();
    }
}
