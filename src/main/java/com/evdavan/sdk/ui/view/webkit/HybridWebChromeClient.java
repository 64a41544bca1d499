/*
 * A WebChromeClient base; its constructor takes a Context and does nothing with it.
 */
package com.evdavan.sdk.ui.view.webkit;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Base of the SDK's web-chrome clients.
 */
public class HybridWebChromeClient extends WebChromeClient {

    public HybridWebChromeClient(Context context) {
    }
}
