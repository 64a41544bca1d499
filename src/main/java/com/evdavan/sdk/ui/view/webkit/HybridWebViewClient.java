/*
 * A WebViewClient base that adds no behaviour of its own.
 */
package com.evdavan.sdk.ui.view.webkit;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * Base of the SDK's web-view clients.
 */
public class HybridWebViewClient extends WebViewClient {

    public HybridWebViewClient(Context context) {
    }
}
