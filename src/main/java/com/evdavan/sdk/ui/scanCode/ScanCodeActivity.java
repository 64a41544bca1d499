/*
 * Shows a scan tip. When a QR text arrives through onQrDecoded, it sends that text with the
 * current account to confirm a login on another device. start opens it from any context. The
 * request runs through RequestRunner with the lib_loading_wait_msg text as its action. Success
 * closes the screen; an invalid token first opens the login screens and then closes this one.
 */
package com.evdavan.sdk.ui.scanCode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.RequestRunner;
import com.evdavan.sdk.net.RequestParams;
import com.evdavan.sdk.util.ResourceUtil;

/**
 * Scans another device's login QR code and confirms that login with the current account. The
 * camera is the device's: the text it decodes reaches onQrDecoded.
 */
public class ScanCodeActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ScanCodeActivity.class);
        // A context that is not an Activity has no task to start into, so startActivity needs
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tips = new TextView(this);
        tips.setText(ResourceUtil.getString(this, "lib_scan_qr_code_tips"));
        setContentView(tips);
    }

    /**
     * Confirms the login the QR code stands for; an invalid token opens the login screens instead.
     */
    public void onQrDecoded(final String qrValue) {
        RequestRunner.getInstance().sendRequest(this, new RequestParams.RequestParamsBuilder()
                .setAction(ResourceUtil.getString(this, "lib_loading_wait_msg"))
                .setRequestProvider(new RequestRunner.NetworkCall() {
                    @Override
                    public ApiResponse2 doRequest() {
                        // RequestRunner calls doRequest for the network step. The current account
                        // is read at that moment, not when the activity opened.
                        return new ApiClient(ScanCodeActivity.this).confirmQrLogin(
                                AccountManager.getInstance().getCurrentAccount(ScanCodeActivity.this), qrValue);
                    }
                })
                .setCallback(new RequestRunner.EmptyResponseCallback<Object>() {
                    @Override
                    public void onSuccess(ApiResponse2<Object> resp) {
                        finish();
                    }

                    @Override
                    public void onInvalidToken(ApiResponse2<Object> resp) {
                        // The login screens open first and this screen then finishes, so going
                        // back does not return to a scan made under the old token.
                        LoginManager.showLogin(ScanCodeActivity.this, true);
                        finish();
                    }
                }).build());
    }
}
