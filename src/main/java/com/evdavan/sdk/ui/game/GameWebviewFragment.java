/*
 * Shows a game's web page, titled first with the game's name from the extraGame argument and then
 * with each page title as it arrives. Links whose URL ends in .apk are handed to an outside app
 * instead of loading, and back always leaves the fragment.
 */
package com.evdavan.sdk.ui.game;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;

public class GameWebviewFragment extends BaseWebViewCertainFragment {

    private Game game;

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            // game stays null without arguments, and the title and URL then fall back to empty
            // strings.
            game = getArguments().getParcelable("extraGame");
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(game != null ? game.getName() : "");
    }

    @Override
    protected void onInitViewDataAndAction() {
        mControlLayout.setVisibility(View.GONE);
        mWebView.setWebViewClient(new MyBaseWebViewClient() {
            @Override
            public boolean urlIntercept(WebView webView, String url) {
                // The match is on the suffix of the whole URL string; returning true stops the
                // WebView from loading it.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new MyBaseWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                mTitleLayout.setTitle(title);
            }
        });
        mWebView.loadUrl(game != null ? game.getUrl() : "");
    }

    @Override
    public void onBackPressed() {
        // The WebView history is not consulted, so back closes the fragment even after link
        // navigation.
        goBack();
    }
}
