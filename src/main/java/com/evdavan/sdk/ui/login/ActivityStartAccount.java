package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.ActivityContainer;

/**
 * Host of the login start screens (account choice, QR code login).
 */
public class ActivityStartAccount extends ActivityContainer {
}
