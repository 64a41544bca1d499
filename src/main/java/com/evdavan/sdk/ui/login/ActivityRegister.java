package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.ActivityContainer;

/**
 * Host of the register and find-password screens.
 */
public class ActivityRegister extends ActivityContainer {
}
