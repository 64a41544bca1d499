package com.evdavan.sdk.ui.login;

/**
 * The login screen of login type 0: an e-mail and its password.
 */
public class EmailLoginFragment extends UsernameLoginFragment {
}
