// Stand-in for the QQ open SDK's entry (com.tencent.tauth), which no registry serves. QQ's login page is
// opened from the login page; its result answers as QQ does once the user agreed: an openid and an
// access token made from the app id and the request. A cancelled page answers onCancel; a page that
// returns an error (key_error_code, key_error_msg, key_error_detail) answers onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;

    /** "appId:scope" of the login whose page is open, or null. */
    private static String request;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored here, unlike the QQ open SDK, whose createInstance uses it to set up
     * the instance.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Fragment page, String scope, IUiListener listener) {
        request = appId + ":" + scope;
        page.startActivityForResult(new Intent("com.tencent.open.LOGIN").putExtra("appid", appId)
                .putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    /** Hands the login page's result to the listener; false when the result is not QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || request == null) {
            return false;
        }
        String answered = request;
        request = null;
        int error = data == null ? 0 : data.getIntExtra("key_error_code", 0);
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (error != 0) {
            listener.onError(new UiError(error, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else {
            Map<String, Object> answer = new HashMap<>();
            answer.put("ret", 0);
            answer.put("openid", UUID.nameUUIDFromBytes(answered.getBytes(StandardCharsets.UTF_8)).toString()
                    .replace("-", "").toUpperCase());
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", 7776000);
            listener.onComplete(new JSONObject(answer));
        }
        return true;
    }
}
