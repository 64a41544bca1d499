/*
 * Base login fragment that turns a tapped login button into a login: loginClickListener reads the
 * button's login type from its tag, checks isPlatformEnabled (showing a protocol dialog when that
 * fails) and then opens a login fragment or starts a third-party login. Third-party logins pass a
 * one-time consent dialog, store thirdPlatform and hand off to LiteWxHandler with a QQ-style
 * listener and a Weibo listener. Their answers come back through handleAuthResult or
 * WeiboAuthListener, which start ThirdPartyLoginTask or WeiboLoginTask. Those tasks log in, verify
 * and store the account in doInBackground, then bind a phone, verify a phone, report failure or
 * complete the login.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.pay.config.PayConfig;
import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.ErrorInfo;
import com.evdavan.sdk.common.CommonParams;
import com.evdavan.sdk.common.DfgaParams;
import com.evdavan.sdk.common.ThirdPlatform;
import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.config.LoginTypeChecker;
import com.evdavan.sdk.constant.SdkConstants;
import com.evdavan.sdk.dialog.CustomDialog;
import com.evdavan.sdk.lite.LiteWxHandler;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ColorUtil;
import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtils;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseLoginPage extends BaseFragment {

    /**
     * Log tag for this page and for AuthorSwitchLoginListener, which logs under it too.
     */
    static final String TAG = BaseLoginPage.class.getCanonicalName();

    /**
     * Taps counted by the debug-mode trigger; reset to 0 each time debug mode is switched on.
     */
    private int debugTapCount = 0;

    /**
     * Login types left after loadEnabledLoginTypes filters the configured ones; null until it
     * runs, or when the config returns null.
     */
    protected int[] enabledLoginTypes = null;

    /**
     * The argument "login_translucent" of a login page, handed on to the login-method page.
     */
    protected boolean isTranslucent;

    /**
     * Keeps only the configured login types that are supported.
     */
    protected void loadEnabledLoginTypes() {
        // A null result leaves the field null; any other array, even an empty one, is rebuilt with
        // only supported types in their original order, e.g. [0, 1, 4] becomes [0, 4] if
        // LoginTypeChecker rejects 1.
        enabledLoginTypes = ConfigManager.getInstance().getLoginTypes(mContext);
        if (enabledLoginTypes != null) {
            List<Integer> loginTypes = new ArrayList<Integer>();
            for (int loginType : enabledLoginTypes) {
                if (LoginTypeChecker.isSupported(loginType)) {
                    loginTypes.add(loginType);
                }
            }
            // Copied back into a primitive array sized to the kept types, so no slots are left for
            // the dropped ones.
            enabledLoginTypes = new int[loginTypes.size()];
            for (int i = 0; i < loginTypes.size(); i++) {
                enabledLoginTypes[i] = loginTypes.get(i);
            }
        }
    }

    /**
     * Shared handler for the login buttons; each button must carry its Integer login type as its
     * view tag, since the unboxing cast throws on a null or non-Integer tag.
     */
    protected View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentType = (Integer) v.getTag();
            ConfigManager.getInstance().isImmersive(mContext);
            // Types 0, 4 and 93 open a login fragment in ActivityLogin with the type as platform
            // id, types 1, 2, 13 and 19 start a third-party login, and -100 switches to the
            // QR-code page; any other type does nothing. Each branch except 4 and -100 sends its
            // click event first, and every branch goes on only when checkLoginPrerequisite passes.
            switch (currentType) {
                case 0:
                    PayTracker.getInstance().trackEvent(mContext, 1, "clickEvdaVanEmailLoginButton", CommonParams.emptyUidParams());
                    if (checkLoginPrerequisite(DfgaParams.evdavanEmailPlatform, currentType)) {
                        ActivityLogin.launchWithPlatform(mContext, EmailLoginFragment.class, (short) 0);
                    }
                    break;
                case 4:
                    if (checkLoginPrerequisite(DfgaParams.phonePlatform, currentType)) {
                        ActivityLogin.launchWithPlatform(mContext, VerificationLoginFragment.class, (short) 4);
                    }
                    break;
                case 13:
                    PayTracker.getInstance().trackEvent(mContext, 1, "clickWeChatLoginButton", CommonParams.emptyUidParams());
                    if (checkLoginPrerequisite(DfgaParams.wechatPlatform, currentType)) {
                        startThirdLogin((short) 13);
                    }
                    break;
                case 1:
                    PayTracker.getInstance().trackEvent(mContext, 1, "clickQQLoginButton", CommonParams.emptyUidParams());
                    if (checkLoginPrerequisite(DfgaParams.qqKey, currentType)) {
                        startThirdLogin((short) 1);
                    }
                    break;
                case 2:
                    PayTracker.getInstance().trackEvent(mContext, 1, "clickWeiBoLoginButton", CommonParams.emptyUidParams());
                    if (checkLoginPrerequisite(DfgaParams.weiboKey, currentType)) {
                        startThirdLogin((short) 2);
                    }
                    break;
                case 93:
                    PayTracker.getInstance().trackClickEvent(mContext, "clickNativeWanmeiLoginButton", DfgaParams.emptyParams());
                    if (checkLoginPrerequisite(DfgaParams.wanmeiNativeKey, currentType)) {
                        ActivityLogin.launchWithPlatform(mContext, NativeAccountLoginFragment.class, (short) 93);
                    }
                    break;
                case -100:
                    if (checkLoginPrerequisite(DfgaParams.qrcodePlatform, currentType)) {
                        // The current activity is finished before ActivityStartAccount is launched
                        // with the QR-code fragment.
                        finishActivity();
                        ActivityStartAccount.launch(mContext, QrCodeLoginFragment.class);
                    }
                    break;
                case 19:
                    PayTracker.getInstance().trackClickEvent(mContext, "clickTaptapLoginButton", DfgaParams.emptyParams());
                    if (checkLoginPrerequisite(DfgaParams.taptapPlatform, currentType)) {
                        startThirdLogin((short) 19);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hook for subclasses; here every platform counts as enabled, so the protocol dialog appears
     * only when a subclass returns false.
     */
    protected boolean isPlatformEnabled(String platform) {
        return true;
    }

    /**
     * Returns whether the click may proceed; on false the protocol dialog is shown, and its agree
     * button later carries out the same type's action.
     */
    private boolean checkLoginPrerequisite(String platform, int currentType) {
        boolean enabled = isPlatformEnabled(platform);
        if (!enabled) {
            showProtocolDialog(currentType);
        }
        return enabled;
    }

    /**
     * Called with true just before the protocol dialog's agree button runs the pending login;
     * empty here so subclasses can record the consent.
     */
    protected void onProtocolAgreed(boolean agreed) {
    }

    /**
     * Turns on debug mode after the view has been tapped more than 20 times.
     */
    protected void setupDebugModeTrigger(View view) {
        // A null view is rejected with IllegalArgumentException before any listener is set.
        if (view == null) {
            throw new IllegalArgumentException();
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 1 to 20 only count up to 20; the 21st tap shows the debug message, turns
                // debug mode on and resets the count, so another 21 taps are needed to trigger it
                // again.
                if (debugTapCount < 20) {
                    debugTapCount++;
                } else {
                    ToastUtil.show(mContext, PayConfig.getDebugMessage());
                    EvdavanPlatform.getInstance().setDebugMode(mContext, true);
                    debugTapCount = 0;
                }
            }
        });
    }

    /**
     * The stored consent flag decides the path: before the first agreement the sensitive-info
     * dialog is shown and only its agree button starts the login; after that, loginWithPlatform
     * runs at once.
     */
    protected void startThirdLogin(short platformId) {
        if (!ConfigManager.getInstance().isThirdLoginAgreed(mContext)) { // 第一次是否同意
            showSensitiveInfoDialog(platformId);
        } else {
            loginWithPlatform(platformId);
        }
    }

    /**
     * The platform of the third-party login under way; QQ (1), WeChat (13) and TapTap (19) answer
     * through AuthorSwitchLoginListener.
     */
    private short thirdPlatform;

    /**
     * 根据不同平台启动登录连接
     */
    private void loginWithPlatform(final short platformId) {
        // Stored before the login starts, so handleAuthResult can tell ThirdPartyLoginTask which
        // platform answered.
        thirdPlatform = platformId;
        // Listeners are registered again on every login: the AuthorSwitchLoginListener for QQ,
        // WeChat and TapTap, the WbAuthListener for Sina.
        LiteWxHandler.getInstance().setLoginPage(this, new AuthorSwitchLoginListener(this), new WeiboAuthListener());
        // Ids other than 1, 2, 13 and 19 register the listeners but start no login.
        if (platformId == 1) {
            LiteWxHandler.getInstance().login(mActivity, ThirdPlatform.QQ, false);
        } else if (platformId == 2) {
            LiteWxHandler.getInstance().login(mActivity, ThirdPlatform.SINA, false);
        } else if (platformId == 13) {
            LiteWxHandler.getInstance().login(mActivity, ThirdPlatform.WEIXIN, false);
        } else if (platformId == 19) {
            LiteWxHandler.getInstance().login(mActivity, ThirdPlatform.TAPTAP, false);
        }
    }

    /**
     * Consent dialog shown before the first third-party login; the disagree button has no
     * listener, so declining starts no login and leaves the flag unset, and the dialog appears
     * again on the next try.
     */
    private void showSensitiveInfoDialog(final short platformId) {
        String title = getResString("lib_tips_third_login_sensitive_info_title");
        String message = getResString("lib_tips_third_login_sensitive_info_message");

        String agreeProtocol = getResString("lib_serve_terms_agree");
        String disagreeProtocol = getResString("lib_serve_terms_disagree");

        CustomDialog alertDialog = new CustomDialog.DialogBuilder(mContext, getResStyleId("LibDialog")).setTitle(title).setMessage(message).setPositiveButton(agreeProtocol, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before logging in, so later third-party logins skip this dialog.
                ConfigManager.getInstance().setThirdLoginAgreed(mContext, true);
                loginWithPlatform(platformId);
            }
        }).setNegativeButton(disagreeProtocol, null).create();

        // In immersive mode the dialog's window is set up by DisplayUtils before it is shown.
        if (ConfigManager.getInstance().isImmersive(mContext)) {
            DisplayUtils.setupWindow(alertDialog.getWindow());
        }

        alertDialog.show();
    }

    /**
     * Protocol dialog for a login type whose platform check failed; agreeing reports the consent
     * and replays that type's action without checking isPlatformEnabled again or sending the click
     * event again.
     */
    private void showProtocolDialog(final int currentType) {
        String agreeProtocol = getResString("lib_protocol_agree");
        String disagreeProtocol = getResString("lib_protocol_disagree");

        final CustomDialog alertDialog = new CustomDialog.DialogBuilder(
                mContext, getResStyleId("LibDialog")).setPositiveButton(agreeProtocol, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProtocolAgreed(true);
                ConfigManager.getInstance().isImmersive(mContext);
                // Same type mapping as loginClickListener; third-party types still go through
                // startThirdLogin, so the sensitive-info dialog can follow this one.
                switch (currentType) {
                    case 93:
                        ActivityLogin.launchWithPlatform(mContext, NativeAccountLoginFragment.class, (short) 93);
                        break;
                    case 0:
                        ActivityLogin.launchWithPlatform(mContext, EmailLoginFragment.class, (short) 0);
                        break;
                    case 4:
                        ActivityLogin.launchWithPlatform(mContext, VerificationLoginFragment.class, (short) 4);
                        break;
                    case 13:
                        startThirdLogin((short) 13);
                        break;
                    case 1:
                        startThirdLogin((short) 1);
                        break;
                    case 2:
                        startThirdLogin((short) 2);
                        break;
                    case -100:
                        finishActivity();
                        ActivityStartAccount.launch(mContext, QrCodeLoginFragment.class);
                        break;
                    case 19:
                        startThirdLogin((short) 19);
                        break;
                    default:
                        break;
                }
            }
        }).setNegativeButton(disagreeProtocol, null).create();

        // The message view gets the clickable protocol text; LinkMovementMethod is needed for its
        // ClickableSpans to receive clicks, and the transparent highlight hides the tap
        // background.
        TextView content = alertDialog.getMessageView();
        content.setLineSpacing(8, 1.f);
        content.setIncludeFontPadding(false);
        content.setHighlightColor(Color.TRANSPARENT);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(buildProtocolText());

        if (ConfigManager.getInstance().isImmersive(mContext)) {
            DisplayUtils.setupWindow(alertDialog.getWindow());
        }

        alertDialog.show();
    }

    /**
     * Builds prefix, user agreement title, connective and privacy policy title in that order, each
     * title formatted through lib_title_number, and makes the two titles clickable links that open
     * web pages.
     */
    protected SpannableStringBuilder buildProtocolText() {
        String protocolContentPrefix = ResourceUtil.getString(mContext, "lib_protocol_content_prefix");
        String userAgreement = String.format(ResourceUtil.getString(mContext, "lib_title_number"), ResourceUtil.getString(mContext, "lib_wanmei_user_agreement"));
        String and = ResourceUtil.getString(mContext, "lib_protocol_and");
        String privacyPolicy = String.format(ResourceUtil.getString(mContext, "lib_title_number"), ResourceUtil.getString(mContext, "lib_wanmei_personal_information_policy"));

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(protocolContentPrefix);
        // Span bounds are taken around each append, e.g. a 10-character prefix and a 6-character
        // title give a span over [10, 16); SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at either
        // edge outside the link.
        int lengthBefore = style.length();
        style.append(userAgreement);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityLogin.launchWebPage(mContext, "https://www.publisher.example/safestatic/contract.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the default link paint, then drops the underline and applies the
                // configured link colour.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ColorUtil.getColor(mContext, "evdavan_login_privacy_link_text_color"));
            }
        }, lengthBefore, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.append(and);
        // Taken again so the second span starts after the connective text.
        lengthBefore = style.length();
        style.append(privacyPolicy);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityLogin.launchWebPage(mContext, "https://www.publisher.example/safestatic/privacy.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ColorUtil.getColor(mContext, "evdavan_login_privacy_link_text_color"));
            }
        }, lengthBefore, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return style;
    }

    /**
     * Logs in with a Weibo access token and its expiry, then runs the verify steps in
     * doInBackground; the callbacks then bind a phone, verify a phone, report a failure or finish
     * the login.
     */
    private final class WeiboLoginTask extends AbstractResponseHandler {

        private String accessToken;

        private String tokenExpiresAt;

        public WeiboLoginTask(Context context, String accessToken, String tokenExpiresAt) {
            super(context, ResourceUtil.getString(context, "lib_login_tips"), true, true);
            this.accessToken = accessToken;
            this.tokenExpiresAt = tokenExpiresAt;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            Context context = BaseLoginPage.this.mContext;
            ApiClient apiClient = new ApiClient(context);
            // A non-zero login code skips everything below and the server response is returned
            // unchanged.
            ApiResponse response = apiClient.loginByWeibo(accessToken, tokenExpiresAt);
            if (response.getCode() == 0) {
                // A first login on this platform is recorded in AccountSession before the account
                // is verified.
                if (response.getData() != null && ((Account) response.getData()).isNewLogin()) {
                    AccountSession.getInstance().recordNewLogin(((Account) response.getData()).getPlatform());
                }
                Account account = (Account) response.getData();
                ApiResponse result = new ApiResponse2<>();
                ApiResponse verifyResponse = apiClient.verifyAccount(account);
                // Verify code 0: the account is always saved. The token and platform are saved
                // for the bind-phone step only when the info query reports no bound phone.
                if (verifyResponse.getCode() == 0) {
                    // A failed info query or a missing payload leaves the account's phone flag as
                    // the login returned it, and no token or platform is saved.
                    ApiResponse infoResponse = apiClient.verifyToken("" + account.getUserId(), account.getToken());
                    if (infoResponse.getCode() == 0 && infoResponse.getData() != null && !((Account) infoResponse.getData()).isSetThirdCellphone()) {
                        LoginManager.saveToken(context, account.getUserId(), account.getToken());
                        LoginManager.savePlatform(context, account.getPlatform());
                        // Copies the info query's flag, which is false on this branch, so
                        // onSuccess sends the user to bind a phone.
                        account.setSetThirdCellphone(((Account) infoResponse.getData()).isSetThirdCellphone());
                    }
                    com.evdavan.sdk.manager.AccountManager.setCurrentAccount(context, account);
                    result.setCode(verifyResponse.getCode());
                    result.setData(account);
                    return result;
                }
                // On code 12004 the token, verification info and account are saved for the
                // verification that onRetry starts.
                if (verifyResponse.getCode() == 12004) {
                    LoginManager.saveToken(context, account.getUserId(), account.getToken());
                    LoginManager.saveVerifyInfo(context, (ErrorInfo) verifyResponse.getData());
                    LoginManager.setVerifyAccount(account);
                    result.setCode(verifyResponse.getCode());
                    result.setData(account);
                    return result;
                }
                // On code 12001 only the code and message are returned, so the login fails with
                // the server's message.
                if (verifyResponse.getCode() == 12001) {
                    result.setCode(verifyResponse.getCode());
                    result.setMessage(verifyResponse.getMessage());
                    return result;
                }
                // Any other verify code turns the original login response into a failure with code
                // 10004, e.g. a verify code of 1 returns the login response with its code
                // replaced.
                response.setCode(10004);
            }
            return response;
        }

        @Override
        protected final void prepareRequest() {
            super.prepareRequest();
            // The hosting activity must implement LoginManager.LoginCallback, or this cast throws;
            // its isNormalLogin answer is reported with the start of the third-party login.
            boolean platformLogin = ((LoginManager.LoginCallback) BaseLoginPage.this.getActivity()).isNormalLogin();
            LoginManager.onThirdLoginStart(BaseLoginPage.this.mContext, platformLogin, SdkConstants.LOGIN_STAGE);
        }

        /**
         * Code 12004: the account's phone is verified before the login goes on.
         */
        @Override
        protected final void onRetry() {
            verifyPhoneFirst();
        }

        @Override
        protected final void onError(ApiResponse2<?> result) {
            // Reported under the Weibo login type together with the failed result.
            LoginManager.onThirdLoginFailed(BaseLoginPage.this.mContext, SdkConstants.LOGIN_TYPE_WEIBO, SdkConstants.LOGIN_SOURCE,
                    result);
        }

        @Override
        protected final void onSuccess(ApiResponse2<?> result) {
            Account account = (Account) result.getData();
            // A result without an account triggers no navigation.
            if (account == null) {
                return;
            }
            // Success is reported before either navigation.
            LoginManager.onThirdLoginSuccess(BaseLoginPage.this.mContext, SdkConstants.LOGIN_SOURCE);
            // Without a bound phone the bind-phone page opens, the platform variant for a normal
            // login, and this activity stays open; otherwise the login completes and the activity
            // is finished.
            if (!account.isSetThirdCellphone()) {
                boolean platformLogin = ((LoginManager.LoginCallback) BaseLoginPage.this.getActivity()).isNormalLogin();
                if (platformLogin) {
                    LoginManager.startPlatformBindPhone(BaseLoginPage.this.mContext);
                } else {
                    LoginManager.startBindPhone(BaseLoginPage.this.mContext);
                }
            } else {
                boolean platformLogin = ((LoginManager.LoginCallback) BaseLoginPage.this.getActivity()).isNormalLogin();
                LoginManager.completeLogin(BaseLoginPage.this.mContext);
                BaseLoginPage.this.finishActivity();
            }
        }

    }

    /**
     * Same request flow as WeiboLoginTask for platforms that answer with an account name and a
     * credential, here the openid and access token from handleAuthResult, sent with the numeric
     * platform id.
     */
    private final class ThirdPartyLoginTask extends AbstractResponseHandler {

        private String accountName;

        private String credential;

        private int platform;

        public ThirdPartyLoginTask(Context context, int platform, String accountName, String credential) {
            super(context, ResourceUtil.getString(context, "lib_login_tips"), true, true);
            this.platform = platform;
            this.accountName = accountName;
            this.credential = credential;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            Context context = BaseLoginPage.this.mContext;
            ApiClient apiClient = new ApiClient(context);
            ApiResponse response = apiClient.loginByThirdParty(platform, accountName, credential);
            // A non-zero login code returns the server response as is.
            if (response.getCode() == 0) {
                if (response.getData() != null && ((Account) response.getData()).isNewLogin()) {
                    AccountSession.getInstance().recordNewLogin(((Account) response.getData()).getPlatform());
                }
                Account account = (Account) response.getData();
                ApiResponse result = new ApiResponse2<>();
                ApiResponse verifyResponse = apiClient.verifyAccount(account);
                // Verify code 0 makes the account current; its token and platform are saved only
                // when the info query reports no bound phone.
                if (verifyResponse.getCode() == 0) {
                    ApiResponse infoResponse = apiClient.verifyToken("" + account.getUserId(), account.getToken());
                    if (infoResponse.getCode() == 0 && infoResponse.getData() != null && !((Account) infoResponse.getData()).isSetThirdCellphone()) {
                        LoginManager.saveToken(context, account.getUserId(), account.getToken());
                        LoginManager.savePlatform(context, account.getPlatform());
                        account.setSetThirdCellphone(((Account) infoResponse.getData()).isSetThirdCellphone());
                    }
                    com.evdavan.sdk.manager.AccountManager.setCurrentAccount(context, account);
                    result.setCode(verifyResponse.getCode());
                    result.setData(account);
                    return result;
                }
                // Code 12004 keeps token, verify info and account so verifyPhoneFirst can use
                // them.
                if (verifyResponse.getCode() == 12004) {
                    LoginManager.saveToken(context, account.getUserId(), account.getToken());
                    LoginManager.saveVerifyInfo(context, (ErrorInfo) verifyResponse.getData());
                    LoginManager.setVerifyAccount(account);
                    result.setCode(verifyResponse.getCode());
                    result.setData(account);
                    return result;
                }
                // Code 12001 returns only the code and the server's message.
                if (verifyResponse.getCode() == 12001) {
                    result.setCode(verifyResponse.getCode());
                    result.setMessage(verifyResponse.getMessage());
                    return result;
                }
                // Any other verify code becomes 10004 on the original login response.
                response.setCode(10004);
            }
            return response;
        }

        @Override
        protected final void prepareRequest() {
            super.prepareRequest();
            boolean platformLogin = ((LoginManager.LoginCallback) BaseLoginPage.this.getActivity()).isNormalLogin();
            LoginManager.onThirdLoginStart(BaseLoginPage.this.mContext, platformLogin, SdkConstants.LOGIN_STAGE);
        }

        /**
         * Code 12004: the account's phone is verified before the login goes on.
         */
        @Override
        protected final void onRetry() {
            verifyPhoneFirst();
        }

        @Override
        protected final void onError(ApiResponse2<?> result) {
            // Reported under the generic third-party login type rather than the Weibo one.
            LoginManager.onThirdLoginFailed(BaseLoginPage.this.mContext, SdkConstants.LOGIN_TYPE_THIRD, SdkConstants.LOGIN_SOURCE,
                    result);
        }

        @Override
        protected final void onSuccess(ApiResponse2<?> result) {
            Account account = (Account) result.getData();
            // No account in the result means no success report and no navigation.
            if (account == null) {
                return;
            }
            LoginManager.onThirdLoginSuccess(BaseLoginPage.this.mContext, SdkConstants.LOGIN_SOURCE);
            // Same split as the Weibo task: bind a phone when none is set, otherwise complete the
            // login and finish the activity.
            if (!account.isSetThirdCellphone()) {
                boolean platformLogin = ((LoginManager.LoginCallback) BaseLoginPage.this.getActivity()).isNormalLogin();
                if (platformLogin) {
                    LoginManager.startPlatformBindPhone(BaseLoginPage.this.mContext);
                } else {
                    LoginManager.startBindPhone(BaseLoginPage.this.mContext);
                }
            } else {
                boolean platformLogin = ((LoginManager.LoginCallback) BaseLoginPage.this.getActivity()).isNormalLogin();
                LoginManager.completeLogin(BaseLoginPage.this.mContext);
                BaseLoginPage.this.finishActivity();
            }
        }

    }

    /**
     * A login from this page that the server held back (12004): the phone of the account it kept is
     * verified before the login goes on.
     */
    private void verifyPhoneFirst() {
        // Runs on the 12004 path, after doInBackground has stored the verify account; that
        // account's platform is sent with the phone verify mode.
        boolean platformLogin = ((LoginManager.LoginCallback) getActivity()).isNormalLogin();
        LoginManager.showLoginWithVerify(mContext, true, platformLogin, ResourceUtil.verifyModePhone, false,
                SdkConstants.LOGIN_SOURCE, DfgaParams.getDfgaPlatform(LoginManager.getVerifyAccount()));
    }

    /**
     * QQ's (or TapTap's, or WeChat's) auth answer: its openid and access token (WeChat's code) log
     * in with the account server.
     */
    void handleAuthResult(JSONObject authResult) {
        // thirdPlatform must already be set by loginWithPlatform; optString yields an empty string
        // for a missing key, so an answer without openid or access_token still starts the request.
        new ThirdPartyLoginTask(mContext, thirdPlatform, authResult.optString("openid"),
                authResult.optString("access_token")).execute();
    }

    /**
     * IUiListener for QQ-style auth answers; it is an inner class, so it needs a page instance,
     * and onLoginSuccess is the hook AuthorSwitchLoginListener overrides.
     */
    class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null answer or an empty JSON object is only logged and ends the login with no
            // message to the user; an answer that is not a JSONObject fails the cast.
            if (response == null) {
                Logger.debug(TAG, "onComplete: 返回为空 登录失败");
                return;
            }
            JSONObject json = (JSONObject) response;
            if (json != null && json.length() == 0) {
                Logger.debug(TAG, "onComplete: 返回为空 登录失败");
                return;
            }
            Logger.debug(TAG, "onComplete: 登录成功");
            onLoginSuccess(json);
        }

        /**
         * Empty here; it receives only non-empty JSON objects.
         */
        protected void onLoginSuccess(JSONObject json) {

        }

        @Override
        public void onError(UiError uiError) {
            // The SDK's error detail is appended to the localized error text.
            ToastUtil.show(mContext, getResString("lib_login_error") + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            ToastUtil.show(mContext, getResString("lib_user_cancel"));
        }
    }

    /**
     * Sina Weibo auth callbacks; only a non-null token with the network available leads to a
     * server login.
     */
    private final class WeiboAuthListener implements WbAuthListener {

        @Override
        public final void onSuccess(Oauth2AccessToken token) {
            // The success toast shows even when the token is null and no login follows.
            Toast.makeText(mContext, getResString("lib_Sina_auth_success"), Toast.LENGTH_SHORT).show();
            if (token != null) {
                Logger.debug(TAG, "onSuccess");
                boolean networkAvailable = NetworkUtils.getInstance(mContext)
                        .isNetworkAvailable();
                // Without network the auth ends after the toast, with no error shown.
                if (networkAvailable) {
                    // The expiry time is sent as its decimal string.
                    new WeiboLoginTask(mContext,
                            token.getToken(), String.valueOf(token.getExpiresTime()))
                            .execute();
                }
            }
        }

        @Override
        public final void cancel() {
            Toast.makeText(mContext, getResString("lib_Sina_auth_cancel"), Toast.LENGTH_LONG).show();
        }

        @Override
        public final void onFailure(WbConnectErrorMessage errorMessage) {
            // Shows the SDK's error text unchanged.
            Toast.makeText(mContext, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The hosting activity must be an ActivityStartAccount; after its back handling, the
     * com.evdavan.sdk AccountManager, not the manager-package one the tasks use, is told the login
     * page closed.
     */
    @Override
    public void onBackPressed() {
        ((ActivityStartAccount) mActivity).handleBack();
        AccountManager.getInstance().onLoginPageClosed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Every result is forwarded to LiteWxHandler, so third-party logins launched from this
        // page can receive their answers; results unrelated to them are passed along too.
        LiteWxHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
