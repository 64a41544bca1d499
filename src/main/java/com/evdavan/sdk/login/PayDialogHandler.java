/*
 * Forwards the pay module's dialog request to AccountSession.handleDialogRequest, using the
 * context supplied when the handler was built.
 */
package com.evdavan.sdk.login;

import android.content.Context;

import com.evdavan.pay.PayDialogCallback;
import com.evdavan.sdk.AccountSession;

public final class PayDialogHandler implements PayDialogCallback
{
    final LogParamsManager logParamsManager;
    final Context context;

    public PayDialogHandler(LogParamsManager logParamsManager, Context context)
    {
        this.logParamsManager = logParamsManager;
        this.context = context;
    }

    public final void onDialogRequest()
    {
        AccountSession.getInstance().handleDialogRequest(this.context);
    }
}
