/*
 * Receives a QQ, WeChat or TapTap auth answer that QqLoginListener has already checked as
 * non-empty, logs the elapsed-realtime time and hands the JSON to the owning page's
 * handleAuthResult.
 */
package com.evdavan.sdk.ui.login;

import android.os.SystemClock;

import com.evdavan.sdk.util.Logger;

import org.json.JSONObject;

final class AuthorSwitchLoginListener extends BaseLoginPage.QqLoginListener {

    final BaseLoginPage baseLoginPage;

    AuthorSwitchLoginListener(BaseLoginPage baseLoginPage) {
        // QqLoginListener is an inner class of BaseLoginPage, so the page must be given as its
        // enclosing instance.
        baseLoginPage.super();
        this.baseLoginPage = baseLoginPage;
    }

    @Override
    protected final void onLoginSuccess(JSONObject json) {
        Logger.debug(BaseLoginPage.TAG, "AuthorSwitch_SDK:"
                + SystemClock.elapsedRealtime());
        baseLoginPage.handleAuthResult(json);
    }

}
