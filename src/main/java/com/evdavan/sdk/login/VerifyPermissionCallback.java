/*
 * Starts a VerifyTask for the given account once the permission is granted. When it is denied,
 * nothing happens and no message is shown.
 */
package com.evdavan.sdk.login;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.util.ResourceUtil;

public final class VerifyPermissionCallback implements ResourceUtil.PermissionCallback {
    final LogParamsManager logParamsManager;
    final Context context;
    final Account account;

    public VerifyPermissionCallback(LogParamsManager logParamsManager, Context context, Account account) {
        this.logParamsManager = logParamsManager;
        this.context = context;
        this.account = account;
    }

    @Override
    public final void onPermissionResult(boolean granted) {
        // A new task is built for each grant, because an AsyncTask instance can call execute only
        // once.
        if (granted)
            new LogParamsManager.VerifyTask(this.context, this.account).execute();
    }
}
