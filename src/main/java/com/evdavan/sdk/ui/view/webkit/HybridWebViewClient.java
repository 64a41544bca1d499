package com.evdavan.sdk.ui.view.webkit;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * Base of the SDK's web-view clients; keeps the context they were made with.
 */
public class HybridWebViewClient extends WebViewClient {

    protected final Context context;

    public HybridWebViewClient(Context context) {
        this.context = context;
    }
}
