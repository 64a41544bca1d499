// Stand-in for TapTap's login SDK (com.taptap.sdk), which no registry serves. TapTap's login page is
// opened from the login page; its result answers as TapTap does once the user agreed: an openid and an
// access token made from the app's package and the request. A cancelled page answers onLoginCancel; a
// page that returns an error ("error") answers onLoginError.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class TapLoginHelper {

    public static final int REQUEST_LOGIN = 0x7a1;

    public interface Callback {
        void onLoginSuccess(String openId, String accessToken);

        void onLoginCancel();

        void onLoginError(String message);
    }

    /** "package:permissions" of the login whose page is open, or null. */
    private static String request;

    private TapLoginHelper() {
    }

    public static void startTapLogin(Fragment page, String... permissions) {
        request = page.getContext().getPackageName() + ":" + TextUtils.join(",", permissions);
        page.startActivityForResult(new Intent("com.taptap.sdk.action.LOGIN").putExtra("permissions", permissions),
                REQUEST_LOGIN);
    }

    /** Hands the login page's result to the callback; false when the result is not TapTap's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, Callback callback) {
        if (requestCode != REQUEST_LOGIN || request == null) {
            return false;
        }
        String answered = request;
        request = null;
        if (resultCode != Activity.RESULT_OK) {
            callback.onLoginCancel();
        } else if (data != null && data.hasExtra("error")) {
            callback.onLoginError(data.getStringExtra("error"));
        } else {
            callback.onLoginSuccess(UUID.nameUUIDFromBytes(answered.getBytes(StandardCharsets.UTF_8)).toString(),
                    UUID.randomUUID().toString());
        }
        return true;
    }
}
