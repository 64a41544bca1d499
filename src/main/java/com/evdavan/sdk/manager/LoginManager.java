/*
 * Drives a login from start to finish through static state shared by every caller. autoLogin and
 * login ask the server through ApiClient; autoLogin and verifyLogin park an account in
 * verifyAccount when the server answers 12004, and login can leave a LoginTempInfo for the later
 * bind-phone step. The login screens open through ActivityLogin, and completeLogin or
 * finishLoginWithMessage end a login by calling onLoginSuccess and then finishing every activity
 * on the ActivityStack. onLoginSuccess may first detour through the real-name screen. A value set
 * by one login stays in these fields until another call overwrites it; the single instance carries
 * no state of its own.
 */
package com.evdavan.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountTemp;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.ErrorInfo;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.core.RealNameManager;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.login.LogParamsManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseAccountActivity;
import com.evdavan.sdk.ui.bind.BindPhoneFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.RealNameTipsFragment;
import com.evdavan.sdk.ui.login.SelectAccountFragment;
import com.evdavan.sdk.ui.login.SetPasswordFragment;
import com.evdavan.sdk.ui.login.SourceLoginFragment;
import com.evdavan.sdk.util.AccountDisplayUtil;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.util.HashMap;

/**
 * The login flow: opening the login screens, auto login with a stored token, and finishing a
 * login.
 */
public final class LoginManager {

    /**
     * The only instance. Every shown method is static, so getInstance just hands out this object.
     */
    private static final LoginManager instance = new LoginManager();

    /**
     * Read only by onLoginSuccess. While it is null, the real-name step is never forced.
     */
    private static RealNameConfig realNameConfig;
    /**
     * Written by autoLogin, verifyLogin and setVerifyAccount and never cleared here.
     * showLoginWithVerify sends the phone code to this account.
     */
    private static Account verifyAccount;
    /**
     * Reset to null at the start of each username login and refilled by saveToken. The bind-phone
     * step reads it through getLoginTempInfo.
     */
    private static LoginTempInfo loginTempInfo;
    /**
     * Written by recordSource and handed to onLoginSuccess by continueLogin.
     */
    private static String loginSource;
    private static int loginTempPlatform;
    private static ErrorInfo verifyInfo;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Replaces the config that every later onLoginSuccess consults. Passing null turns the
     * real-name detour off.
     */
    public static void setRealNameConfig(Context context, RealNameConfig config) {
        realNameConfig = config;
    }

    /**
     * Checks a stored account's token: 1 logged in, 4 the server wants the phone verified first,
     * 0 the token was refused (it is then cleared) or the check failed.
     */
    public static LoginResult autoLogin(Context context, Account account) {
        // The answer comes back as the return value, so autoLogin waits for the server before
        // going on.
        ApiResponse2<Account> response = new ApiClient(context).verifyToken(String.valueOf(account.getUserId()), account.getToken());
        // Any branch that sets no code returns the result as created, for example a 10004 answer
        // or a failed call.
        LoginResult result = new LoginResult();
        if (response.getCode() == 0) {
            // Prefers the server's fresh account data and falls back to the stored account when
            // the answer carries none.
            AccountManager.setCurrentAccount(context, response.getData() != null ? response.getData() : account);
            result.setCode(1);
        } else if (response.getCode() == 12004) {
            // Parked so that showLoginWithVerify can later send a code to this account's phone.
            verifyAccount = account;
            result.setCode(4);
        } else if (response.getCode() == 10004) {
            AccountManager.updateAccount(context, account);
        }
        return result;
    }

    /**
     * The stored account whose auto login waits for its phone to be verified (see autoLogin).
     */
    public static Account getVerifyAccount() {
        return verifyAccount;
    }

    /**
     * Keeps the account of a login whose phone must be verified first (its 12004 answer).
     */
    public static void setVerifyAccount(Account account) {
        verifyAccount = account;
    }

    /**
     * A password login the server took: when it wants the account verified first (12004 from
     * verifyAccount), the account waits as the verify account and the answer takes that code.
     */
    public static void verifyLogin(Context context, ApiResponse2<Account> response) {
        // Only a successful login that has data triggers the extra verifyAccount call. Rewriting
        // the code to 12004 matters because login then sees a non-zero code and skips
        // setCurrentAccount.
        if (response.getCode() == 0 && response.getData() != null
                && new ApiClient(context).verifyAccount(response.getData()).getCode() == 12004) {
            verifyAccount = response.getData();
            response.setCode(12004);
        }
    }

    /**
     * Opens the stored-accounts screen, or the login-method screen when no account is stored.
     */
    public static void showLogin(Context context, boolean fromGame) {
        // An empty account database picks SourceLoginFragment; otherwise SelectAccountFragment
        // lists the stored accounts.
        boolean noAccount = AccountDatabase.getInstance(context).getAccounts().isEmpty();
        context.startActivity(ActivityLogin.createIntent(context, ActivityLogin.class,
                noAccount ? SourceLoginFragment.class : SelectAccountFragment.class, fromGame));
    }

    /**
     * In phone mode a code is sent to the verified account's phone and the code screen opens.
     */
    public static void showLoginWithVerify(Context context, boolean fromGame, boolean showClose, String verifyMode,
                                           boolean oneClick, String source, String accountType) {
        // Calling equals on the constant lets a null verifyMode fall through to showLogin. Phone
        // mode with no parked account also falls back to the plain login screens.
        if (ResourceUtil.verifyModePhone.equals(verifyMode) && verifyAccount != null) {
            new LogParamsManager.SendAuthCodeTask(context, verifyAccount).execute();
        } else {
            showLogin(context, fromGame);
        }
    }

    /**
     * Tells the game the login succeeded, with the session's account. When the SDK config asks for
     * the real name at login (type 1) and the account has none, the real-name screen opens first:
     * an accepted name lets the login go on, a refusal ends it as failed.
     */
    public static void onLoginSuccess(final Context context, final String source) {
        // The session account, not any account passed to a login call, decides whether the
        // real-name step is needed.
        final Account account = AccountSession.getInstance().getSessionAccount(context);
        // A null config or account, any type other than 1, or an account that already has an
        // identification all skip straight to reporting success.
        if (realNameConfig != null && realNameConfig.getType() == 1 && account != null
                && account.getIdentification() == null) {
            // The listener is set on the shared RealNameManager before the screen opens, replacing
            // any earlier listener, so the screen's answer comes back here.
            RealNameManager.getInstance().setListener(new RealNameManager.RealNameListener() {
                @Override
                public void onRealNameSuccess(Account result) {
                    account.setIdentification(result.getIdentification());
                    AccountManager.setCurrentAccount(context, account);
                    // Recursing re-reads the session account after setCurrentAccount. Once the
                    // account carries an identification, the detour is skipped and code 0 is
                    // reported.
                    onLoginSuccess(context, source);
                }

                @Override
                public void onRealNameFailed(ApiResponse2<Account> response) {
                    ToastUtil.show(context, response.getMessage());
                    // Logs out before reporting code 1, so the game hears of the failure with no
                    // session left behind.
                    AccountSession.getInstance().logout(context);
                    AccountSession.getInstance().notifyLoginResult(context, 1);
                }
            });
            Intent intent = ActivityContainer.createIntent(context, RealNameTipsFragment.class)
                    .putExtra("account", new AccountTemp(account, CommonParams.login));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // Returning here defers notifyLoginResult until the real-name listener answers.
            return;
        }
        AccountSession.getInstance().notifyLoginResult(context, 0);
    }

    /**
     * Logs in with a user name or e-mail and its password; the account becomes the current one
     * unless the server wants it verified first (verifyLogin). An account with no phone yet (the
     * server's setThirdCellphone false) leaves its user id and token as the login's temporary info,
     * for the bind-phone step.
     */
    public static ApiResponse2<Account> login(Context context, String account, String password) {
        // Like autoLogin, this waits for the server's answer before going on.
        ApiResponse2<Account> response = new ApiClient(context).loginByUsername(account, password);
        // Must run before the code check below. A 12004 rewrite made here keeps the account from
        // becoming current.
        verifyLogin(context, response);
        Account result = response.getData();
        // Cleared on every attempt so that a failed login never leaves an earlier login's
        // temporary info behind.
        loginTempInfo = null;
        if (response.getCode() == 0 && result != null) {
            if (!result.isSetThirdCellphone()) {
                // Kept for the bind-phone step, whose type 3 binds with this temporary info.
                saveToken(context, result.getUserId(), result.getToken());
            }
            AccountManager.setCurrentAccount(context, result);
        }
        return response;
    }

    /**
     * A login made on the login screens: the game hears it and the login screens close. An own
     * account (platform 0) with no password gets the set-password screen first; its confirm or
     * skip ends the login.
     */
    public static void completeLogin(Context context) {
        Account account = AccountSession.getInstance().getSessionAccount(context);
        // All four conditions must hold. The instanceof check guards the cast below, so any other
        // context finishes at once.
        if (account != null && account.getPlatform() == 0 && !account.isHasPwd() && context instanceof BaseAccountActivity) {
            Bundle args = new Bundle();
            // The set-password screen shows the account's display name from this bundle key.
            args.putString("account", AccountDisplayUtil.getDisplayName(account));
            ((BaseAccountActivity) context).switchFragment(SetPasswordFragment.class, args);
            return;
        }
        finishLoginWithMessage(context, null);
    }

    /**
     * As completeLogin's end, with a message shown first (none when null).
     */
    public static void finishLoginWithMessage(Context context, String message) {
        ToastUtil.show(context, message);
        // The source is always null here, unlike continueLogin, which passes the recorded
        // loginSource.
        onLoginSuccess(context, null);
        // Runs right after onLoginSuccess returns. It runs even when that call only opened the
        // real-name screen and the game has not yet heard the result.
        ActivityStack.getInstance().finishAll();
    }

    /**
     * A step of the login used outside a login (the set-password screen from the security hub):
     * the account listeners hear the current account again.
     */
    public static void finishOutsideLogin(Context context) {
        // Re-reads the session account instead of taking one from the caller, so the listeners get
        // what the session holds now.
        AccountManager.getInstance().notifyAccountChanged(AccountSession.getInstance().getSessionAccount(context));
    }

    /**
     * Closes the login screens, if the login ran in them.
     */
    public static void finishLogin(Context context) {
        // Any context that is not a BaseAccountActivity is left open.
        if (context instanceof BaseAccountActivity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Implemented by a login host that can show the login screens in the small (mini) style.
     */
    public interface LoginCallback {
        boolean isMiniStyle();

        /**
         * Whether the game started this login (its login call), not another screen of the SDK.
         */
        boolean isNormalLogin();
    }

    /**
     * Implemented by the host activity of the screens: whether they are steps of a login.
     */
    public interface LoginFlowHost {
        boolean isInLoginFlow();
    }

    /**
     * A login that waits for one more step (binding a phone) before it finishes: its user id and
     * token.
     */
    public static final class LoginTempInfo {
        /**
         * Kept as text; saveToken converts the numeric id.
         */
        private final String userId;
        private final String token;

        public LoginTempInfo(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Null until saveToken runs, and set back to null by each username login.
     */
    public static LoginTempInfo getLoginTempInfo(Context context) {
        return loginTempInfo;
    }

    /**
     * Keeps the user id and token of a login that waits for one more step.
     */
    public static void saveToken(Context context, long userId, String token) {
        // Overwrites any earlier info. For example, user id 42 is stored as the string "42".
        loginTempInfo = new LoginTempInfo(String.valueOf(userId), token);
    }

    public static void savePlatform(Context context, int platform) {
        loginTempPlatform = platform;
    }

    /**
     * Keeps what the server asked to verify (its 12004 answer) for the verification step.
     */
    public static void saveVerifyInfo(Context context, ErrorInfo info) {
        verifyInfo = info;
    }

    /**
     * A login that needs a bound phone first opens the bind-phone screen in a login host (bind type
     * 3: it binds with the login's temporary info; binding or skipping ends the login).
     */
    public static void startBindPhone(Context context) {
        startBindPhone(context, false);
    }

    /**
     * As startBindPhone, for a login the game started.
     */
    public static void startPlatformBindPhone(Context context) {
        startBindPhone(context, true);
    }

    private static void startBindPhone(Context context, boolean normalLogin) {
        // The type is put as a short, so the bind screen must read it with getShortExtra; reading
        // it as an int yields the default instead.
        context.startActivity(ActivityLogin.createIntent(context, ActivityLogin.class, BindPhoneFragment.class, normalLogin)
                .putExtra("extra_bind_phone_type", (short) 3));
    }

    /**
     * The steps of a third-party login, recorded for the statistics.
     */
    public static void onThirdLoginStart(Context context, boolean normalLogin, String stage) {
        // Starts from the parameter set without a user id and adds the stage. Each event builds a
        // fresh map, so no keys carry over between reports.
        HashMap<String, String> params = CommonParams.emptyUidParams();
        params.put("stage", stage);
        PayTracker.track(context, "thirdLoginStart", params);
    }

    /**
     * result must not be null. Its code is sent as text, for example 10004 becomes "10004".
     */
    public static void onThirdLoginFailed(Context context, String loginType, String source, ApiResponse<?> result) {
        HashMap<String, String> params = CommonParams.emptyUidParams();
        params.put("loginType", loginType);
        params.put("source", source);
        params.put("code", String.valueOf(result.getCode()));
        PayTracker.track(context, "thirdLoginFailed", params);
    }

    public static void onThirdLoginSuccess(Context context, String source) {
        // Success takes the context's uid parameters, unlike the start and failure events.
        HashMap<String, String> params = CommonParams.contextUidParams(context);
        params.put("source", source);
        PayTracker.track(context, "thirdLoginSuccess", params);
    }

    /**
     * Remembers how the current login went on, for example that binding a phone was skipped.
     */
    public static void recordSource(Context context, String source) {
        // Overwritten by every call and never reset here, so a later continueLogin reports the
        // last recorded source.
        loginSource = source;
    }

    /**
     * A mini-style host stays open and the login goes on: the game hears it succeeded.
     */
    public static void continueLogin(Context context) {
        // Unlike finishLoginWithMessage, nothing closes the login screens here.
        onLoginSuccess(context, loginSource);
    }
}
