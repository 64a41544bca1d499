package com.evdavan.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evdavan.pay.bridge.PayBridge;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.login.InitPermissionCallback;
import com.evdavan.sdk.login.LogParams;
import com.evdavan.sdk.login.LogParamsManager;
import com.evdavan.sdk.login.PayCallbackHandler;
import com.evdavan.sdk.login.PayDialogHandler;
import com.evdavan.sdk.login.PayResultHandler;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.util.Logger2;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game calls: init, login, logout and the SDK's screens.
 */
public final class EvdavanPlatform {

    public static final int PERMISSION_REQUEST_CODE = 0x4e1;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private static final EvdavanPlatform instance = new EvdavanPlatform();

    private ResourceUtil.PermissionCallback permissionCallback;

    /**
     * 0 done, 1 failed, 2 cancelled.
     */
    public interface OnAccountListener {
        void onCallBack(int code);
    }

    /**
     * 0 when init finished, -1 when a permission was refused.
     */
    public interface OnInitListener {
        void initFinished(int code);
    }

    /**
     * 0 logged in (with the account), 1 failed, 2 logged out (the user switched account), 3
     * cancelled by the user.
     */
    public interface OnLoginListener {
        void onLoginResult(int code, Account account);
    }

    private EvdavanPlatform() {
    }

    public static EvdavanPlatform getInstance() {
        return instance;
    }

    /**
     * Keeps the game's app info, loads the SDK config and the country codes, checks the last
     * account's token, registers the pay module's hooks, and asks for the permissions; the
     * listener hears the result.
     */
    public void init(Activity activity, int appId, String appKey, int channelId, OnInitListener listener) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        appInfo.setChannelId(channelId);
        AppPreferences.saveAppInfo(activity, appInfo);
        AccountSession.getInstance().setGameContext(activity);
        LogParamsManager logParamsManager = LogParamsManager.getInstance(activity);
        LogParams logParams = logParamsManager.getParams();
        logParams.new ConfigLoadTask(activity, activity.getApplicationContext()).execute();
        logParams.new ListLoadTask(activity).execute();
        logParamsManager.new TokenCheckTask(activity).execute();
        PayBridge.setPayCallback(new PayCallbackHandler(logParams, activity));
        PayBridge.setPayDialogCallback(new PayDialogHandler(logParamsManager, activity));
        PayBridge.setPayResultCallback(new PayResultHandler(logParamsManager));
        requestPermissions(activity, new InitPermissionCallback(logParams, activity, listener));
    }

    private void requestPermissions(Activity activity, ResourceUtil.PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(true);
            return;
        }
        permissionCallback = callback;
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    /**
     * The game hands on its Activity's onRequestPermissionsResult.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        ResourceUtil.PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        callback.onPermissionResult(granted);
    }

    /**
     * Logs in with the last account's token, or opens the login screens; the listener hears the
     * result.
     */
    public void login(Activity activity, OnLoginListener listener) {
        AccountSession.getInstance().setGameContext(activity);
        AccountSession.getInstance().setLoginListener(listener);
        Account account = AccountDatabase.getInstance(activity).getLastAccount();
        if (account != null && !StringUtil.isEmpty(account.getToken())) {
            LogParamsManager.getInstance(activity).new AutoLoginTask(activity, account).execute();
        } else {
            LoginManager.showLogin(activity, true);
        }
    }

    public void logout(Context context) {
        AccountManager.getInstance().logout(context);
    }

    /**
     * Opens the account home (the user centre). Filled by the user-centre issue.
     */
    public void startAccountHome(Context context) {
    }

    public void setDebugMode(Context context, boolean debug) {
        Logger2.debugMode = debug;
    }
}
