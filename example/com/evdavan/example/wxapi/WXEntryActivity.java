/*
 * Receives WeChat's response intent, passes it to the SDK's shared handler through an API object
 * built with the stored WeChat app id, and closes.
 */
package com.evdavan.example.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evdavan.sdk.lite.LiteWxHandler;
import com.evdavan.sdk.manager.AppPreferences;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat answers the game in (the game's package + ".wxapi.WXEntryActivity"): it hands
 * WeChat's answer to the SDK's WeChat handler.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppPreferences.getWeixinAppId(this), true).handleIntent(getIntent(), LiteWxHandler.getInstance());
        // Closed at once; it shows nothing itself.
        finish();
    }
}
