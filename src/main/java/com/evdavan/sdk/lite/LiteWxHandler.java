/*
 * Runs logins that need no screen of their own, and relays third-party answers to one login page.
 * setLoginPage must come first. login(Activity, ...) opens QQ, Weibo or TapTap from that page, or
 * sends WeChat a request. Answers return through onActivityResult, or through onResp for WeChat,
 * and each becomes a call on the page's listeners. The token and password logins share run, an
 * AsyncTask that calls ApiClient in the background, may store the result as the current account,
 * and reports to the listener on the main thread.
 */
package com.evdavan.sdk.lite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.ErrorInfo;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.AppPreferences;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.login.lite.LiteLoginCallbacks;
import com.evdavan.sdk.util.DialogFactory;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Logins that need no login screen of their own: a stored account with its token, an account
 * with its password, and the third-party platforms.
 */
public final class LiteWxHandler implements IWXAPIEventHandler {

    private static final LiteWxHandler instance = new LiteWxHandler();

    private LiteWxHandler() {
    }

    public static LiteWxHandler getInstance() {
        return instance;
    }

    /**
     * Kept until the next setLoginPage replaces them, so platform answers always go to the latest
     * page's listeners.
     */
    private Fragment loginPage;
    private IUiListener authListener;
    private WbAuthListener weiboListener;
    /**
     * Kept between login and onActivityResult, because Weibo's result must be handed back to the
     * same handler that started the authorization.
     */
    private SsoHandler ssoHandler;

    /**
     * The login page whose listeners hear the platforms' answers: QQ's, TapTap's and WeChat's
     * authListener, Weibo's weiboListener. The platforms' login pages are opened from it, so their
     * results come back to its onActivityResult, which hands them on here.
     */
    public void setLoginPage(Fragment page, IUiListener authListener, WbAuthListener weiboListener) {
        this.loginPage = page;
        this.authListener = authListener;
        this.weiboListener = weiboListener;
    }

    /**
     * Starts the login of a third-party platform; the platform's answer comes back through
     * onActivityResult. WeChat answers the game's wxapi.WXEntryActivity, which hands the answer to
     * onResp; when its SDK does not take the request (no WeChat app), the user is told so.
     */
    public void login(Activity activity, ThirdPlatform platform, boolean isBind) {
        switch (platform) {
            case QQ:
                // A new Tencent instance is created each time from the QQ app id in
                // AppPreferences, and opened from loginPage with the scope "all".
                Tencent.createInstance(AppPreferences.getQqAppId(activity), activity).login(loginPage, "all", authListener);
                break;
            case SINA:
                ssoHandler = new SsoHandler(loginPage, AppPreferences.getSinaAppKey(activity));
                ssoHandler.authorize(weiboListener);
                break;
            case WEIXIN:
                String appId = AppPreferences.getWeixinAppId(activity);
                // The third argument of createWXAPI asks the WeChat SDK to check the app
                // signature.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
                api.registerApp(appId);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // WeChat returns this state unchanged with its answer.
                req.state = "login";
                // sendReq returning false is the only failure reported here; later failures arrive
                // through onResp.
                if (!api.sendReq(req)) {
                    ToastUtil.show(activity, ResourceUtil.getString(activity, "lib_weixin_not_installed"));
                }
                break;
            case TAPTAP:
                TapLoginHelper.startTapLogin(loginPage, "public_profile");
                break;
            // Any other platform starts nothing.
            default:
                break;
        }
    }

    /**
     * Hands a platform's login-page result to its SDK, which answers the page's listeners. TapTap's
     * answer reaches the auth listener in QQ's form (openid, access_token).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent goes first, and the hand-off ends if it takes the result. Otherwise the same
        // result goes on to Weibo, if a Weibo login was started, and then to TapTap.
        if (Tencent.onActivityResultData(requestCode, resultCode, data, authListener)) {
            return;
        }
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // A fresh callback is created for each result. TapTap's answer is reshaped into QQ's JSON,
        // so the page's listener handles both in the same way.
        TapLoginHelper.onActivityResult(requestCode, resultCode, data, new TapLoginHelper.Callback() {
            @Override
            public void onLoginSuccess(String openId, String accessToken) {
                Map<String, String> answer = new HashMap<>();
                answer.put("openid", openId);
                answer.put("access_token", accessToken);
                // For example, openId "u1" and accessToken "t1" give
                // {"openid":"u1","access_token":"t1"}.
                authListener.onComplete(new JSONObject(answer));
            }

            @Override
            public void onLoginCancel() {
                authListener.onCancel();
            }

            @Override
            public void onLoginError(String message) {
                // Every TapTap failure uses the code -1, with its message as both the message and
                // the detail.
                authListener.onError(new UiError(-1, message, message));
            }
        });
    }

    /**
     * WeChat's answer to the login, from the game's wxapi.WXEntryActivity: its code reaches the auth
     * listener in QQ's form, as the access token, which the account server turns into the WeChat
     * user; a cancel or a refusal answers as QQ's, a refusal with WeChat's error text or else its code.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Only auth answers are handled; any other WeChat response is dropped.
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The code goes under access_token with no openid; for example, code "abc" gives
            // {"access_token":"abc"}.
            authListener.onComplete(new JSONObject(Collections.singletonMap("access_token", ((SendAuth.Resp) resp).code)));
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            authListener.onCancel();
        } else {
            // For example, errCode -4 with an empty errStr gives the detail "-4"; with errStr
            // "denied" the detail is "denied".
            String detail = StringUtil.isEmpty(resp.errStr) ? String.valueOf(resp.errCode) : resp.errStr;
            authListener.onError(new UiError(resp.errCode, detail, detail));
        }
    }

    @Override
    public void onReq(BaseReq req) {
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
        // A null storedAccount selects the password path in run.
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
        // executeOnExecutor with the thread pool lets several logins run at once, instead of
        // waiting in AsyncTask's default serial queue.
        new AsyncTask<Object, Object, ApiResponse2<Account>>() {
            // Created only when showProgress is set and null otherwise, which onPostExecute
            // checks.
            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    dialog = DialogFactory.createLoadingDialog(context, ResourceUtil.getString(context, "lib_logining"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // cancel(true) interrupts the background thread. A cancelled
                                    // AsyncTask calls onCancelled instead of onPostExecute, so the
                                    // listener hears nothing.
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
                    // Input shaped like a phone number logs in by cellphone; anything else, such
                    // as a user name or an e-mail, logs in by user name.
                    response = StringUtil.isValidPhone(null, account)
                            ? client.loginByCellphone(account, password) : client.loginByUsername(account, password);
                }
                // Saving happens on the background thread, before the listener hears of success,
                // and only for code 0 with data. For example, code 0 with no data still reports
                // success but saves nothing.
                if (response.getCode() == 0 && response.getData() != null && save) {
                    AccountManager.setCurrentAccount(context, response.getData());
                }
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse2<Account> response) {
                // Checked because the dialog is null when showProgress was not set.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Success depends on code 0 alone, even when the data is null.
                if (response.getCode() == 0) {
                    listener.onSuccess();
                } else {
                    // Only the code and message reach the listener, carried by a new
                    // ApiResponse2<ErrorInfo>, because the listener takes a different type than
                    // the Account response.
                    ApiResponse2<ErrorInfo> failure = new ApiResponse2<>();
                    failure.setCode(response.getCode());
                    failure.setMessage(response.getMessage());
                    listener.onFailure(failure);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
