/*
 * Routes three pay-module callbacks back into the SDK: starting the floating window service,
 * handling an account request and opening the account home. Each uses the context given at
 * construction.
 */
package com.evdavan.sdk.login;

import android.content.Context;

import com.evdavan.pay.PayCallback;
import com.evdavan.sdk.AccountSession;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.floatwindow.FloatWindowManager;

public final class PayCallbackHandler implements PayCallback
{
    final LogParams logParams;
    final Context context;

    public PayCallbackHandler(LogParams logParams, Context context)
    {
        this.logParams = logParams;
        this.context = context;
    }

    public final void onShowFloatView()
    {
        FloatWindowManager.getInstance().startFloatService(this.context);
    }

    public final void onAccountRequest()
    {
        AccountSession.getInstance().handleAccountRequest(this.context);
    }

    public final void onOpenAccountHome()
    {
        EvdavanPlatform.getInstance().startAccountHome(this.context);
    }
}
