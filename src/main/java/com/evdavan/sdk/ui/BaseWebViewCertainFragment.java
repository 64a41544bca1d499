/*
 * Hosts a single web page inside a BaseFragment panel, with a progress bar, a net-error view and a
 * control bar. onInitView inflates lib_fragment_webview, wires the home, refresh, back, forward
 * and retry buttons, and installs the two nested clients. onInitViewData then hands control to
 * onInitViewDataAndAction, where a subclass loads its page. The nested clients forward page and
 * progress events to control-bar helpers, which reach this fragment's private views through the
 * static accessors. A load error swaps the web view for the net-error layout, and retry swaps them
 * back and reloads.
 */
package com.evdavan.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evdavan.sdk.bean.WebViewConfig;
import com.evdavan.sdk.ui.account.UserAgreementFragment.ControlBarWebViewClient;
import com.evdavan.sdk.ui.account.UserAgreementFragment.ProgressChromeClient;
import com.evdavan.sdk.ui.account.UserAgreementFragment.WebBackClickListener;
import com.evdavan.sdk.ui.account.UserAgreementFragment.WebHomeClickListener;
import com.evdavan.sdk.ui.account.UserAgreementFragment.WebRefreshClickListener;
import com.evdavan.sdk.util.ResourceUtil;

/**
 * A screen holding one web page (lib_fragment_webview): a progress bar, the web view, a net-error
 * layout whose retry button calls onErrorRetry, and a control bar (home, refresh, back, forward).
 * Subclasses set up the page in onInitViewDataAndAction.
 */
public abstract class BaseWebViewCertainFragment extends BaseFragment {

    /**
     * Reassigned on each onInitView. After a rebuild it is a new WebView, and the page is loaded
     * again because onInitViewDataAndAction runs again through onInitViewData.
     */
    protected WebView mWebView;
    protected WebControlLayout mControlLayout;
    protected View mNetErrorLayout;
    protected WebViewConfig mWebViewConfig;

    private ProgressBar mProgressBar;
    private View mRefreshIcon;
    private View mBackButton;
    private View mForwardButton;
    /**
     * The first page the view started loading; the home button goes back to it.
     */
    private String mHomeUrl;

    @Override
    protected View onInitView(View baseView) {
        // Inflated with a null parent, so the root's XML layout params are dropped. BaseFragment
        // then adds it to content_layout with that FrameLayout's default params.
        View root = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_webview"), null);
        mWebView = (WebView) root.findViewById(getResViewId("lib_webview"));
        mProgressBar = (ProgressBar) root.findViewById(getResViewId("lib_web_progress"));
        mNetErrorLayout = root.findViewById(getResViewId("lib_net_error_layout"));
        mControlLayout = (WebControlLayout) root.findViewById(getResViewId("lib_web_control_layout"));
        mRefreshIcon = root.findViewById(getResViewId("lib_web_refresh"));
        mBackButton = root.findViewById(getResViewId("lib_web_back"));
        mForwardButton = root.findViewById(getResViewId("lib_web_forward"));

        // Each listener receives this fragment and reads its views through the static accessors
        // below.
        root.findViewById(getResViewId("lib_web_home")).setOnClickListener(new WebHomeClickListener(this));
        mRefreshIcon.setOnClickListener(new WebRefreshClickListener(this));
        mBackButton.setOnClickListener(new WebBackClickListener(this));
        mForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goForward does nothing when there is no forward history.
                mWebView.goForward();
            }
        });
        root.findViewById(getResViewId("lib_net_error_retry")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onErrorRetry();
            }
        });
        // Installed as defaults. A subclass that replaces either client in onInitViewDataAndAction
        // loses the control-bar, progress and error handling these provide.
        mWebView.setWebViewClient(new MyBaseWebViewClient());
        mWebView.setWebChromeClient(new MyBaseWebChromeClient());
        return root;
    }

    @Override
    protected void onInitViewData() {
        onInitViewDataAndAction();
    }

    /**
     * Runs once the views exist: set the clients and load the page here.
     */
    protected void onInitViewDataAndAction() {
    }

    /**
     * The net-error layout's retry button: shows the page again and reloads it.
     */
    protected void onErrorRetry() {
        // Visibility is restored before the reload, so the page shows while it loads; a new
        // failure hides it again through onReceivedError.
        mNetErrorLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.reload();
    }

    // The control bar's listeners and clients (nested in UserAgreementFragment) reach the views here.

    public static WebView webViewOf(BaseWebViewCertainFragment fragment) {
        return fragment.mWebView;
    }

    public static String urlOf(BaseWebViewCertainFragment fragment) {
        // Null until the first onPageStarted.
        return fragment.mHomeUrl;
    }

    public static View refreshIconOf(BaseWebViewCertainFragment fragment) {
        return fragment.mRefreshIcon;
    }

    public static Context contextOf(BaseWebViewCertainFragment fragment) {
        return fragment.mContext;
    }

    public static int animIdOf(BaseWebViewCertainFragment fragment, String name) {
        // 0 when no anim resource has that name, as with getResAnimId.
        return fragment.getResAnimId(name);
    }

    public static int drawableIdOf(BaseWebViewCertainFragment fragment, String name) {
        return fragment.getResDrawableId(name);
    }

    public static View backButtonOf(BaseWebViewCertainFragment fragment) {
        return fragment.mBackButton;
    }

    public static View forwardButtonOf(BaseWebViewCertainFragment fragment) {
        return fragment.mForwardButton;
    }

    public static ProgressBar progressBarOf(BaseWebViewCertainFragment fragment) {
        return fragment.mProgressBar;
    }

    /**
     * Keeps the control bar in step with the page, shows the net-error layout when the page fails
     * and hands every link to urlIntercept.
     */
    public class MyBaseWebViewClient extends WebViewClient {
        /**
         * Control-bar updates are delegated to this helper, which is bound to this fragment.
         */
        private final WebViewClient controlClient = new ControlBarWebViewClient(BaseWebViewCertainFragment.this);

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only the first page started is recorded. Later navigations and rebuilds leave it
            // unchanged, because nothing resets it.
            if (mHomeUrl == null) {
                mHomeUrl = url;
            }
            controlClient.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            controlClient.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the page and shows the error layout before calling the subclass hook, so the
            // hook sees the error state.
            mWebView.setVisibility(View.GONE);
            mNetErrorLayout.setVisibility(View.VISIBLE);
            onErrorException();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the link itself.
            return urlIntercept(view, url);
        }

        /**
         * True when the link is handled here and the view must not load it.
         */
        public boolean urlIntercept(WebView view, String url) {
            // The default keeps every link inside this view.
            return false;
        }

        /**
         * Called after a load error has shown the net-error layout.
         */
        protected void onErrorException() {
        }
    }

    /**
     * Shows the loading progress in the progress bar.
     */
    public class MyBaseWebChromeClient extends WebChromeClient {
        private final WebChromeClient controlClient = new ProgressChromeClient(BaseWebViewCertainFragment.this);

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // super is not called; all progress display is delegated to the helper.
            controlClient.onProgressChanged(view, newProgress);
        }

        /**
         * A page's file input (older web views); no chooser here.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        }
    }

    /**
     * The control bar: home, refresh, back and forward.
     */
    public static class WebControlLayout extends LinearLayout {

        /**
         * The (Context, AttributeSet) constructor is the one inflation from XML uses.
         */
        public WebControlLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setRefreshButtonGone() {
            // Looks the child up by resource name on each call. lib_web_refresh must lie within
            // this layout's subtree, or findViewById returns null.
            findViewById(ResourceUtil.getViewId(getContext(), "lib_web_refresh")).setVisibility(View.GONE);
        }

        public void setNextPreviousButtonGone() {
            // Hides back and forward together, leaving home and refresh untouched.
            findViewById(ResourceUtil.getViewId(getContext(), "lib_web_back")).setVisibility(View.GONE);
            findViewById(ResourceUtil.getViewId(getContext(), "lib_web_forward")).setVisibility(View.GONE);
        }
    }
}
