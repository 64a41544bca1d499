/*
 * A process-wide singleton holding the state the SDK's parts share between calls: the logged-in
 * account, the init flag, the game's context and its login listener. The account is read and
 * written under the instance lock; the other fields are plain. It also answers the pay module's
 * requests for the account and the account dialog, and records logins that created a new account.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.evdavan.pay.bridge.PayBridge;
import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.manager.LoginManager;

import java.util.HashMap;

/**
 * Session state: the logged-in account, whether init finished, the game's context, the game's
 * login listener and the extra config from the SDK config.
 */
public final class AccountSession {

    private static final AccountSession instance = new AccountSession();

    private Account account;
    private boolean initialized;
    private Context gameContext;
    private EvdavanPlatform.OnLoginListener loginListener;
    private String extraConfig;

    private AccountSession() {
    }

    public static AccountSession getInstance() {
        return instance;
    }

    public synchronized void saveAccount(Account account) {
        this.account = account;
    }

    public synchronized Account getSessionAccount(Context context) {
        return account;
    }

    public synchronized void logout(Context context) {
        // Only the in-memory account is dropped; writing back the stored account is left to the
        // caller.
        account = null;
    }

    public synchronized boolean isLogin() {
        return account != null;
    }

    /**
     * The float window shows only over a logged-in game.
     */
    public boolean canShowFloatView(Context context) {
        return isLogin();
    }

    public static boolean isFullScreen(Activity activity) {
        // True when the window's flags include FLAG_FULLSCREEN, whatever the other bits are.
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setGameContext(Context gameContext) {
        this.gameContext = gameContext;
    }

    /**
     * The game's context, or the given one before init.
     */
    public Context getGameContext(Context context) {
        // With no game context yet and a null argument, as cancelLogin and recordNewLogin pass,
        // the result is null.
        return gameContext != null ? gameContext : context;
    }

    public void setLoginListener(EvdavanPlatform.OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Tells the game how its login ended: 0 logged in (with the account), 1 failed, 2 logged out
     * (switch account), 3 cancelled.
     */
    public void notifyLoginResult(Context context, int code) {
        if (loginListener != null) {
            // The account goes along only with code 0. Any other code passes null, even if an
            // account is still in the session.
            loginListener.onLoginResult(code, code == 0 ? getSessionAccount(context) : null);
        }
    }

    /**
     * The pay module asks for the account: with nobody logged in the login screens open, else the
     * pay module is told the current account.
     */
    public void handleAccountRequest(Context context) {
        Account current = getSessionAccount(context);
        // With nobody logged in, the login screens open and the pay module is given no account in
        // this call.
        if (current == null) {
            LoginManager.showLogin(context, true);
        } else {
            PayBridge.setAccount(current.getUserId(), current.getToken());
        }
    }

    /**
     * The pay module asks for the account dialog: the account home opens.
     */
    public void handleDialogRequest(Context context) {
        EvdavanPlatform.getInstance().startAccountHome(context);
    }

    /**
     * A login that made a new account: recorded for the statistics with its platform.
     */
    public void recordNewLogin(int platform) {
        // The uid-free common params, plus the platform as text; for example, platform 3 is sent
        // as "3".
        HashMap<String, String> params = CommonParams.emptyUidParams();
        params.put("platform", String.valueOf(platform));
        // Sent with the game's context, which is null until init or login sets it.
        PayTracker.track(getGameContext(null), "registerSuccess", params);
    }

    public void setExtraConfig(String extraConfig) {
        this.extraConfig = extraConfig;
    }
}
