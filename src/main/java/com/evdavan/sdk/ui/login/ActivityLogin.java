package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.ActivityContainer;

/**
 * Host of the login screens.
 */
public class ActivityLogin extends ActivityContainer {
}
