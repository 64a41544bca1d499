package com.evdavan.sdk.ui.login;

/**
 * The login screen of login type 93: the publisher's account, with its user name and password.
 */
public class NativeAccountLoginFragment extends UsernameLoginFragment {
}
