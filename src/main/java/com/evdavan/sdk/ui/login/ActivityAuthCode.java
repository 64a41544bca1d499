package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.ActivityContainer;

/**
 * Host of the verification-code and captcha screens.
 */
public class ActivityAuthCode extends ActivityContainer {
}
