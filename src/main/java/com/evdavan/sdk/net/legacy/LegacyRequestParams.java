/*
 * Its only addition is getListener, another name for the inherited callback, so setCallback fills
 * both.
 */
package com.evdavan.sdk.net.legacy;

import com.evdavan.sdk.net.RequestRunner;
import com.evdavan.sdk.net.RequestTaskParams;

/**
 * Request data for RequestRunner.sendLegacyRequest; its callback is the listener.
 */
public class LegacyRequestParams extends RequestTaskParams {

    public RequestRunner.RequestListener getListener() {
        return getCallback();
    }
}
