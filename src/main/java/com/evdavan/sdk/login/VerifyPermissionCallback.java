package com.evdavan.sdk.login;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.util.ResourceUtil;

public final class VerifyPermissionCallback implements ResourceUtil.PermissionCallback {
    final LogParamsManager logParamsManager;
    final Context context;
    final Account account;

    public VerifyPermissionCallback(LogParamsManager paramLogParamsManager, Context paramContext, Account paramAccount) {
        this.logParamsManager = paramLogParamsManager;
        this.context = paramContext;
        this.account = paramAccount;
    }

    /**
     * Only a granted permission starts VerifyTask. When it is denied, nothing is shown and no
     * other callback runs.
     */
    @Override
    public final void onPermissionResult(boolean paramBoolean) {
        if (paramBoolean)
            new LogParamsManager.VerifyTask(this.context, this.account).execute(new Void[0]);
    }
}
