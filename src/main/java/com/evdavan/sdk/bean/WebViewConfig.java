/*
 * Holds the server's bind page address and appends the bind type and the current account's user id
 * and token as query parameters.
 */
package com.evdavan.sdk.bean;

import android.content.Context;

import com.evdavan.sdk.AccountManager;
import com.google.gson.annotations.Expose;

/**
 * Web page addresses the SDK opens.
 */
public class WebViewConfig {
    @Expose
    private String bindUrl;

    public String getThirdPartyBindUrl(Context context) {
        return buildBindUrl(context, 0);
    }

    public String getWeiboBindUrl(Context context) {
        return buildBindUrl(context, 2);
    }

    /**
     * The bind page for the current account, which must be logged in: type 0 third-party, 2 Weibo.
     */
    private String buildBindUrl(Context context, int type) {
        // Example: with bindUrl B, user id 7, token T and type 2, the result is
        // B?type=2&userId=7&token=T.
        Account account = AccountManager.getInstance().getCurrentAccount(context);
        return bindUrl + "?type=" + type + "&userId=" + account.getUserId() + "&token=" + account.getToken();
    }
}
