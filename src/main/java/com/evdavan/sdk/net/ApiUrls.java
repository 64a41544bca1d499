/*
 * Each constant is HOST with a fixed path appended, and is computed once during static
 * initialisation. The host property must therefore be set before anything touches this class;
 * changing it later leaves the built URLs as they were. The paths fall into groups: SDK
 * configuration, user account, captcha, binding, QR login, payment and passport, web and message,
 * open API, login, and community endpoints.
 */
package com.evdavan.sdk.net;

/**
 * Every URL the SDK calls, built from one host setting: the system property
 * {@code evdavan.api.host} (for example {@code http://127.0.0.1:8080}), read once when this class
 * loads.
 */
public class ApiUrls {

    public static final String HOST = System.getProperty("evdavan.api.host", "");

    /**
     * HOST comes from a method call, so these are not compile-time constants. Callers read them
     * from this class at run time instead of having them inlined.
     */
    public static final String SDK_CONFIG_URL = HOST + "/sdk/config";
    public static final String UPDATE_INFO_URL = HOST + "/sdk/update";
    public static final String OS_INFO_URL = HOST + "/sdk/os";
    public static final String COUNTRY_CODES_URL = HOST + "/sdk/countryCodes";
    public static final String ACTIVITY_CONFIG_URL = HOST + "/sdk/activityConfig";
    public static final String CHECK_APP_VERSION_URL = HOST + "/sdk/checkVersion";
    public static final String QR_CODE_URL = HOST + "/sdk/qrCode";
    public static final String WEBVIEW_CONFIG_URL = HOST + "/sdk/webviewConfig";

    /**
     * Queries and changes on a user's account.
     */
    public static final String CHECK_USERNAME_URL = HOST + "/user/checkUsername";
    public static final String QUERY_ACCOUNT_URL = HOST + "/user/queryAccount";
    public static final String QUERY_CELLPHONE_URL = HOST + "/user/queryCellphone";
    public static final String UPDATE_NICKNAME_URL = HOST + "/user/updateNickname";
    public static final String UPLOAD_AVATAR_URL = HOST + "/user/uploadAvatar";
    public static final String SET_NEW_PASSWORD_URL = HOST + "/user/setPassword";
    public static final String RESET_PASSWORD_URL = HOST + "/user/resetPassword";
    public static final String VERIFY_IDENTITY_URL = HOST + "/user/verifyIdentity";
    public static final String ONLINE_DEVICES_URL = HOST + "/user/devices";
    public static final String REMOVE_ONLINE_DEVICE_URL = HOST + "/user/removeDevice";

    /**
     * Sending and checking codes by phone and by e-mail.
     */
    public static final String SEND_CAPTCHA_URL = HOST + "/captcha/send";
    public static final String SEND_CELLPHONE_CAPTCHA_URL = HOST + "/captcha/sendForAccount";
    public static final String SEND_EMAIL_CAPTCHA_URL = HOST + "/captcha/sendEmail";
    public static final String SEND_EMAIL_CAPTCHA_FOR_ACCOUNT_URL = HOST + "/captcha/sendEmailForAccount";
    public static final String VERIFY_CELLPHONE_CAPTCHA_URL = HOST + "/captcha/checkCellphone";
    public static final String CHECK_EMAIL_CAPTCHA_URL = HOST + "/captcha/checkEmail";
    public static final String VERIFY_CAPTCHA_TYPE_URL = HOST + "/captcha/verifyType";

    /**
     * Binding, changing and verifying a phone or e-mail.
     */
    public static final String BIND_CELLPHONE_URL = HOST + "/bind/cellphone";
    public static final String UNBIND_CELLPHONE_URL = HOST + "/bind/unbindCellphone";
    public static final String CHANGE_CELLPHONE_URL = HOST + "/bind/changeCellphone";
    public static final String CHANGE_EMAIL_URL = HOST + "/bind/changeEmail";
    public static final String VERIFY_CELLPHONE_URL = HOST + "/bind/verifyCellphone";

    /**
     * Confirming, cancelling and polling a QR login.
     */
    public static final String CONFIRM_QR_LOGIN_URL = HOST + "/qr/confirm";
    public static final String CANCEL_QR_LOGIN_URL = HOST + "/qr/cancel";
    public static final String QR_INFO_URL = HOST + "/qr/info";
    public static final String QR_STATE_URL = HOST + "/qr/state";

    /**
     * Order lookup and the passport endpoints.
     */
    public static final String QUERY_ORDER_URL = HOST + "/pay/queryOrder";
    public static final String WM_PASSPORT_BIND_URL = HOST + "/passport/bind";
    public static final String WM_PASSPORT_URL = HOST + "/passport/get";
    public static final String WM_AGREEMENT_URL = HOST + "/passport/agreement";
    public static final String WM_RECORD_URL = HOST + "/passport/record";

    public static final String GAME_WEB_URL = HOST + "/m/game";
    public static final String GAME_WEB_URL_ALT = HOST + "/m/gameAlt";
    public static final String MESSAGE_IMAGE_URL = HOST + "/message/image";
    public static final String MESSAGE_SESSIONS_URL = HOST + "/message/sessions";
    public static final String MESSAGE_HISTORY_URL = HOST + "/message/history";
    public static final String GAME_LIST_URL = HOST + "/game/list";
    /**
     * Ends in a slash so a suffix can be appended directly; for example, "abc" gives HOST +
     * "/m/theme/abc".
     */
    public static final String THEME_URL_PREFIX = HOST + "/m/theme/";

    /**
     * The open-API endpoints that AccountApi posts to.
     */
    public static final String APP_INFO_URL = HOST + "/open/appInfo";
    public static final String ACCOUNT_DETAILS_URL = HOST + "/open/accountDetails";
    public static final String UPLOAD_FILE_URL = HOST + "/open/upload";
    public static final String ACCOUNT_PROFILE_URL = HOST + "/open/profile";
    public static final String UPDATE_PROFILE_URL = HOST + "/open/updateProfile";
    public static final String USER_AUTH_RESULT_URL = HOST + "/open/authResult";
    public static final String SUBMIT_REAL_NAME_URL = HOST + "/open/realName";

    /**
     * One endpoint per login method, plus the account verification check.
     */
    public static final String LOGIN_USERNAME_URL = HOST + "/login/username";
    public static final String LOGIN_CELLPHONE_URL = HOST + "/login/cellphone";
    public static final String LOGIN_CAPTCHA_URL = HOST + "/login/captcha";
    public static final String LOGIN_THIRD_PARTY_URL = HOST + "/login/thirdParty";
    public static final String LOGIN_WEIBO_URL = HOST + "/login/weibo";
    public static final String VERIFY_ACCOUNT_URL = HOST + "/login/verifyAccount";

    /**
     * Community and theme browsing, and sharing.
     */
    public static final String COMMUNITY_INFO_URL = HOST + "/community/info";
    public static final String THEME_LIST_URL = HOST + "/theme/list";
    public static final String THEME_DETAIL_URL = HOST + "/theme/detail";
    public static final String THEME_LIKE_URL = HOST + "/theme/like";
    public static final String THEME_SAVE_URL = HOST + "/theme/save";
    public static final String THEME_ONLY_AUTHOR_URL = HOST + "/theme/onlyAuthor";
    public static final String SHARE_WEIBO_URL = HOST + "/share/weibo";
}
