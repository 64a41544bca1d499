/*
 * Connects the captcha web page to native code. Each of the three JavascriptInterface methods
 * posts its work to a main-looper Handler, so Callback always runs on the main thread, in the
 * order the page's calls were posted. getConfig sends the config back as JSON to a page function.
 * verifySuccess only signals. verifyResult parses the page's JSON before posting.
 */
package com.evdavan.sdk.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.evdavan.sdk.bean.CaptchaConfig;
import com.evdavan.sdk.bean.CaptchaResult;
import com.evdavan.sdk.net.ImageLoader;

/**
 * The "sliderCaptcha" object of the captcha page. The page runs on the WebView's bridge thread,
 * so every callback is handed to the main thread.
 */
public class SliderCaptchaCallNative {

    public interface Callback {
        /**
         * Runs the page's function cb with result, a JavaScript expression.
         */
        void onCallJavascript(String cb, String result);

        void onVerifySuccess();

        void onVerifyResult(CaptchaResult result);
    }

    /**
     * Bound to the main looper, whichever thread builds this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CaptchaConfig config;
    private final Callback callback;

    /**
     * The context is not kept.
     */
    public SliderCaptchaCallNative(Context context, CaptchaConfig config, Callback callback) {
        this.config = config;
        this.callback = callback;
    }

    /**
     * The page asks for the captcha's id and token; they come back as JSON to its function cb.
     */
    @JavascriptInterface
    public void getConfig(final String cb) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The config is turned into JSON on the main thread when the post runs, not when
                // the page asks.
                callback.onCallJavascript(cb, ImageLoader.toJson(config));
            }
        });
    }

    @JavascriptInterface
    public void verifySuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onVerifySuccess();
            }
        });
    }

    /**
     * The page's verify result as JSON, for example {"code":0,"validate":"..."}.
     */
    @JavascriptInterface
    public void verifyResult(String json) {
        // Parsed on the bridge thread before posting, so the main thread receives only the
        // finished CaptchaResult.
        final CaptchaResult result = ImageLoader.fromJson(json, CaptchaResult.class);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onVerifyResult(result);
            }
        });
    }
}
