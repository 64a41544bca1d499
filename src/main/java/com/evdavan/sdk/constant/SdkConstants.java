/*
 * Fixed strings naming the stage, source page and login type (Weibo or another third party) of a
 * third-party login report.
 */
package com.evdavan.sdk.constant;

/**
 * The values a third-party login reports its steps with.
 */
public final class SdkConstants {

    public static final String LOGIN_STAGE = "login";
    public static final String LOGIN_SOURCE = "loginPage";
    public static final String LOGIN_TYPE_WEIBO = "weibo";
    public static final String LOGIN_TYPE_THIRD = "third";

    private SdkConstants() {
    }
}
