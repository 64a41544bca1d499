/*
 * Adds nothing of its own; the constructor passes the context and legacy params straight to
 * OpenApiTask.
 */
package com.evdavan.sdk.net.legacy;

import android.content.Context;

import com.evdavan.sdk.net.OpenApiTask;

/**
 * Runs a legacy request as an open-API task: no failure toasts.
 */
public class LegacyRequestTask extends OpenApiTask {

    public LegacyRequestTask(Context context, LegacyRequestParams params) {
        super(context, params);
    }
}
