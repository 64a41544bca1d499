package com.evdavan.sdk.ui.view.webkit;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Base of the SDK's web-chrome clients; keeps the context they were made with.
 */
public class HybridWebChromeClient extends WebChromeClient {

    protected final Context context;

    public HybridWebChromeClient(Context context) {
        this.context = context;
    }
}
