package com.evdavan.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.login.LogParamsManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.BaseAccountFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.util.ResourceUtil;

/**
 * The login flow: opening the login screens, auto login with a stored token, and finishing a
 * login.
 */
public final class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private static RealNameConfig realNameConfig;
    private static Account verifyAccount;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setRealNameConfig(Context context, RealNameConfig config) {
        realNameConfig = config;
    }

    public static RealNameConfig getRealNameConfig() {
        return realNameConfig;
    }

    /**
     * Checks a stored account's token: 1 logged in, 4 the server wants the phone verified first,
     * 0 the token was refused (it is then cleared) or the check failed.
     */
    public static LoginResult autoLogin(Context context, Account account) {
        ApiResponse2<Account> response = new ApiClient(context).verifyToken(String.valueOf(account.getUserId()), account.getToken());
        LoginResult result = new LoginResult();
        if (response.getCode() == 0) {
            AccountManager.setCurrentAccount(context, response.getData() != null ? response.getData() : account);
            result.setCode(1);
        } else if (response.getCode() == 12004) {
            verifyAccount = account;
            result.setCode(4);
        } else if (response.getCode() == 10004) {
            AccountManager.updateAccount(context, account);
        }
        return result;
    }

    public static void showLogin(Context context, boolean fromGame) {
        Intent intent = new Intent(context, ActivityLogin.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * In phone mode a code is sent to the verified account's phone and the code screen opens.
     */
    public static void showLoginWithVerify(Context context, boolean fromGame, boolean showClose, String verifyMode,
                                           boolean oneClick, String source, String accountType) {
        if (ResourceUtil.verifyModePhone.equals(verifyMode) && verifyAccount != null) {
            new LogParamsManager.SendAuthCodeTask(context, verifyAccount).execute();
        } else {
            showLogin(context, fromGame);
        }
    }

    /**
     * Tells the game the login succeeded, with the session's account.
     */
    public static void onLoginSuccess(Context context, String source) {
        AccountSession.getInstance().notifyLoginResult(context, 0);
    }

    /**
     * Closes the login screens, if the login ran in them.
     */
    public static void finishLogin(Context context) {
        if (context instanceof BaseAccountFragment) {
            ((Activity) context).finish();
        }
    }
}
