/*
 * Routes every link the web view is about to load through urlIntercept, so subclasses decide link
 * by link; here urlIntercept returns false, which lets the web view load the link itself.
 */
package com.evdavan.sdk.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web-view client whose subclasses decide in urlIntercept which links leave the page.
 */
public class BaseWebViewClient extends WebViewClient {

    public BaseWebViewClient(Context context) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return urlIntercept(view, url);
    }

    /**
     * Returns true when the link was handled here and the page must not follow it.
     */
    public boolean urlIntercept(WebView webView, String url) {
        return false;
    }
}
