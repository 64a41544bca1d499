/*
 * A process-wide singleton that the screens call for the game's registration data and the current
 * account. App id, channel and key are read from AppPreferences on each call, and the account
 * comes from AccountSession. It also ends sessions, keeps the single pending share listener and
 * loads the web-page config in the background. Logout and switchAccount share one path, so both
 * close the float window and write the account back.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdavan.pay.task.CompatAsyncTask;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.WebViewConfig;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.bind.BindThirdPartyFragment;

/**
 * The core the screens reach as mCorePlatform: the game's app id, key and channel, the current
 * account, and logout.
 */
public final class AccountManager {

    private static final AccountManager instance = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Before init has saved any app info, a new empty AppInfo is used, so the getters return its
     * defaults rather than failing on null.
     */
    private static AppInfo appInfo(Context context) {
        AppInfo info = AppPreferences.getAppInfo(context);
        return info != null ? info : new AppInfo();
    }

    public int getAppId(Context context) {
        return appInfo(context).getAppId();
    }

    public int getChannelId(Context context) {
        return appInfo(context).getChannelId();
    }

    /**
     * The secret requests are signed with: the game's app key.
     */
    public String getAppSecret(Context context) {
        String key = appInfo(context).getAppKey();
        // A missing key is returned as an empty string, never null.
        return key == null ? "" : key;
    }

    public Account getCurrentAccount(Context context) {
        return AccountSession.getInstance().getSessionAccount(context);
    }

    /**
     * Ends the session and clears the stored token, so the next login does not log in by itself;
     * the float window, shown only while someone is logged in, closes.
     */
    public void logout(Context context) {
        // Read before the session is cleared, since afterwards getCurrentAccount returns null.
        Account account = getCurrentAccount(context);
        AccountSession.getInstance().logout(context);
        FloatWindowManager.getInstance().stopFloatService(true);
        if (account != null) {
            // The account held at logout is passed to the account manager's updateAccount; with
            // nobody logged in, nothing is written.
            com.evdavan.sdk.manager.AccountManager.updateAccount(context, account);
        }
    }

    /**
     * Logs out, tells the game (2, logged out) and opens the login screens.
     */
    public void switchAccount(Context context) {
        logout(context);
        // Sent after logout, and notifyLoginResult passes no account for code 2, so the game hears
        // the switch with a null account.
        AccountSession.getInstance().notifyLoginResult(context, 2);
        LoginManager.showLogin(context, true);
    }

    public interface WebViewConfigCallback {
        void onConfigLoaded(WebViewConfig config);
    }

    /**
     * Returns the stored web-page config (null when none is stored) and asks the server for it;
     * the server's config reaches the callback when it arrives.
     */
    public WebViewConfig getWebViewConfig(final Context context, final WebViewConfigCallback callback) {
        // The request runs in the background, so the return below comes first. The server's config
        // reaches the callback only on success; a non-zero code or missing data calls nothing.
        new CompatAsyncTask<Object, Object, ApiResponse2<WebViewConfig>>() {
            @Override
            protected ApiResponse2<WebViewConfig> doInBackground(Object... params) {
                return new ApiClient(context).getWebViewConfig();
            }

            @Override
            protected void onPostExecute(ApiResponse2<WebViewConfig> response) {
                if (response.getCode() == 0 && response.getData() != null) {
                    callback.onConfigLoaded(response.getData());
                }
            }
        }.start();
        return AppPreferences.getInstance().getWebViewConfig(context);
    }

    /**
     * The user closed the login screens without logging in: the game hears "cancelled".
     */
    public void cancelLogin() {
        // notifyLoginResult reads the context only for code 0, so for this code the null fallback
        // is never used.
        AccountSession.getInstance().notifyLoginResult(AccountSession.getInstance().getGameContext(null), 3);
    }

    /**
     * A back press on a login page: when it closed the last login screen, the login is cancelled.
     */
    public void onLoginPageClosed() {
        // Closing a page counts as cancelling only when no SDK activity is still open; a back
        // press to an earlier login page does not.
        if (!ActivityStack.getInstance().hasOpenActivity()) {
            cancelLogin();
        }
    }

    private EvdavanPlatform.OnAccountListener shareListener;

    /**
     * The game's listener for the share it started (EvdavanPlatform.startShare).
     */
    public void setShareListener(EvdavanPlatform.OnAccountListener listener) {
        shareListener = listener;
    }

    /**
     * Opens the weibo bind page; once bound, it shares shareInfo's share_content and
     * share_pic_path.
     */
    public void startWeiboBind(Context context, Bundle shareInfo) {
        Intent intent = ActivityContainer.createIntent(context, BindThirdPartyFragment.class);
        intent.putExtra("extra_bind_type", (short) 2);
        intent.putExtra("extra_share_info", shareInfo);
        context.startActivity(intent);
    }

    /**
     * Tells the game how its share ended: 0 shared, 1 failed. The listener hears that share only.
     */
    public void setShareResult(int result) {
        EvdavanPlatform.OnAccountListener listener = shareListener;
        // Cleared before the call, so each listener hears exactly one result, and a later result
        // with no new startShare reaches no one.
        shareListener = null;
        if (listener != null) {
            listener.onCallBack(result);
        }
    }
}
