/*
 * Each constant's number is the login type that LoginTypeChecker and ConfigManager use for that
 * platform, such as 13 for WeChat.
 */
package com.evdavan.sdk.common;

/**
 * The third-party platforms an account can log in with, and their platform numbers.
 */
public enum ThirdPlatform {
    QQ(1), SINA(2), WEIXIN(13), TAPTAP(19);

    private final int platform;

    ThirdPlatform(int platform) {
        this.platform = platform;
    }

    public int getPlatform() {
        return platform;
    }
}
