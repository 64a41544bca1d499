/*
 * Static whitelist of login type numbers; anything outside the eight listed cases, including any
 * other platform number, returns false.
 */
package com.evdavan.sdk.config;

/**
 * The login types this SDK has a login for.
 */
public final class LoginTypeChecker {

    private LoginTypeChecker() {
    }

    /**
     * 0 e-mail, 1 QQ, 2 Weibo, 4 phone number and code, 13 WeChat, 19 TapTap, 93 account and
     * password, -100 QR code.
     */
    public static boolean isSupported(int loginType) {
        // The same eight values as ConfigManager's default login list.
        switch (loginType) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 13:
            case 19:
            case 93:
            case -100:
                return true;
            default:
                return false;
        }
    }
}
