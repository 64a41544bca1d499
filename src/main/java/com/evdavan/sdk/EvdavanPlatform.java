/*
 * The SDK's entry point for the game, a process-wide singleton. init saves the app info, starts
 * the config, list and token-check tasks, and hooks the pay module. It then asks for the
 * phone-state permission, either at once or, on a first start, through the pending start that runs
 * after the user-agreement screen. The permission answer reaches the init listener through
 * InitPermissionCallback. login either logs in with the last stored token or opens the login
 * screens, leaving the listener with AccountSession for whoever finishes the login. All permission
 * requests share one pending callback, so the game must forward onRequestPermissionsResult.
 */
package com.evdavan.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdavan.pay.bridge.PayBridge;
import com.evdavan.pay.task.CompatAsyncTask;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.floatwindow.FloatViewConfig;
import com.evdavan.sdk.floatwindow.FloatWindowManager;
import com.evdavan.sdk.login.InitPermissionCallback;
import com.evdavan.sdk.login.LogParams;
import com.evdavan.sdk.login.LogParamsManager;
import com.evdavan.sdk.login.PayCallbackHandler;
import com.evdavan.sdk.login.PayDialogHandler;
import com.evdavan.sdk.login.PayResultHandler;
import com.evdavan.sdk.login.VerifyPermissionCallback;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.account.PersonHomeFragment;
import com.evdavan.sdk.ui.account.UserAgreementFragment;
import com.evdavan.sdk.ui.share.ShareMethodPickerFragment;
import com.evdavan.sdk.ui.share.ShareToWeiboFragment;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game calls: init, login, logout and the SDK's screens.
 */
public final class EvdavanPlatform {

    /**
     * The SDK's own request code; results carrying any other code belong to the game and are
     * ignored.
     */
    public static final int PERMISSION_REQUEST_CODE = 0x4e1;
    /**
     * The permissions init asks for; any already granted are not requested again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private static final EvdavanPlatform instance = new EvdavanPlatform();

    /**
     * The callback of the one permission request in flight. A new request replaces it, so an
     * earlier request still unanswered never hears back.
     */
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

    /**
     * The user's answer to the privacy prompt: true agreed, false refused.
     */
    public interface OnPrivacyListener {
        void onPrivacyResult(boolean agreed);
    }

    private EvdavanPlatform() {
    }

    public static EvdavanPlatform getInstance() {
        return instance;
    }

    /**
     * Keeps the game's app info, loads the SDK config and the country codes, checks the last
     * account's token, registers the pay module's hooks, and asks for the permissions (after the
     * user-agreement screen while the terms were never agreed); the listener hears the result.
     */
    public void init(Activity activity, int appId, String appKey, int channelId, OnInitListener listener) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        appInfo.setChannelId(channelId);
        // Saved first, because the AccountManager getters read the app info from these
        // preferences.
        AppPreferences.saveAppInfo(activity, appInfo);
        // Recorded so that screens and results reached without an activity can still use the
        // game's context.
        AccountSession.getInstance().setGameContext(activity);
        LogParamsManager logParamsManager = LogParamsManager.getInstance(activity);
        LogParams logParams = logParamsManager.getParams();
        // Each task is started with execute, and init goes on without waiting for its result.
        logParams.new ConfigLoadTask(activity, activity.getApplicationContext()).execute();
        logParams.new ListLoadTask(activity).execute();
        logParamsManager.new TokenCheckTask(activity).execute();
        // The pay module's hooks are set on every init, replacing any from an earlier one.
        PayBridge.setPayCallback(new PayCallbackHandler(logParams, activity));
        PayBridge.setPayDialogCallback(new PayDialogHandler(logParamsManager, activity));
        PayBridge.setPayResultCallback(new PayResultHandler(logParamsManager));
        // One callback object serves both paths below, so the listener hears the same kind of
        // result whether or not the agreement screen came first.
        final InitPermissionCallback callback = new InitPermissionCallback(logParams, activity, listener);
        if (ConfigManager.getInstance().isTermsAgreed(activity)) {
            requestPermissions(activity, PERMISSIONS, callback);
            return;
        }
        // Terms never agreed: the agreement screen opens first, and the start goes on after it.
        SdkCallbackDispatcher.getInstance().setPendingStart(() -> requestPermissions(activity, PERMISSIONS, callback));
        activity.startActivity(ActivityContainer.createIntent(activity, UserAgreementFragment.class).putExtra("user_terms_source", 1));
    }

    private void requestPermissions(Activity activity, String[] permissions, ResourceUtil.PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are requested; with READ_PHONE_STATE granted,
            // missing stays empty.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With nothing to ask, the callback runs at once, before requestPermissions returns,
            // and no system result follows.
            callback.onPermissionResult(true);
            return;
        }
        // Stored before the request, so the forwarded result can find it.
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
        // An empty result array, which Android delivers for an interrupted request, counts as
        // refused. Otherwise every entry must be granted: [granted, denied] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        ResourceUtil.PermissionCallback callback = permissionCallback;
        // Cleared before the call, so a callback that starts another request keeps its own
        // callback, and a repeated result is ignored.
        permissionCallback = null;
        callback.onPermissionResult(granted);
    }

    /**
     * Logs in with the last account's token, or opens the login screens; the listener hears the
     * result.
     */
    public void login(Activity activity, OnLoginListener listener) {
        AccountSession.getInstance().setGameContext(activity);
        // The listener replaces any earlier one, and AccountSession calls it when this login ends.
        AccountSession.getInstance().setLoginListener(listener);
        Account account = AccountDatabase.getInstance(activity).getLastAccount();
        // A stored account with a non-empty token logs in in the background. No account, or a
        // token cleared at logout, opens the login screens instead.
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
     * Scans another device's login QR code to confirm that login with the current account: with the
     * camera permission, the account's token is checked, then the scan screen opens (no account or an
     * invalid token opens the login screens instead).
     */
    public void startScanCode(Activity activity) {
        Account account = AccountManager.getInstance().getCurrentAccount(activity);
        if (account == null) {
            LoginManager.showLogin(activity, true);
            return;
        }
        // Asks for the camera only. If it is not yet granted, the answer reaches
        // VerifyPermissionCallback through onRequestPermissionsResult.
        requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new VerifyPermissionCallback(
                LogParamsManager.getInstance(activity), activity, account));
    }

    /**
     * Opens the account home (the user centre).
     */
    public void startAccountHome(Context context) {
        Intent intent = ActivityContainer.createIntent(context, PersonHomeFragment.class);
        // Android requires a new task to start an activity from a context that is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the float window over the game with the game's settings (side, height, style); it
     * shows only while someone is logged in.
     */
    public void showFloatView(Context context, FloatViewConfig config) {
        // The config is applied before the service starts, so the first show already uses it.
        FloatWindowManager.getInstance().applyConfig(config);
        FloatWindowManager.getInstance().startFloatService(context);
    }

    /**
     * Removes the float window; showFloatView shows it again.
     */
    public void hideFloatView() {
        // Passes false here, where logout passes true.
        FloatWindowManager.getInstance().stopFloatService(false);
    }

    public void setPrivacyListener(OnPrivacyListener listener) {
        SdkCallbackDispatcher.getInstance().setPrivacyListener(listener);
    }

    public void setDebugMode(Context context, boolean debug) {
        // A static flag shared by every Logger call in the process.
        Logger.debugMode = debug;
    }

    /**
     * Opens the share picker (WeChat, WeChat moments, weibo, SMS, e-mail) for the title, text,
     * link and picture (picUrl for WeChat, the local file picPath for weibo and e-mail); the
     * listener hears how the share ended: 0 shared, 1 failed.
     */
    public void startShare(Activity activity, String title, String content, String url, String picUrl,
                           String picPath, OnAccountListener listener) {
        // Held until a share result is set; a second startShare before then replaces the first
        // listener.
        AccountManager.getInstance().setShareListener(listener);
        Intent intent = ActivityContainer.createIntent(activity, ShareMethodPickerFragment.class);
        intent.putExtra("share_title", title);
        intent.putExtra("share_content", content);
        intent.putExtra("share_url", url);
        intent.putExtra("share_pic_url", picUrl);
        intent.putExtra("share_pic_path", picPath);
        activity.startActivity(intent);
    }

    /**
     * Hands the page (title, text, link, with the picture at picUrl as its thumb) to WeChat for a
     * chat, once the picture is loaded. The answer is the WeChat SDK's: false when WeChat is not
     * installed to take it, or when the SDK refuses the message (a text over its length limit).
     */
    public boolean shareToWeixin(Context context, String title, String text, String picUrl, String url) {
        return sendToWeixin(context, title, text, picUrl, url, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * As shareToWeixin, to WeChat moments.
     */
    public boolean shareToWeixinFriend(Context context, String title, String text, String picUrl, String url) {
        return sendToWeixin(context, title, text, picUrl, url, SendMessageToWX.Req.WXSceneTimeline);
    }

    private boolean sendToWeixin(final Context context, String title, String text, final String picUrl, String url, int scene) {
        String appId = AppPreferences.getWeixinAppId(context);
        // true asks the WeChat SDK to check the app signature.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        final WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = text;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WeChat echoes the transaction back in its response, letting an answer be matched to its
        // request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // The picture is downloaded off the main thread and made a 150 px thumb (WeChat takes 64 KB at most).
        new CompatAsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                // A null or empty picUrl skips the download, and the share goes without a thumb.
                byte[] bytes = StringUtil.isEmpty(picUrl) ? null : new ApiClient(context).downloadBytes(picUrl);
                Bitmap picture = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Scaled to exactly 150 by 150 with filtering, whatever the picture's shape, so a
                // 600 by 300 picture is squeezed to a square.
                return picture == null ? null : Bitmap.createScaledBitmap(picture, 150, 150, true);
            }

            @Override
            protected void onPostExecute(Bitmap thumb) {
                // A failed download or undecodable bytes leave the message without a thumb, but it
                // is still sent.
                if (thumb != null) {
                    message.setThumbImage(thumb);
                }
                api.sendReq(req);
            }
        }.start();
        // Computed right away, while the task is still running. true says WeChat is installed and
        // the request passed its check, not that it was sent or shared.
        return api.isWXAppInstalled() && req.checkArgs();
    }

    /**
     * Opens the weibo editor with the text and picture; the share listener hears the result.
     */
    public void shareToSinaWeibo(Context context, String content, String picPath) {
        // Unlike startShare, this sets no listener, so the result goes to whichever listener
        // startShare left pending, if any.
        Intent intent = ActivityContainer.createIntent(context, ShareToWeiboFragment.class);
        intent.putExtra("share_content", content);
        intent.putExtra("share_pic_path", picPath);
        context.startActivity(intent);
    }
}
