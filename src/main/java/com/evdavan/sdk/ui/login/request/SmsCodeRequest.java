/*
 * Sends a login code to a phone in the background. The result goes to an optional ResultListener:
 * success with null, or the server's code and message on failure.
 */
package com.evdavan.sdk.ui.login.request;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.ResultListener;
import com.evdavan.sdk.ui.AbstractResponseHandler;
import com.evdavan.sdk.util.ResourceUtil;

/**
 * Sends a login code (type 18) to the phone; the listener hears whether it was sent.
 */
public class SmsCodeRequest extends AbstractResponseHandler {

    private final Context context;
    private final String cellphone;
    private ResultListener<Void> listener;

    public SmsCodeRequest(Context context, String cellphone) {
        super(context, ResourceUtil.getString(context, "lib_sending_auth_code"));
        // The application context is kept for the request, so the background work does not hold
        // the caller.
        this.context = context.getApplicationContext();
        this.cellphone = cellphone;
    }

    public void setListener(ResultListener<Void> listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // No area is sent, and the code type is always 18.
        return new ApiClient(context).sendCaptchaWithArea(null, cellphone, 18);
    }

    @Override
    protected void onSuccess(ApiResponse2<?> response) {
        if (listener != null) {
            // The listener is typed Void, so success carries only null.
            listener.onSuccess(null);
        }
    }

    @Override
    protected void onError(ApiResponse2<?> response) {
        if (listener != null) {
            // The server's code and message are passed on unchanged.
            listener.onError(response.getCode(), response.getMessage());
        }
    }
}
