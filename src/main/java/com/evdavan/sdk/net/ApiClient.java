/*
 * Builds, signs and sends the SDK's account, login, captcha, community, message and QR requests,
 * and turns each reply into an ApiResponse2 of the caller's type. Each public call fills a fresh
 * map and passes it to one of a few helpers. addAccountParams or addCommonParams then adds the
 * shared device and app fields and a sign over all values. executeRequest sends the map through
 * RequestSender. Signing must come after every field is in the map, because anything added later
 * is not covered; most helpers change the caller's map in place. Empty replies and parse failures
 * come back as a new, unfilled ApiResponse2 rather than an exception.
 */
package com.evdavan.sdk.net;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evdavan.pay.bean.QrLoginResult;
import com.evdavan.pay.util.DeviceUtil;
import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ActivityConfig;
import com.evdavan.sdk.bean.ActivityWmPassport;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.CellphoneInfo;
import com.evdavan.sdk.bean.CommunityInfo;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.ErrorInfo;
import com.evdavan.sdk.bean.ForumCallback;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.bean.LoginResult;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.OnlineDevice;
import com.evdavan.sdk.bean.QrInfo;
import com.evdavan.sdk.bean.SdkConfig;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.bean.VerifyResult;
import com.evdavan.sdk.bean.WebViewConfig;
import com.evdavan.sdk.config.ConfigManager;
import com.evdavan.sdk.floatwindow.GameState;
import com.evdavan.sdk.login.LogParams;
import com.evdavan.sdk.login.LogParamsManager;
import com.evdavan.sdk.util.DisplayUtils;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.SignUtil;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiClient {

    /**
     * Built once in the constructor from the application context; every request, upload and byte
     * download goes through it.
     */
    protected RequestSender requestSender;
    /**
     * Holds the application context rather than the one passed in, so an Activity given to the
     * constructor is not kept alive by this client.
     */
    protected Context context;
    /**
     * Map keys that addCommonParams writes for the app's version code and package name.
     */
    public static final String VERSION_CODE = "versionCode";
    public static final String BID = "bid";
    /**
     * Sent as sdkVersion in common params, in the game web URLs and in the unsigned config and
     * update requests.
     */
    public static final String SDK_VERSION = "4.308.0";

    /**
     * With a null context, context and requestSender both stay null.
     */
    public ApiClient(Context context) {
        if (context == null) {
            return;
        }
        // getApplicationContext is taken first so that RequestSender is given the same long-lived
        // context.
        this.context = context.getApplicationContext();
        requestSender = new RequestSender(this.context);
    }

    /**
     * Adds the fields every signed request carries and then signs the map, so callers must put
     * their own fields in before calling. Example: with currentTimeMillis 1234567, t becomes
     * "1234", because the value is in whole seconds. Keys already in the map under the same names
     * are overwritten.
     */
    protected void addCommonParams(Map<String, String> params) {
        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        params.put("appId", Integer.toString(AccountManager.getInstance().getAppId(context)));
        //渠道号
        params.put("channelId", Integer.toString(AccountManager.getInstance().getChannelId(context)));
        //Android 设备号
        params.put("deviceId", DeviceUtil.getDeviceId(context));
        //应用包名
        params.put(BID, context.getPackageName());
        //app版本号
        params.put(VERSION_CODE, DeviceUtil.getVersionCode(context) + "");

        // When LogParamsManager has no params yet, all the device fields below are left out and
        // the sign covers only what is present.
        LogParams logParams = LogParamsManager.getInstance(context).getParams();
        if (logParams != null) {
            String deviceModel = StringUtil.isEmpty(logParams.getDeviceModel()) ? "unknown" : logParams.getDeviceModel();
            String deviceOsType = StringUtil.isEmpty(logParams.getDeviceSys()) ? "unknown" : logParams.getDeviceSys();
            params.put("deviceType", deviceModel);
            params.put("deviceModel", deviceModel);
            // deviceType and deviceModel always carry the same value; deviceName falls back to
            // that model string, and the model itself falls back to "unknown".
            params.put("deviceName", StringUtil.isEmpty(logParams.getDeviceName()) ? deviceModel : logParams.getDeviceName());
            params.put("deviceSys", deviceOsType);
            // 游戏渠道号
            params.put("adm", logParams.getChannel());
            // These may be null; signParams and encodeParams both skip null values, so a missing
            // id is absent from both the sign and the query.
            params.put("imei", logParams.getImei());
            params.put("idfa", logParams.getMiitOaid());

        }
        //SDK 的版本
        params.put("sdkVersion", SDK_VERSION);
        // Signed last, after sdkVersion, and the sign key is added afterwards, so the sign covers
        // every other value but not itself.
        String sign = signParams(params, true);
        params.put("sign", sign);
    }

    /**
     * Returns a new map on each call, so the caller may change it; the single entry is copied to
     * the request headers and is never signed.
     */
    protected Map<String, String> getAuthHeaders() {
        Map<String, String> map = new HashMap<>();
        map.put("robot-auth-type", "2");
        return map;
    }

    /**
     * userId and token go in before addCommonParams so they are covered by the sign; with a null
     * account, callers that need them put them in by hand, as verifyToken does.
     */
    protected void addAccountParams(Map<String, String> params, Account account) {
        if (account != null) {
            params.put("userId", Long.toString(account.getUserId()));
            params.put("token", account.getToken());
        }
        addCommonParams(params);
    }

    /**
     * Signed request with no extra headers and method 0; the params map must be non-null, since
     * addCommonParams writes to it.
     */
    protected <T> ApiResponse2<T> getForResult(String url, Map<String, String> params,
            TypeToken<ApiResponse2<T>> typeToken) {
        return getStandard(url, null, params, typeToken);
    }

    /**
     * The auth map goes into the slot that getStandard treats as headers, so it is passed to
     * setHeaders and not signed.
     */
    protected <T> ApiResponse2<T> getWithAuthHeaders(String url, Map<String, String> params,
            TypeToken<ApiResponse2<T>> typeToken) {
        return getStandard(url, getAuthHeaders(), params, typeToken);
    }

    /**
     * The third map, not the second, is the one that gets the common params and sign, and it is
     * passed on as the request's main map. The second map only goes to setHeaders as a copy. The
     * caller's map is changed in place. An empty reply or a parse error returns a new, unfilled
     * ApiResponse2, never null from this method itself.
     */
    protected <T> ApiResponse2<T> getStandard(String url, Map<String, String> headers,
            Map<String, String> params, TypeToken<ApiResponse2<T>> typeToken) {
        // Starts unfilled so that an empty reply or a failed parse still returns an object the
        // caller can read.
        ApiResponse2<T> response = new ApiResponse2<>();
        addCommonParams(params);
        // Must run after addCommonParams, since the sign is computed from the map as it stands at
        // that point.
        String resultStr = requestRawGet(url, headers, params);
        if (TextUtils.isEmpty(resultStr)) {
            return response;
        }
        try {
            // If fromJsonWithType throws, the exception message is logged and the unfilled
            // response from above is returned.
            response = ImageLoader.fromJsonWithType(resultStr, typeToken);
        } catch (Exception e) {
            Logger.log("Downloader", "sendStandardPostRequest " + e.getMessage());
        }

        return response;
    }

    /**
     * noToken is handed on to postWithAccountFlag; the account passed is null, so only the fields
     * in bodyParams plus the common ones are signed.
     */
    protected <T> ApiResponse2<T> postWithFlag(String url, Map<String, String> bodyParams,
            boolean noToken, TypeToken<ApiResponse2<T>> typeToken) {
        return postWithAccountFlag(url, null, bodyParams, noToken, typeToken);
    }

    /**
     * Same as postWithFlag but with no flag: a null account, no headers, and a signed body.
     */
    protected <T> ApiResponse2<T> postAnonymous(String url, Map<String, String> bodyParams,
            TypeToken<ApiResponse2<T>> typeToken) {
        return postWithAccount(url, null, bodyParams, typeToken);
    }

    /**
     * The account is null and the auth map goes to setHeaders unsigned. bodyParams is signed.
     */
    protected <T> ApiResponse2<T> postAuthenticated(String url, Map<String, String> bodyParams,
            TypeToken<ApiResponse2<T>> typeToken) {
        return postWithAccountAndHeaders(url, null, getAuthHeaders(), bodyParams, typeToken);
    }

    /**
     * The noToken argument is not read here; this behaves exactly like postWithAccount.
     */
    @Deprecated
    protected <T> ApiResponse2<T> postWithAccountFlag(String url, Account account,
            Map<String, String> bodyParams, boolean noToken,
            TypeToken<ApiResponse2<T>> typeToken) {
        return postWithAccountAndHeaders(url, account, null, bodyParams, typeToken);
    }

    /**
     * Passes null headers, so executeRequest sends an empty header map.
     */
    protected <T> ApiResponse2<T> postWithAccount(String url, Account account, Map<String, String> bodyParams,
            TypeToken<ApiResponse2<T>> typeToken) {
        return postWithAccountAndHeaders(url, account, null, bodyParams, typeToken);
    }

    /**
     * The order is: sign the body map (with userId and token when account is non-null), then send
     * it with method 1. headers only goes to setHeaders and is not signed.
     */
    protected <T> ApiResponse2<T> postWithAccountAndHeaders(String url, Account account,
            Map<String, String> headers, Map<String, String> bodyParams,
            TypeToken<ApiResponse2<T>> typeToken) {
        // With an empty reply the caller sees the unfilled response; the same path is taken when
        // the reply cannot be parsed.
        ApiResponse2<T> response = new ApiResponse2<>();
        addAccountParams(bodyParams, account);
        String resultStr = requestRawPost(url, headers, bodyParams);
        if (TextUtils.isEmpty(resultStr)) {
            return response;
        }
        try {
            response = ImageLoader.fromJsonWithType(resultStr, typeToken);
        } catch (Exception e) {
            Logger.log("Downloader", "sendStandardPostRequest " + e.getMessage());
        }
        return response;
    }

    /**
     * Sends bodyParams exactly as given: no common fields, no account and no sign are added, and
     * the method is 1 as in requestRawPost.
     */
    private <T> ApiResponse2<T> postUnsigned(String url, Map<String, String> bodyParams,
            TypeToken<ApiResponse2<T>> typeToken) {
        ApiResponse2<T> response = new ApiResponse2<>();
        String resultStr = requestRawPost(url, null, bodyParams);
        if (TextUtils.isEmpty(resultStr)) {
            return response;
        }
        try {
            response = ImageLoader.fromJsonWithType(resultStr, typeToken);
        } catch (Exception e) {
            Logger.log("Downloader", "getStandardBaseResult " + e.getMessage());
        }
        return response;
    }

    /**
     * The account fields and sign are added to params in place before the upload.
     */
    private <T> ApiResponse2<T> uploadFile(String url, Account account, Map<String, String> params,
            boolean needAddHeader, String paramName, String filePath,
            TypeToken<ApiResponse2<T>> typeToken) {
        // The upload goes straight to requestSender.uploadFile and not through executeRequest, so
        // no header map or param encoder is set here; needAddHeader and paramName are passed
        // through unchanged.
        ApiResponse2<T> response = new ApiResponse2<>();
        addAccountParams(params, account);
        String resultStr = requestSender.uploadFile(url, params, needAddHeader, paramName,
                filePath);
        if (TextUtils.isEmpty(resultStr)) {
            return response;
        }
        try {
            response = ImageLoader.fromJsonWithType(resultStr, typeToken);
        } catch (Exception e) {
            Logger.log("Downloader", "getUploadFileResult " + e.getMessage());
        }
        return response;
    }

    /**
     * Wraps raw bytes in a response: a null or zero-length array gives code 1 with no data,
     * anything else gives code 0 with the array as data. Example: 0 bytes gives code 1; 512 bytes
     * gives code 0.
     */
    private ApiResponse2<byte[]> toByteResult(byte[] bytes) {
        ApiResponse2<byte[]> result = new ApiResponse2<>();
        if (bytes == null || bytes.length == 0) {
            result.setCode(1);
        } else {
            result.setCode(0);
            result.setData(bytes);
        }

        return result;
    }

    /**
     * Returns the raw response text, or null when it is empty. A
     * non-null params map is changed in place. The current account, serverId and roleId are added
     * before signing.
     */
    public String requestWithRole(String url, short method, Map<String, String> params) {
        // A null map is replaced by a new one, so the caller's map is changed only when the caller
        // supplied one.
        if (params == null) {
            params = new HashMap<>();
        }

        // With no current account, the request goes out without userId and token, and the sign
        // covers only the other fields.
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        if (account != null) {
            params.put("userId", Long.toString(account.getUserId()));
            params.put("token", account.getToken());
        }

        // serverId and roleId come from the shared GameState; a null roleId is skipped by both
        // signParams and encodeParams.
        GameState state = GameState.getInstance();
        params.put("serverId", String.valueOf(state.getServerId()));
        params.put("roleId", state.getRoleId());

        addCommonParams(params);

        // The method code the caller passed is used unchanged, and no headers are sent.
        String jsonStr = requestRawWithType(url, method, params);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        return jsonStr;
    }

    /**
     * Unsigned request through postUnsigned, carrying sdkVersion only.
     */
    public ApiResponse2<SdkConfig> getSdkConfig() {
        // Only sdkVersion is sent, with no timestamp, device fields or sign, so this call does not
        // depend on the app id or secret.
        Map<String, String> params = new HashMap<>();
        params.put("sdkVersion", SDK_VERSION);
        return postUnsigned(ApiUrls.SDK_CONFIG_URL, params,
                new TypeToken<ApiResponse2<SdkConfig>>() {
                });
    }

    /**
     * The app version goes in only when LogParams are available; sdkVersion is always sent, and
     * addCommonParams writes it again with the same value.
     */
    public ApiResponse2<ForumCallback> getUpdateInfo() {
        Map<String, String> params = new HashMap<>();
        LogParams logParams = LogParamsManager.getInstance(context).getParams();
        if (logParams != null) {
            params.put("version", logParams.getAppVersion());
        }
        params.put("sdkVersion", SDK_VERSION);
        return getForResult(ApiUrls.UPDATE_INFO_URL, params,
                new TypeToken<ApiResponse2<ForumCallback>>() {
                });
    }

    /**
     * osType is left out when ConfigManager returns 0; any other value is sent as its decimal
     * string.
     */
    public ApiResponse2<ErrorInfo> getOsInfo(Account account) {
        Map<String, String> params = new HashMap<>();
        int osType = ConfigManager.getInstance().getOsType(context);
        if (osType != 0) {
            params.put("osType", Integer.toString(osType));
        }

        return postWithAccountFlag(ApiUrls.OS_INFO_URL, account, params, true,
                new TypeToken<ApiResponse2<ErrorInfo>>() {
                });
    }

    /**
     * An empty or null cellphone is left out, so the request then carries only the common fields;
     * the auth header map is added as a header.
     */
    public ApiResponse2<CellphoneInfo> queryCellphone(String cellphone) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(cellphone)){
            params.put("cellphone", cellphone);
        }
        return  getWithAuthHeaders(ApiUrls.QUERY_CELLPHONE_URL,params, new TypeToken<ApiResponse2<CellphoneInfo>>(){});
    }
    /**
     * 验证token
     */
    public ApiResponse2<Account> verifyToken(String uid, String token) {
        // userId and token are body fields here, not taken from an Account, so they are signed
        // like any other field; a null value is skipped by the sign and the query.
        Map<String, String> params = new HashMap<>();
        params.put("userId", uid);
        params.put("token", token);
        return postWithFlag(ApiUrls.QUERY_ACCOUNT_URL, params, true, new TypeToken<ApiResponse2<Account>>() {
        });
    }

    /**
     * Logs in with a username or e-mail and its password; the data is the account with its new
     * token.
     */
    public ApiResponse2<Account> loginByUsername(String username, String password) {
        // No account is attached, since the user is not logged in yet; the credentials are signed
        // with the common fields.
        Map<String, String> map = new HashMap<>(10);
        map.put("username", username);
        map.put("password", password);
        return postAnonymous(ApiUrls.LOGIN_USERNAME_URL, map, new TypeToken<ApiResponse2<Account>>() {
        });
    }

    /**
     * Same flow as loginByUsername, with the phone number as the login name.
     */
    public ApiResponse2<Account> loginByCellphone(String cellphone, String password) {
        Map<String, String> map = new HashMap<>(10);
        map.put("cellphone", cellphone);
        map.put("password", password);
        return postAnonymous(ApiUrls.LOGIN_CELLPHONE_URL, map, new TypeToken<ApiResponse2<Account>>() {
        });
    }

    /**
     * Logs in with the code sent to the phone; a phone with no account gets a new one.
     */
    public ApiResponse2<Account> loginByCaptcha(String areaCodeId, String cellphone, String captcha, int type) {
        // areaCodeId is optional and left out when empty; type is sent as its decimal string.
        Map<String, String> map = new HashMap<>(10);
        map.put("type", String.valueOf(type));
        if (!StringUtil.isEmpty(areaCodeId)) {
            map.put("areaCodeId", areaCodeId);
        }
        map.put("cellphone", cellphone);
        map.put("captcha", captcha);
        return postAnonymous(ApiUrls.LOGIN_CAPTCHA_URL, map, new TypeToken<ApiResponse2<Account>>() {
        });
    }

    /**
     * expiresAt is sent under the key expiresTime.
     */
    public ApiResponse2<Account> loginByWeibo(String token, String expiresAt) {
        Map<String, String> map = new HashMap<>(10);
        map.put("token", token);
        map.put("expiresTime", expiresAt);
        return postAnonymous(ApiUrls.LOGIN_WEIBO_URL, map, new TypeToken<ApiResponse2<Account>>() {
        });
    }

    /**
     * platform is sent as its decimal string, with the open id and access token from the
     * third-party login.
     */
    public ApiResponse2<Account> loginByThirdParty(int platform, String openId, String accessToken) {
        Map<String, String> map = new HashMap<>(10);
        map.put("platform", Integer.toString(platform));
        map.put("openId", openId);
        map.put("accessToken", accessToken);
        return postAnonymous(ApiUrls.LOGIN_THIRD_PARTY_URL, map, new TypeToken<ApiResponse2<Account>>() {
        });
    }

    /**
     * The check after a login: 0 passes, 12004 wants the account verified first (the data tells
     * how).
     */
    public ApiResponse2<ErrorInfo> verifyAccount(Account account) {
        // An empty map is passed, so only the account fields and common params are sent.
        return postWithAccount(ApiUrls.VERIFY_ACCOUNT_URL, account, new HashMap<String, String>(10),
                new TypeToken<ApiResponse2<ErrorInfo>>() {
                });
    }

    /**
     * The account as the server has it, checked with its stored token.
     */
    public ApiResponse2<Account> getAccountInfo(Account account) {
        // The account must be non-null, because its id and token are read before the request is
        // built.
        return verifyToken(String.valueOf(account.getUserId()), account.getToken());
    }

    /**
     * The reply data is read as a plain Object, so callers look only at the code and message.
     */
    public ApiResponse2 checkUsername(String username) {
        Map<String, String> map = new HashMap<>(10);
        map.put("username", username);
        return postWithFlag(ApiUrls.CHECK_USERNAME_URL, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Sends a code to the account, a phone (an SMS code) or an e-mail, for finding its password.
     */
    public ApiResponse2 sendAuthCode(String account) {
        // StringUtil.isEmail decides the route: an e-mail address goes to sendEmailCaptcha, and
        // any other string is sent as a cellphone with no area code and type 18.
        return StringUtil.isEmail(account) ? sendEmailCaptcha(account) : sendCaptchaWithArea(null, account, 18);
    }

    /**
     * Sets a new password for the account (a phone or an e-mail) with the code sent to it.
     */
    public ApiResponse2 resetPassword(String account, String captcha, String newPassword) {
        // The phone or e-mail is sent under the single key account, whichever kind it is.
        Map<String, String> map = new HashMap<>(10);
        map.put("account", account);
        map.put("captcha", captcha);
        map.put("newPwd", newPassword);
        return postAnonymous(ApiUrls.RESET_PASSWORD_URL, map, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Only the common fields are sent; the data is the list of codes offered for phone numbers.
     */
    public ApiResponse2<ArrayList<CountryCode>> getCountryCodes() {
        Map<String, String> map = new HashMap<>(10);
        return getForResult(ApiUrls.COUNTRY_CODES_URL, map, new TypeToken<ApiResponse2<ArrayList<CountryCode>>>() {
        });
    }

    /**
     * The addresses of the SDK's web pages (the third-party bind page).
     */
    public ApiResponse2<WebViewConfig> getWebViewConfig() {
        // A GET with only the common fields and the sign.
        Map<String, String> map = new HashMap<>(10);
        return getForResult(ApiUrls.WEBVIEW_CONFIG_URL, map, new TypeToken<ApiResponse2<WebViewConfig>>() {
        });
    }

    /**
     * No account is attached; areaCodeId is left out when empty, so a null area code is simply
     * absent.
     */
    public ApiResponse2 sendCaptchaWithArea(String areaCodeId, String cellphone, int type) {
        Map<String, String> map = new HashMap<>(10);
        map.put("type", String.valueOf(type));
        if (!StringUtil.isEmpty(areaCodeId)) {
            map.put("areaCodeId", areaCodeId);
        }
        map.put("cellphone", cellphone);
        return postAnonymous(ApiUrls.SEND_CAPTCHA_URL, map, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Same endpoint as sendCaptchaWithArea, but with no area code field at all.
     */
    public ApiResponse2 sendCaptcha(String cellphone, int type) {
        Map<String, String> map = new HashMap<>(10);
        map.put("type", String.valueOf(type));
        map.put("cellphone", cellphone);
        return postWithFlag(ApiUrls.SEND_CAPTCHA_URL, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Uses the account variant of the endpoint, with userId and token signed in from the account.
     */
    public ApiResponse2 sendCaptchaWithAreaForAccount(Account account, String areaCodeId, String cellphone, int type) {
        Map<String, String> map = new HashMap<>(10);
        map.put("type", String.valueOf(type));
        if (!StringUtil.isEmpty(areaCodeId)) {
            map.put("areaCodeId", areaCodeId);
        }
        map.put("cellphone", cellphone);
        return postWithAccountFlag(ApiUrls.SEND_CELLPHONE_CAPTCHA_URL, account, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * As sendCaptchaWithAreaForAccount, without any area code.
     */
    public ApiResponse2 sendCaptchaForAccount(Account account, String cellphone, int type) {
        Map<String, String> map = new HashMap<>(10);
        map.put("type", String.valueOf(type));
        map.put("cellphone", cellphone);
        return postWithAccountFlag(ApiUrls.SEND_CELLPHONE_CAPTCHA_URL, account, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * userId and token are given as strings rather than an Account, and are signed like the other
     * fields.
     */
    public ApiResponse2 sendCaptchaWithToken(String userId,String token,String areaCodeId, String cellphone, int type) {
        Map<String, String> map = new HashMap<>(10);
        map.put("type", String.valueOf(type));
        if (!StringUtil.isEmpty(areaCodeId)) {
            map.put("areaCodeId", areaCodeId);
        }
        map.put("cellphone", cellphone);
        map.put("userId", userId);
        map.put("token", token);
        return postWithFlag(ApiUrls.SEND_CELLPHONE_CAPTCHA_URL, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Sent without an account, as used by sendAuthCode for e-mail recovery.
     */
    public ApiResponse2 sendEmailCaptcha(String email) {
        Map<String, String> map = new HashMap<>(10);
        map.put("email", email);
        return postWithFlag(ApiUrls.SEND_EMAIL_CAPTCHA_URL, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Same as sendEmailCaptcha but on the account endpoint, with the account's userId and token
     * signed in.
     */
    public ApiResponse2 sendEmailCaptchaForAccount(Account account, String email) {
        Map<String, String> map = new HashMap<>(10);
        map.put("email", email);
        return postWithAccountFlag(ApiUrls.SEND_EMAIL_CAPTCHA_FOR_ACCOUNT_URL, account, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Sends the version string from ToastUtil.getAppVersion; the reply carries no data, only a
     * code.
     */
    public ApiResponse2<Void> checkAppVersion(Account account) {
        Map<String, String> map = new HashMap<>();
        map.put("version", ToastUtil.getAppVersion(context));
        return postWithAccountFlag(ApiUrls.CHECK_APP_VERSION_URL, account, map, true, new TypeToken<ApiResponse2<Void>>() {
        });
    }

    /**
     * needCheck is sent as "true" or "false"; a null areaCodeId is skipped by the sign and the
     * query.
     */
    public ApiResponse2<UserIdentification> verifyIdentity(String uid, String token, String areaCodeId,
                                         String idNumber, String realName, boolean needCheck) {
        Map<String, String> map = new HashMap<>(10);
        map.put("userId", uid);
        map.put("token", token);
        map.put("areaCodeId", areaCodeId);
        map.put("idNumber", idNumber);
        map.put("realName", realName);
        map.put("needCheck", String.valueOf(needCheck));
        return postWithFlag(ApiUrls.VERIFY_IDENTITY_URL, map, true,
                new TypeToken<ApiResponse2<UserIdentification>>() {
                });
    }

    /**
     * The access token is sent under access_token, separate from the account's own token.
     */
    public ApiResponse2<Object> updateNickname(Account account, String nickname, String accessToken) {
        Map<String, String> map = new HashMap<>(10);
        map.put("nickname", nickname);
        map.put("access_token", accessToken);
        return postWithAccount(ApiUrls.UPDATE_NICKNAME_URL, account, map,
                new TypeToken<ApiResponse2<Object>>() {
                });
    }

    /**
     * The map starts empty, so the upload carries only the account and common fields, with the
     * file under the part name avatar.
     */
    public ApiResponse2<String> uploadAvatar(Account account, String filePath) {
        Map<String, String> map = new HashMap<>();
        return uploadFile(ApiUrls.UPLOAD_AVATAR_URL, account, map, true, "avatar", filePath,
                new TypeToken<ApiResponse2<String>>() {
                });
    }

    /**
     * Same as the two-argument form with no game filter.
     */
    public ApiResponse2<List<OnlineDevice>> getOnlineDevices(Account account) {
        return getOnlineDevices(account, null);
    }

    /**
     * gameId is added only when non-empty, so a null id lists the devices without that filter.
     */
    public ApiResponse2<List<OnlineDevice>> getOnlineDevices(Account account, String gameId) {
        Map<String, String> map = new HashMap<>(10);
        if (!StringUtil.isEmpty(gameId)) {
            map.put("gameId", gameId);
        }
        return postWithAccountFlag(ApiUrls.ONLINE_DEVICES_URL, account, map, true,
                new TypeToken<ApiResponse2<List<OnlineDevice>>>() {
                });
    }

    /**
     * Delegates with a null gameId, which leaves the gameId field out.
     */
    public ApiResponse2<Void> removeOnlineDevice(Account account, String deviceId) {
        return removeOnlineDeviceForGame(account, deviceId, null);
    }

    /**
     * The device to drop is sent under offLineDeviceId.
     */
    public ApiResponse2<Void> removeOnlineDeviceForGame(Account account, String deviceId, String gameId) {
        Map<String, String> map = new HashMap<>(10);
        map.put("offLineDeviceId", deviceId);
        if (!StringUtil.isEmpty(gameId)) {
            map.put("gameId", gameId);
        }
        return postWithAccountFlag(ApiUrls.REMOVE_ONLINE_DEVICE_URL, account, map, true,
                new TypeToken<ApiResponse2<Void>>() {
                });
    }

    /**
     * 社区的帖子列表
     */
    public ApiResponse2<ArrayList<Theme>> getThemeList(Account account) {
        // An empty map is passed, so the list depends only on the account and common fields.
        return postWithAccount(ApiUrls.THEME_LIST_URL, account, new HashMap<String, String>(),
                new TypeToken<ApiResponse2<ArrayList<Theme>>>() {
                });
    }

    /**
     * 帖子详情（THEME_DETAIL_URL）或对帖子的赞、收藏、只看楼主（THEME_LIKE_URL 等）：都回本账号看到的帖子和第
     * page 页回复
     */
    public ApiResponse2<Theme> requestTheme(Account account, String url, int themeId, int page) {
        // The url comes from the caller, so one method serves several theme endpoints; themeId and
        // page are sent as decimal strings.
        Map<String, String> map = new HashMap<>(10);
        map.put("themeId", String.valueOf(themeId));
        map.put("page", String.valueOf(page));
        return postWithAccount(url, account, map, new TypeToken<ApiResponse2<Theme>>() {
        });
    }

    /**
     * 社区信息（浮窗的社区菜单）
     */
    public ApiResponse2<CommunityInfo> getCommunityInfo(Account account, long timestamp) {
        // The timestamp is sent as the decimal string of the long passed in.
        Map<String, String> map = new HashMap<>(10);
        map.put("timestamp", String.valueOf(timestamp));
        return postWithAccount(ApiUrls.COMMUNITY_INFO_URL, account, map,
                new TypeToken<ApiResponse2<CommunityInfo>>() {
                });
    }

    /**
     * Posts the text to the account's bound weibo; a picture, when given, goes with it as the
     * "pic" file.
     */
    public ApiResponse2<Object> shareToWeibo(Account account, String text, String picPath) {
        Map<String, String> map = new HashMap<>(10);
        map.put("text", text);
        // With no picture path, a plain signed post is sent; otherwise the same fields go as a
        // multipart upload with the file.
        if (TextUtils.isEmpty(picPath)) {
            return postWithAccount(ApiUrls.SHARE_WEIBO_URL, account, map, new TypeToken<ApiResponse2<Object>>() {
            });
        }
        return uploadFile(ApiUrls.SHARE_WEIBO_URL, account, map, true, "pic", picPath,
                new TypeToken<ApiResponse2<Object>>() {
                });
    }

    /**
     * No account is attached; the reply code tells whether the code matches the phone.
     */
    public ApiResponse2 checkCellphoneCaptcha(String cellphone, String captcha) {
        Map<String, String> map = new HashMap<>(10);
        map.put("cellphone", cellphone);
        map.put("captcha", captcha);
        return postWithFlag(ApiUrls.VERIFY_CELLPHONE_CAPTCHA_URL, map, true,
                new TypeToken<ApiResponse2<Object>>() {
                });
    }

    /**
     * The e-mail counterpart of checkCellphoneCaptcha.
     */
    public ApiResponse2 checkEmailCaptcha(String email, String captcha) {
        Map<String, String> map = new HashMap<>(10);
        map.put("email", email);
        map.put("captcha", captcha);
        return postWithFlag(ApiUrls.CHECK_EMAIL_CAPTCHA_URL, map, true,
                new TypeToken<ApiResponse2<Object>>() {
                });
    }

    /**
     * Binds a phone to the given account, with the account's userId and token signed in.
     */
    public ApiResponse2 bindCellphone(Account account, String cellphone, String captcha) {
        Map<String, String> map = new HashMap<>(10);
        map.put("cellphone", cellphone);
        map.put("captcha", captcha);
        return postWithAccountFlag(ApiUrls.BIND_CELLPHONE_URL, account, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Same endpoint as bindCellphone, with type added as a decimal string.
     */
    public ApiResponse2 bindCellphoneWithType(Account account, String cellphone, String captcha, int type) {
        Map<String, String> map = new HashMap<>(10);
        map.put("cellphone", cellphone);
        map.put("captcha", captcha);
        map.put("type", String.valueOf(type));
        return postWithAccountFlag(ApiUrls.BIND_CELLPHONE_URL, account, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * Same endpoint again; authFlag is always sent, and qrValue only when non-empty.
     */
    public ApiResponse2<Void> bindCellphoneWithAuth(Account account, String cellphone, String captcha, int type, String authFlag, @Nullable String qrValue) {
        Map<String, String> map = new HashMap<>(10);
        map.put("cellphone", cellphone);
        map.put("captcha", captcha);
        map.put("type", String.valueOf(type));
        map.put("authFlag", authFlag);
        if(!TextUtils.isEmpty(qrValue)){
            map.put("qrValue", qrValue);
        }
        return postWithAccountFlag(ApiUrls.BIND_CELLPHONE_URL, account, map, true, new TypeToken<ApiResponse2<Void>>() {
        });
    }

    /**
     * The account must be non-null, because its e-mail is read here; oldEmail is sent only when
     * the account already has one.
     */
    public ApiResponse2 changeEmail(Account account, String newEmail, String captcha) {
        Map<String, String> map = new HashMap<>(10);
        map.put("newEmail", newEmail);
        map.put("captcha", captcha);
        String email = account.getEmail();
        if (!TextUtils.isEmpty(email)) {
            map.put("oldEmail", account.getEmail());
        }
        return postWithAccountFlag(ApiUrls.CHANGE_EMAIL_URL, account, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * areaCodeId is always put, so a null value is skipped by the sign and the query; oldCellphone
     * is added only when non-empty.
     */
    public ApiResponse2 changeCellphone(String userId, String token, String areaCodeId, String newCellphone, String captcha,
                                        String oldCellphone) {
        Map<String, String> map = new HashMap<>(10);
        map.put("areaCodeId", areaCodeId);
        map.put("newCellphone", newCellphone);
        map.put("captcha", captcha);
        if (!TextUtils.isEmpty(oldCellphone)) {
            map.put("oldCellphone", oldCellphone);
        }
        map.put("userId", userId);
        map.put("token", token);
        return postWithFlag(ApiUrls.CHANGE_CELLPHONE_URL, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * 用于验证原手机号
     */
    public ApiResponse2<VerifyResult> verifyCellphoneForAccount(Account account, String areaCodeId,
            String cellphone, String captcha, int type) {
        // Adds the app version and type to the phone and code fields, signed together with the
        // account.
        Map<String, String> map = new HashMap<>();
        map.put("areaCodeId", areaCodeId);
        map.put("cellphone", cellphone);
        map.put("captcha", captcha);
        map.put("version", ToastUtil.getAppVersion(context));
        map.put("type", String.valueOf(type));
        return postWithAccountFlag(ApiUrls.VERIFY_CELLPHONE_URL, account, map, true,
                new TypeToken<ApiResponse2<VerifyResult>>() {
                });
    }

    /**
     * 修改密码接口
     */
    public ApiResponse2<Void> resetPasswordByCellphone(String userId, String token,String areaCodeId, String cellphone, String captcha) {
        // Posts to the same endpoint as verifyCellphoneForAccount, but with userId and token given
        // as strings and no type field.
        Map<String, String> map = new HashMap<>();
        map.put("areaCodeId", areaCodeId);
        map.put("cellphone", cellphone);
        map.put("captcha", captcha);
        map.put("version", ToastUtil.getAppVersion(context));
        map.put("userId", userId);
        map.put("token", token);
        return postWithFlag(ApiUrls.VERIFY_CELLPHONE_URL, map, true, new TypeToken<ApiResponse2<Void>>() {
        });
    }

    /**
     * Checks a code for the account without any phone or e-mail field; type is sent as a decimal
     * string.
     */
    public ApiResponse2<Void> verifyCaptchaType(Account account, String captcha, int type) {
        Map<String, String> map = new HashMap<>();
        map.put("captcha", captcha);
        map.put("version", ToastUtil.getAppVersion(context));
        map.put("type", String.valueOf(type));
        return postWithAccountFlag(ApiUrls.VERIFY_CAPTCHA_TYPE_URL, account, map, true,
                new TypeToken<ApiResponse2<Void>>() {
                });
    }

    /**
     * Sends the phone, its area code, the code and the app version, signed with the account.
     */
    public ApiResponse2<Void> unbindCellphone(Account account, String areaCodeId,
            String cellphone, String captcha) {
        Map<String, String> map = new HashMap<>();
        map.put("areaCodeId", areaCodeId);
        map.put("cellphone", cellphone);
        map.put("captcha", captcha);
        map.put("version", ToastUtil.getAppVersion(context));
        return postWithAccountFlag(ApiUrls.UNBIND_CELLPHONE_URL, account, map, true,
                new TypeToken<ApiResponse2<Void>>() {
                });
    }

    /**
     * Only the new password is added; the account fields and the sign come from addAccountParams.
     */
    public ApiResponse2 setNewPassword(Account account, String newPassword) {
        Map<String, String> map = new HashMap<>();
        map.put("newPwd", newPassword);
        return postWithAccountFlag(ApiUrls.SET_NEW_PASSWORD_URL, account, map, true,
                new TypeToken<ApiResponse2<Object>>() {
                });
    }

    /**
     * Builds the game web address with its own, smaller field set: there is no timestamp, channel
     * or device model, only app id, device id, sdkVersion and the optional user, role and server
     * fields. The sign is computed before it is added, and empty fields are dropped from the
     * query. Since an empty value adds nothing to the signed string, the sign still matches the
     * query.
     */
    public String buildGameWebUrl(String uid, String token, String roleId, String roleName,
            int serverId, String serverName) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appId", "" + AccountManager.getInstance().getAppId(context));
            if (!StringUtil.isEmpty(uid)) {
                params.put("userId", uid);
            }
            if (!StringUtil.isEmpty(token)) {
                params.put("token", token);
            }
            params.put("deviceId", DeviceUtil.getDeviceId(context));
            if (!StringUtil.isEmpty(roleId)) {
                params.put("roleId", roleId);
            }
            if (!StringUtil.isEmpty(roleName)) {
                params.put("roleName", roleName);
            }
            params.put("serverId", "" + serverId);
            if (!StringUtil.isEmpty(serverName)) {
                params.put("serverName", serverName);
            }
            params.put("sdkVersion", SDK_VERSION);

            // Signed with the app secret appended, so the web side can check the values with the
            // same key.
            String sign = signParams(params, true);
            params.put("sign", sign);

            // utf-8 is a charset every Java runtime supports, so the catch below exists only
            // because URLEncoder declares the checked exception.
            return ApiUrls.GAME_WEB_URL + "?" + encodeParams(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Differs from buildGameWebUrl in keeping empty role and server fields: they are set to "" and
     * encoded as key= because ignoreEmpty is false. Example: a null roleName is sent as roleName=.
     * It adds nothing to the signed string, so the sign is the same as when the field is absent.
     */
    public String buildGameWebUrlAlt(String uid, String token, String roleId, String roleName,
            int serverId, String serverName) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("appId", "" + AccountManager.getInstance().getAppId(context));
            if (!StringUtil.isEmpty(uid)) {
                params.put("userId", uid);
            }
            if (!StringUtil.isEmpty(token)) {
                params.put("token", token);
            }
            params.put("deviceId", DeviceUtil.getDeviceId(context));
            params.put("roleId", StringUtil.isEmpty(roleId) ? "" : roleId);
            params.put("roleName", StringUtil.isEmpty(roleName) ? "" : roleName);

            params.put("serverId", "" + serverId);
            params.put("serverName", StringUtil.isEmpty(serverName) ? "" : serverName);
            params.put("sdkVersion", SDK_VERSION);

            String sign = signParams(params, true);
            params.put("sign", sign);

            return ApiUrls.GAME_WEB_URL_ALT + "?" + encodeParams(params, "utf-8",false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The account must be non-null; its id and token are put in by hand and the qrValue names the
     * code being confirmed.
     */
    public ApiResponse2<LoginResult> confirmQrLogin(Account account, String qrCode) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", account.getUserId() + "");
        map.put("token", account.getToken());
        map.put("qrValue", qrCode);
        return postWithFlag(ApiUrls.CONFIRM_QR_LOGIN_URL, map, true,
                new TypeToken<ApiResponse2<LoginResult>>() {
                });
    }

    /**
     * The same fields as confirmQrLogin, sent to the cancel endpoint.
     */
    public ApiResponse2<Object> cancelQrLogin(Account account, String qrCode) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", account.getUserId() + "");
        map.put("token", account.getToken());
        map.put("qrValue", qrCode);
        return postWithFlag(ApiUrls.CANCEL_QR_LOGIN_URL, map, true, new TypeToken<ApiResponse2<Object>>() {
        });
    }

    /**
     * A new login QR code for this game: the game's name and the code's content.
     */
    public ApiResponse2<QrInfo> getQrInfo() {
        // Only the common fields are sent, so the code is tied to the app id, device and channel
        // in them.
        Map<String, String> map = new HashMap<>(10);
        return postWithFlag(ApiUrls.QR_INFO_URL, map, true, new TypeToken<ApiResponse2<QrInfo>>() {
        });
    }

    /**
     * What became of a login QR code: its state, and for a confirmed one the account to log in.
     */
    public ApiResponse2<QrLoginResult> getQrLoginState(String qrValue) {
        // Sends the qrValue that getQrInfo returned, to ask after that code.
        Map<String, String> map = new HashMap<>(10);
        map.put("qrValue", qrValue);
        return postWithFlag(ApiUrls.QR_STATE_URL, map, true, new TypeToken<ApiResponse2<QrLoginResult>>() {
        });
    }

    /**
     * Only the common fields are sent; the reply is the activity settings.
     */
    public ApiResponse2<ActivityConfig> getActivityConfig() {
        Map<String, String> map = new HashMap<>();
        return postWithFlag(ApiUrls.ACTIVITY_CONFIG_URL, map, true,
                new TypeToken<ApiResponse2<ActivityConfig>>() {
                });
    }

    /**
     * Not signed and without the common fields: the request is built directly from app id, content
     * and sizes and sent with method 1 through sendForBytes. The logo size is 30dp converted with
     * DisplayUtils.dpToPx. The bytes are then wrapped by toByteResult, so an empty reply gives
     * code 1.
     */
    public ApiResponse2<byte[]> createQrCodeImage(String content, int height, int width) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", Integer.toString(AccountManager.getInstance().getAppId(context)));
        params.put("qrValue", content);
        params.put("height", Integer.toString(height));
        params.put("width", Integer.toString(width));
        params.put("logoHeight", Integer.toString(DisplayUtils.dpToPx(context, 30)));
        params.put("logoWidth", Integer.toString(DisplayUtils.dpToPx(context, 30)));
        ApiRequest request = new ApiRequest(context, ApiUrls.QR_CODE_URL, (short) 1,
                params);
        return toByteResult(requestSender.sendForBytes(request));
    }

    /**
     * getDeviceInfo is called once for each value, and each value is cast to String from the
     * returned map; with no current account the order query carries only the common fields.
     */
    public ApiResponse2<CountryCode> queryOrder(long orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", String.valueOf(orderId));
        params.put("osType", 2 + "");
        params.put("platform", "2");
        params.put("systemType", (String) DeviceUtil.getDeviceInfo(context).get("dss"));
        params.put("network", (String) DeviceUtil.getDeviceInfo(context).get("net"));
        params.put("version", ToastUtil.getAppVersion(context));
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        return postWithAccountFlag(ApiUrls.QUERY_ORDER_URL, account, params, true,
                new TypeToken<ApiResponse2<CountryCode>>() {
                });
    }

    /**
     * state is sent under the key thirdId, along with the code and app version, signed with the
     * current account.
     */
    public ApiResponse2<ActivityWmPassport> bindWmPassport(String code, String state) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("thirdId", state);
        params.put("version", ToastUtil.getAppVersion(context));
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        return postWithAccountFlag(ApiUrls.WM_PASSPORT_BIND_URL, account, params, true,
                new TypeToken<ApiResponse2<ActivityWmPassport>>() {
                });
    }

    /**
     * Uses GET, unlike the other passport calls; userId and token are put in by hand from the
     * current account, and are left out when there is none.
     */
    public ApiResponse2<ActivityWmPassport> getWmPassport() {
        Map<String, String> params = new HashMap<>();
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        if (account != null) {
            params.put("userId", Long.toString(account.getUserId()));
            params.put("token", account.getToken());
        }
        params.put("version", ToastUtil.getAppVersion(context));
        return getForResult(ApiUrls.WM_PASSPORT_URL, params,
                new TypeToken<ApiResponse2<ActivityWmPassport>>() {
                });
    }

    /**
     * Sends only the app version, with the current account's fields signed in when an account
     * exists.
     */
    public ApiResponse2<Void> acceptWmAgreement() {
        Map<String, String> params = new HashMap<>();
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        params.put("version", ToastUtil.getAppVersion(context));
        return postWithAccountFlag(ApiUrls.WM_AGREEMENT_URL, account, params, true,
                new TypeToken<ApiResponse2<Void>>() {
                });
    }

    /**
     * Same fields as acceptWmAgreement, sent to the record endpoint.
     */
    public ApiResponse2<Void> submitWmRecord() {
        Map<String, String> params = new HashMap<>();
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        params.put("version", ToastUtil.getAppVersion(context));
        return postWithAccountFlag(ApiUrls.WM_RECORD_URL, account, params, true,
                new TypeToken<ApiResponse2<Void>>() {
                });
    }

    /**
     * Decodes the downloaded bytes as UTF-8; when downloadBytes returns null, so does this.
     */
    public String downloadText(String url) {
        byte[] bytes = downloadBytes(url);
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * The picture of a message, or the avatar of its sender, as raw bytes.
     */
    public ApiResponse2<byte[]> fetchMessageImage(Account account, Message message, boolean isAvatar) {
        // message must be non-null; its image key and the avatar flag are signed with the account
        // and sent with method 0 through sendForBytes, and the bytes go through toByteResult.
        Map<String, String> map = new HashMap<>();
        map.put("imgKey", message.getImgKey());
        map.put("avatar", Boolean.toString(isAvatar));
        addAccountParams(map, account);
        return toByteResult(requestSender.sendForBytes(new ApiRequest(context, ApiUrls.MESSAGE_IMAGE_URL, (short) 0, map)));
    }

    /**
     * The account's message sessions, each with its latest messages.
     */
    public ApiResponse2<List<SystemSession>> getMessageSessions(Account account) {
        // An empty map is passed, so the sessions depend only on the account and common fields.
        return postWithAccount(ApiUrls.MESSAGE_SESSIONS_URL, account, new HashMap<String, String>(),
                new TypeToken<ApiResponse2<List<SystemSession>>>() {
                });
    }

    /**
     * One page (from 1) of a session's messages, the newest first; a page past the last is empty.
     */
    public ApiResponse2<List<SystemMessage>> getSystemMessageHistory(Account account, int page, int sessionType) {
        // page and sessionType are sent as decimal strings and signed with the account.
        Map<String, String> map = new HashMap<>(10);
        map.put("page", String.valueOf(page));
        map.put("sessionType", String.valueOf(sessionType));
        return postWithAccount(ApiUrls.MESSAGE_HISTORY_URL, account, map,
                new TypeToken<ApiResponse2<List<SystemMessage>>>() {
                });
    }

    /**
     * The games of the game list.
     */
    public ApiResponse2<List<Game>> getGameList(Account account) {
        // An empty map is passed; the list depends only on the account and common fields.
        return postWithAccount(ApiUrls.GAME_LIST_URL, account, new HashMap<String, String>(),
                new TypeToken<ApiResponse2<List<Game>>>() {
                });
    }

    /**
     * Returns the application context kept by the constructor, or null if it was built with a null
     * context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Unsigned, with no params and method 0; the result is whatever sendForBytes returns, which
     * may be null.
     */
    public byte[] downloadBytes(String url) {
        ApiRequest apiRequest = new ApiRequest(context, url, (short) 0, null);
        return requestSender.sendForBytes(apiRequest);
    }

    /**
     * Uses -1 for both timeouts, so executeRequest leaves ApiRequest's own timeouts unchanged.
     */
    protected String requestRawGet(String url, Map<String, String> headers, Map<String, String> params) {
        return executeRequest(url, headers, params, -1, -1, "UTF-8", (short) 0);
    }

    /**
     * Same as requestRawGet except for method code 1.
     */
    protected String requestRawPost(String url, Map<String, String> headers, Map<String, String> bodyParams) {
        return executeRequest(url, headers, bodyParams, -1, -1, "UTF-8", (short) 1);
    }

    /**
     * Sends no headers and lets requestWithRole choose the method code.
     */
    private String  requestRawWithType(String url, short method, Map<String, String> params) {
        return executeRequest(url, null, params, -1, -1, "UTF-8", method);
    }

    /**
     * Method codes in use here: requestRawGet sends 0, requestRawPost sends 1, and requestWithRole
     * passes its caller's value through.
     */
    private String executeRequest(String url, Map<String, String> headers, Map<String, String> bodyParams,
            int connectTimeout, int readTimeout, String charset,
            short method) {
        // The caller's map goes into the request as is; only the headers are copied below.
        ApiRequest apiRequest = new ApiRequest(context, url, method, bodyParams);
        // Copied so ApiRequest always gets a non-null map that is independent of the caller's map,
        // even when headers is null.
        Map<String, String> newHeaders = new HashMap<>();
        if (headers != null) {
            newHeaders.putAll(headers);
        }
        apiRequest.setHeaders(newHeaders);
        // The encoder uses encodeParams with empty values dropped, and the charset of this call;
        // on an encoding error it logs and returns an empty string.
        apiRequest.setParamEncoder(new ApiRequest.ParamEncoder() {

            @Override
            public String encode(Map<String, String> params) {
                try {
                    return encodeParams(params, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
            }
        });
        // Only values of 0 or more are applied; every caller here passes -1.
        if (connectTimeout > -1) {
            apiRequest.setConnectTimeout(connectTimeout);
        }
        if (readTimeout > -1) {
            apiRequest.setReadTimeout(readTimeout);
        }
        return requestSender.send(apiRequest);
    }

    /**
     * 拼接字符串的含义，把URL的参数按a=x&b=y的方式拼接起来
     */
    protected String encodeParams(Map<String, String> params, String charset,boolean ignoreEmpty) throws UnsupportedEncodingException {
        // A null map returns null rather than an empty string. Keys come in the map's own
        // iteration order, not sorted as for signing. Example: {a:"x y", b:""} gives "a=x+y" with
        // ignoreEmpty true and "a=x+y&b=" with it false; a null value is always skipped.
        if (params == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // An empty or null charset falls back to UTF-8.
        if (StringUtil.isEmpty(charset)) {
            charset = "UTF-8";
        }
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (ignoreEmpty){
                if (StringUtil.isEmpty(value)) {
                    continue;
                }
                sb.append(key);
                sb.append("=");
                sb.append(URLEncoder.encode(value, charset));
                sb.append("&");
            }else {
                if (value == null) {
                    continue;
                }
                sb.append(key);
                sb.append("=");
                sb.append(URLEncoder.encode(value, charset));
                sb.append("&");
            }
        }
        // Drops the trailing &; an empty builder is left as is, so a map whose values are all
        // skipped gives "".
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * 拼接字符串的含义，把URL的参数按a=x&b=y的方式拼接起来
     */
    protected String encodeParams(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        // This form always drops empty values.
        return encodeParams(params,charset,true);
    }

    /**
     * Sorts the entries by key with String.compareTo, which compares code units and is
     * case-sensitive. It then joins the values only, with no keys or separators, and may append
     * the app secret before SignUtil.sign. Example: {t:"5", appId:"7", bid:"p"} sorts to appId,
     * bid, t and gives "7p5" plus the secret. A prefix sorts first, so t comes before token.
     */
    protected String signParams(Map<String, String> params, boolean needPostfix) {
        List<Map.Entry<String, String>> entryList = new ArrayList<>(params.entrySet());
        // 把参数按照key,ASC排序
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {

            @Override
            public int compare(Map.Entry<String, String> o1,
                    Map.Entry<String, String> o2) {
                return (o1.getKey().compareTo(o2.getKey()));
            }
        });
        // 按排序后的顺序拼接参数的值
        StringBuilder buf = new StringBuilder("");
        for (Map.Entry<String, String> entry : entryList) {
            // A null value is left out, as encodeParams leaves it out of the query.
            if (entry.getValue() != null) {
                buf.append(entry.getValue());
            }
        }
        Logger.log("sign", "before: " + buf.toString());
        if (needPostfix) {
            buf.append(getAppSecret());
        }
        return SignUtil.sign(buf.toString());
    }

    /**
     * Read from AccountManager on each call, so a secret changed there is used by the next
     * signature.
     */
    protected String getAppSecret() {
        return AccountManager.getInstance().getAppSecret(context);
    }
}
