/*
 * Eager singleton answering SDK settings. Some answers are fixed, the login list comes from
 * AppPreferences, and the agreement flags and last QR login ids live in the private preferences
 * file "evdavan_config". These are written with apply, so each write reaches disk asynchronously.
 */
package com.evdavan.sdk.config;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.manager.AppPreferences;

/**
 * Settings of the SDK that the game and the user choose.
 */
public final class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * The operating-system type sent with OS info requests: 2 for Android.
     */
    public int getOsType(Context context) {
        return 2;
    }

    /**
     * Whether the SDK's dialogs must keep the system bars hidden: the game's window is full screen.
     */
    public boolean isImmersive(Context context) {
        // A context that is not an Activity, such as an application context, always gives false.
        return context instanceof Activity && AccountSession.isFullScreen((Activity) context);
    }

    /**
     * The login types of the login-method screen: the stored login options, else every type the
     * SDK offers (93 account, 4 phone, 0 e-mail, 13 WeChat, 1 QQ, 2 Weibo, 19 TapTap, -100 QR code).
     */
    public int[] getLoginTypes(Context context) {
        // A stored array that is not null wins even when it is empty; only null falls back to the
        // full list, which is the same set LoginTypeChecker accepts.
        int[] types = AppPreferences.getLoginOptions(context);
        return types != null ? types : new int[]{93, 4, 0, 13, 1, 2, 19, -100};
    }

    /**
     * Whether the one-click (operator) login comes before the other login methods: the SDK config
     * has no such switch, so it does not.
     */
    public boolean isShowFastLogin(Context context) {
        return false;
    }

    /**
     * Whether the user agreed to hand their data to the third-party login platforms.
     */
    public boolean isThirdLoginAgreed(Context context) {
        // Reads false until setThirdLoginAgreed stores an answer; this flag and the terms flag use
        // separate keys in the same file.
        return context.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).getBoolean("third_login_agreed", false);
    }

    public void setThirdLoginAgreed(Context context, boolean agreed) {
        context.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).edit().putBoolean("third_login_agreed", agreed).apply();
    }

    /**
     * The user and the app of the last QR code login.
     */
    public void setUserId(Context context, int userId) {
        // Stored under "user_id" and "app_id"; this class has no getter for them.
        context.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).edit().putInt("user_id", userId).apply();
    }

    public void setAppId(Context context, int appId) {
        context.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).edit().putInt("app_id", appId).apply();
    }

    /**
     * The user's answer to the privacy prompt, false until it is agreed.
     */
    public boolean isTermsAgreed(Context context) {
        return context.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).getBoolean("terms_agreed", false);
    }

    /**
     * Keeps the user's answer to the privacy prompt.
     */
    public void setTermsAgreed(Context context, boolean agreed) {
        // Storing false reads back the same as never having answered.
        context.getSharedPreferences("evdavan_config", Context.MODE_PRIVATE).edit().putBoolean("terms_agreed", agreed).apply();
    }
}
