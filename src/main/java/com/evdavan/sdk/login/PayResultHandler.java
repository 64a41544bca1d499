package com.evdavan.sdk.login;

import com.evdavan.pay.PayResultCallback;

public final class PayResultHandler implements PayResultCallback
{
    final LogParamsManager logParamsManager;

    public PayResultHandler(LogParamsManager paramLogParamsManager)
    {
        this.logParamsManager = paramLogParamsManager;
    }

    /**
     * Each call overwrites the previous code, so only the latest one is kept.
     */
    public final void onPayResult(int paramInt)
    {
        this.logParamsManager.payResultCode = paramInt;
    }
}
