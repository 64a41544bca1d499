/*
 * An empty object: its constructor ignores the context, and it exposes no methods to the page's
 * scripts.
 */
package com.evdavan.sdk.jsbridge;

import android.content.Context;

/**
 * The object the support web page registers as "accountProtocol" for its scripts.
 */
public class AccountProtocolCallNative {

    public AccountProtocolCallNative(Context context) {
    }
}
