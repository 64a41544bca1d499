package com.evdavan.sdk.net.legacy;

import com.evdavan.sdk.net.LoginRequester;
import com.evdavan.sdk.net.RequestTaskParams;

/**
 * Request data for LoginRequester.sendLegacyRequest; its callback is the listener.
 */
public class LegacyRequestParams extends RequestTaskParams {

    public LoginRequester.RequestListener getListener() {
        return getCallback();
    }
}
