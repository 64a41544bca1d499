/*
 * Tests that the slider captcha dialog loads the login data's page in its WebView. The page
 * reaches native code through the "sliderCaptcha" bridge: getConfig answers by evaluating the
 * named JavaScript callback with the captcha id and token. verifyResult turns the JSON into a
 * CaptchaResult for the listener and closes the dialog. Only the result callback is recorded.
 */
package com.evdavan.sdk.ui.login;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.evdavan.sdk.bean.CaptchaResult;
import com.evdavan.sdk.bean.WanmeiLoginData;
import com.evdavan.sdk.jsbridge.SliderCaptchaCallNative;
import com.evdavan.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SliderCaptchaDialogFragmentTest {

    @Test
    public void thePageReportsItsResultThroughTheBridgeAndTheDialogCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SliderCaptchaDialogFragment dialog = SliderCaptchaDialogFragment.newInstance(activity,
                new WanmeiLoginData("https://captcha.example/slider.html", "captcha-1", "token-1"));
        final List<CaptchaResult> results = new ArrayList<>();
        dialog.setListener(new SliderCaptchaDialogFragment.SliderCaptchaListener() {
            @Override
            public void onVerifySuccess() {
            }

            @Override
            public void onVerifyResult(CaptchaResult result) {
                results.add(result);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "captcha");
        // The WebView exists only after the dialog's view is created, so the looper is drained
        // first.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = dialog.getView().findViewById(ResourceUtil.getViewId(activity, "lib_webview"));
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://captcha.example/slider.html", page.getLastLoadedUrl());
        // The cast fails if nothing is registered under that name or it is another type.
        SliderCaptchaCallNative bridge = (SliderCaptchaCallNative) page.getJavascriptInterface("sliderCaptcha");

        // The page asks for the captcha's id and token and gets them in its callback.
        bridge.getConfig("onConfig");
        // The callback runs only after the looper drains.
        shadowOf(Looper.getMainLooper()).idle();
        // The id and token go in a JSON object as the callback's single argument.
        assertEquals("javascript:onConfig({\"captchaId\":\"captcha-1\",\"captchaToken\":\"token-1\"})",
                page.getLastEvaluatedJavascript());

        // The page reports code 0 with a validate value, which ends the verification.
        bridge.verifyResult("{\"code\":0,\"validate\":\"ok-42\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok-42", results.get(0).getValidate());
        assertFalse(dialog.isAdded());
        // Closing removes the fragment, leaving the manager with none.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
