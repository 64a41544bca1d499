/*
 * Shows a dialog that loads a slider captcha page in a WebView and relays its outcome to a
 * listener. newInstance stores the login data in the arguments and onCreate reads it back.
 * onViewCreated injects the views, enables JavaScript, registers the "sliderCaptcha" bridge and
 * the web clients, then loads the captcha URL. The bridge calls page functions through runScript,
 * forwards a success, and on a verify result notifies the listener and dismisses. The web view
 * client switches between the progress bar, the error layout and the web view, and its hasError
 * flag keeps the error view up after the page finishes.
 */
package com.evdavan.sdk.ui.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.base.BaseDialogFragment;
import com.evdavan.sdk.bean.CaptchaConfig;
import com.evdavan.sdk.bean.CaptchaResult;
import com.evdavan.sdk.bean.WanmeiLoginData;
import com.evdavan.sdk.jsbridge.SliderCaptchaCallNative;
import com.evdavan.sdk.ui.view.webkit.HybridWebChromeClient;
import com.evdavan.sdk.ui.view.webkit.HybridWebViewClient;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector;

public class SliderCaptchaDialogFragment extends BaseDialogFragment {
    @ViewMapping(str_ID = "lib_webview")
    private WebView webView;
    @ViewMapping(str_ID = "lib_webview_progressbar")
    public ProgressBar progressBar;
    @ViewMapping(str_ID = "Lib_net_error_layout")
    protected View errorLayout;

    private Context context;
    private WanmeiLoginData loginData;
    private SliderCaptchaListener listener;

    /**
     * Only the login data goes into the arguments. The listener is kept in a field, so callers set
     * it with setListener after building the fragment.
     */
    public static SliderCaptchaDialogFragment newInstance(Context context, WanmeiLoginData loginData) {
        SliderCaptchaDialogFragment fragment = new SliderCaptchaDialogFragment();
        fragment.setStyle(0, ResourceUtil.getStyleId(context, "LibDialog"));
        Bundle args = new Bundle();
        args.putParcelable("login_data", loginData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loginData = getArguments().getParcelable("login_data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is saved here because the bridge and both web clients are created from it
        // later, in onViewCreated.
        context = getActivity();
        try {
            return inflater.inflate(ResourceUtil.getLayoutId(context, "lib_dialog_slider_captcha"), null);
        } catch (Exception e) {
            Logger.log("SliderCaptchaDialogFragment", "onCreateView: ", e);
            dismiss();
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must run before any webView or progressBar use below.
        ViewInjector.inject(this, view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes each opening fetch the captcha page fresh instead of reusing a
        // cached copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bridge is added before loadUrl so the page can see the "sliderCaptcha" object as
        // soon as it loads.
        setupCaptchaBridge();
        webView.setWebViewClient(new SliderCaptchaWebViewClient(context));
        webView.setWebChromeClient(new SliderCaptchaChromeClient(context));
        webView.loadUrl(loginData.getCaptchaUrl());
    }


    private void setupCaptchaBridge() {
        // The bridge gets the captcha id and token from the same login data that supplies the URL.
        CaptchaConfig config = new CaptchaConfig(loginData.getCaptchaId(), loginData.getCaptchaToken());
        webView.addJavascriptInterface(new SliderCaptchaCallNative(context, config, new SliderCaptchaCallNative.Callback() {
            @Override
            public void onCallJavascript(String cb, String result) {
                // The callback name and result are inserted as they are: cb "done" with result
                // "{\"ok\":1}" becomes "javascript:done({\"ok\":1})".
                runScript(String.format("javascript:%s(%s)", cb, result));
            }

            @Override
            public void onVerifySuccess() {
                if (listener != null) {
                    listener.onVerifySuccess();
                }
            }

            @Override
            public void onVerifyResult(CaptchaResult responseData) {
                if (listener != null) {
                    listener.onVerifyResult(responseData);
                }
                // Dismissal happens whether or not a listener is set, whereas onVerifySuccess
                // leaves the dialog open.
                SliderCaptchaDialogFragment.this.dismiss();
            }
        }), "sliderCaptcha");
    }

    @SuppressLint("ObsoleteSdkInt")
    private void runScript(String url) {
        // evaluateJavascript exists only from KitKat on; older versions run the javascript: URL
        // through loadUrl.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(url);
        } else {
            webView.evaluateJavascript(url, null);
        }
    }


    private class SliderCaptchaWebViewClient extends HybridWebViewClient {
        /**
         * Never reset inside this client, so after one error, later onPageFinished calls no longer
         * hide the error layout.
         */
        private boolean hasError = false;

        protected SliderCaptchaWebViewClient(Context context) {
            super(context);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (!hasError) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From API 23 the request-based overload below receives errors and calls this one
            // through its super call, so returning here avoids handling the same error twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showErrorLayout();
            hasError = true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Every resource error, including those for subresources, switches to the error
            // layout.
            showErrorLayout();
            hasError = true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            // A failed favicon request that is not for the main frame is only logged. For example,
            // a 404 on "/favicon.ico" keeps the page visible, while any other HTTP error shows the
            // error layout.
            if (!request.isForMainFrame()
                    && request.getUrl().getPath().endsWith("/favicon.ico")) {
                String errorLogStr =
                        "favicon.ico onReceivedHttpError" + errorResponse.getStatusCode() + errorResponse.getReasonPhrase();
                Logger.error("SliderCaptchaDialogFragment",
                        errorLogStr);
            } else {
                showErrorLayout();
                hasError = true;
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        protected void showErrorLayout() {
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private class SliderCaptchaChromeClient extends HybridWebChromeClient {
        public SliderCaptchaChromeClient(Context ctx) {
            super(ctx);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // The progress bar follows the page's load progress, from 0 to 100.
            progressBar.setProgress(progress);
        }
    }

    public void setListener(SliderCaptchaListener listener) {
        this.listener = listener;
    }

    /**
     * onVerifySuccess runs when the bridge reports success, and onVerifyResult runs just before
     * the dialog dismisses.
     */
    public interface SliderCaptchaListener {
        void onVerifySuccess();

        void onVerifyResult(CaptchaResult result);
    }
}
