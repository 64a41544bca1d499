// Stand-in for the pay module's config texts (the companion com.evdavan.pay billing module is not
// part of this project).
package com.evdavan.pay.config;

public final class PayConfig {

    private PayConfig() {
    }

    /** Shown instead of logging in with the all-zero number. */
    public static String getTip() {
        return "该号码不可用，请更换账号登录";
    }

    /** Shown when debug mode is turned on. */
    public static String getDebugMessage() {
        return "已开启调试模式";
    }
}
