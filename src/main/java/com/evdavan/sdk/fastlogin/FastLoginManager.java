/*
 * Connects the quick-login screens to the SDK's stored data, through one singleton created when
 * the class loads. It reads the last stored account through LastAccountStore and writes login
 * settings to the shared "evdavan_config" preferences. It reports failed logins to PayTracker, and
 * every successful quick login ends in LoginManager.completeLogin. No one-click operator login
 * exists here, so a request for it hands control straight back to the callback. Apart from
 * tempAccount, which only getTempAccount reads here, it holds no state, so its methods need no
 * call order.
 */
package com.evdavan.sdk.fastlogin;

import android.app.Activity;
import android.content.Context;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountTemp;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.login.callback.FastLoginCallback;

import java.util.HashMap;

/**
 * The account a quick login is working on, before it becomes the current account, and the end of a
 * quick login with a stored account.
 */
public final class FastLoginManager {

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final FastLoginManager instance = new FastLoginManager();

    private AccountTemp tempAccount;

    private FastLoginManager() {
    }

    public static FastLoginManager getInstance() {
        return instance;
    }

    public AccountTemp getTempAccount() {
        return tempAccount;
    }

    /**
     * The account logged in last on this device (an empty one when none is stored).
     */
    public AccountTemp getLastLoginInfo(Context context) {
        Account account = LastAccountStore.getInstance().getLastAccount(context);
        // A stored account is wrapped with CommonParams.login as its kind. With none stored, the
        // caller still gets a non-null but empty AccountTemp, so callers need no null check.
        return account != null ? new AccountTemp(account, CommonParams.login) : new AccountTemp();
    }

    /**
     * Opens the one-click (operator) login. This SDK has none, so the user goes on to the other
     * login methods at once.
     */
    public void showFastLogin(Activity activity, boolean isNormalLogin, int type, FastLoginCallback callback) {
        // The callback runs synchronously, before this method returns. activity, isNormalLogin and
        // type are ignored, so callers must not expect any screen to open.
        callback.onOtherLogin();
    }

    /**
     * Keeps how the last login was made (for example CommonParams.token).
     */
    public void saveLoginType(Context context, String loginType) {
        // Shares the "evdavan_config" file with setEnabled. apply() updates the in-memory
        // preferences at once and writes to disk in the background, so a read right after this
        // already sees the new type.
        context.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).edit().putString("login_type", loginType).apply();
    }

    /**
     * Whether the quick login may be offered (the QR code screen turns it off while it shows).
     */
    public void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).edit().putBoolean("fast_login_enabled", enabled).apply();
    }

    /**
     * Forgets the last logged-in user kept in the preferences.
     */
    public void clearLastLogin(Context context) {
        AppPreferences.saveLastLoginUserId(context, 0L);
    }

    /**
     * Records a failed quick login for the statistics.
     */
    public void reportLoginFailure(Context context, String platform, String loginType, ApiResponse<?> response) {
        // Starts from the map that CommonParams.emptyUidParams() returns and adds four keys to it;
        // put overwrites any key of the same name already in the map.
        HashMap<String, String> params = CommonParams.emptyUidParams();
        params.put("platform", platform);
        params.put("loginType", loginType);
        // response must not be null, because its code and message are read directly.
        params.put("code", String.valueOf(response.getCode()));
        params.put("message", response.getMessage());
        PayTracker.track(context, "loginFailed", params);
    }

    /**
     * A quick login the game started: the game hears it and the login screens close.
     */
    public void onNormalLoginSuccess(Context context) {
        // Does exactly what onFastLoginSuccess does.
        LoginManager.completeLogin(context);
    }

    /**
     * A quick login started elsewhere in the SDK ends the same way.
     */
    public void onFastLoginSuccess(Context context) {
        LoginManager.completeLogin(context);
    }
}
