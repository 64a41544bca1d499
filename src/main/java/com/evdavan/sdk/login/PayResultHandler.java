/*
 * Writes each pay result code reported by the pay module into the owning LogParamsManager's
 * payResultCode, replacing the previous value.
 */
package com.evdavan.sdk.login;

import com.evdavan.pay.PayResultCallback;

public final class PayResultHandler implements PayResultCallback
{
    final LogParamsManager logParamsManager;

    public PayResultHandler(LogParamsManager logParamsManager)
    {
        this.logParamsManager = logParamsManager;
    }

    public final void onPayResult(int code)
    {
        this.logParamsManager.payResultCode = code;
    }
}
