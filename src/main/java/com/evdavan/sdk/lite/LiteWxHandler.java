package com.evdavan.sdk.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.ErrorInfo;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.login.lite.LiteLoginCallbacks;
import com.evdavan.sdk.util.DialogFactory;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;

/**
 * Logins that need no login screen of their own: a stored account with its token, an account
 * with its password, and the third-party platforms.
 */
public final class LiteWxHandler {

    private static final LiteWxHandler instance = new LiteWxHandler();

    private LiteWxHandler() {
    }

    public static LiteWxHandler getInstance() {
        return instance;
    }

    /**
     * Starts the login of a third-party platform; the platform's answer comes back through
     * onActivityResult. Joining the platforms' SDKs belongs to the third-party login and is not
     * done yet.
     */
    public void login(Activity activity, ThirdPlatform platform, boolean isBind) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Logs in with the stored account's token. A refused token (10004) is cleared from the stored
     * account.
     */
    public void login(Context context, Account account, boolean showProgress, boolean save,
                      LiteLoginCallbacks.LoginListener listener) {
        run(context, showProgress, save, listener, account, null, null);
    }

    /**
     * Logs in with an account (phone, user name or e-mail) and its password.
     */
    public void login(Context context, String account, String password, boolean showProgress,
                      boolean save, LiteLoginCallbacks.LoginListener listener) {
        run(context, showProgress, save, listener, null, account, password);
    }

    /**
     * The listener hears the result on the main thread; on success the server's account becomes
     * the current one when save is set. showProgress shows a progress dialog meanwhile, whose
     * button stops the login without an answer. A stored account logs in with its token, otherwise
     * the account and password log in.
     */
    private void run(final Context context, final boolean showProgress, final boolean save,
                     final LiteLoginCallbacks.LoginListener listener, final Account storedAccount,
                     final String account, final String password) {
        new AsyncTask<Object, Object, ApiResponse2<Account>>() {
            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    dialog = DialogFactory.createProgressDialog(context, ResourceUtil.getString(context, "lib_logining"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    cancel(true);
                                }
                            });
                    dialog.show();
                }
            }

            @Override
            protected ApiResponse2<Account> doInBackground(Object... params) {
                ApiClient client = new ApiClient(context);
                ApiResponse2<Account> response;
                if (storedAccount != null) {
                    response = client.getAccountInfo(storedAccount);
                    if (response.getCode() == 10004) {
                        AccountManager.updateAccount(context, storedAccount);
                    }
                } else {
                    response = StringUtil.isValidPhone(null, account)
                            ? client.loginByCellphone(account, password) : client.loginByUsername(account, password);
                }
                if (response.getCode() == 0 && response.getData() != null && save) {
                    AccountManager.setCurrentAccount(context, response.getData());
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse2<Account> response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.getCode() == 0) {
                    listener.onSuccess();
                } else {
                    ApiResponse2<ErrorInfo> failure = new ApiResponse2<>();
                    failure.setCode(response.getCode());
                    failure.setMessage(response.getMessage());
                    listener.onFailure(failure);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
