// Stand-in for the Weibo SDK's login (com.sina.weibo.sdk.auth.sso), which no registry serves. Weibo's
// login page is opened from the login page; its result answers as Weibo does once the user agreed: an
// access token "<uid>-<random>", its uid made from the app key and the request, valid for 30 days. A
// cancelled page answers cancel; a page that returns an error ("error") answers onFailure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    private static final String SCOPE = "all";

    private final Fragment page;
    private final String appKey;
    private WbAuthListener listener;

    public SsoHandler(Fragment page, String appKey) {
        this.page = page;
        this.appKey = appKey;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        page.startActivityForResult(new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")
                .putExtra("appKey", appKey).putExtra("scope", SCOPE), REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        WbAuthListener answered = listener;
        listener = null;
        if (resultCode != Activity.RESULT_OK) {
            answered.cancel();
        } else if (data != null && data.hasExtra("error")) {
            answered.onFailure(new WbConnectErrorMessage(data.getStringExtra("error")));
        } else {
            long uid = UUID.nameUUIDFromBytes((appKey + ":" + SCOPE).getBytes(StandardCharsets.UTF_8))
                    .getMostSignificantBits() & Long.MAX_VALUE;
            answered.onSuccess(new Oauth2AccessToken(uid + "-" + UUID.randomUUID().toString().replace("-", ""),
                    System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        }
    }
}
