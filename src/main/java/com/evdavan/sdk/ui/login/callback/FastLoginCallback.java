/*
 * A callback for when the user leaves one-click login for another method.
 */
package com.evdavan.sdk.ui.login.callback;

/**
 * Answer of the one-click login: the user chose another login method.
 */
public interface FastLoginCallback {
    void onOtherLogin();
}
