package com.evdavan.sdk.ui.login;

/**
 * The password login of a stored account of platform 3 (the publisher's account), opened with
 * login type 93 when its token no longer works.
 */
public class ThirdPartyLoginFragment extends UsernameLoginFragment {
}
