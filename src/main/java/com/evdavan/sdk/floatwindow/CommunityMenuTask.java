/*
 * Requests the current account's community info. execute builds an OpenApiTask whose request is a
 * CommunityMenuRequest made from this task, the current account and the current time in
 * milliseconds. Its answer goes to CommunityMenuSuccess. The task is then handed to AccountApi's
 * requester.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.net.OpenApiTask;

/**
 * 社区菜单：取当前账号的社区信息，取到后由社区入口显示
 */
public final class CommunityMenuTask {

    final Context context;

    public CommunityMenuTask(Context context) {
        this.context = context;
    }

    public void execute() {
        OpenApiTask task = new OpenApiTask.OpenApiTaskBuilder()
                .setRequestProvider(new CommunityMenuRequest(this,
                        AccountManager.getInstance().getCurrentAccount(context), System.currentTimeMillis()))
                .setCallback(new CommunityMenuSuccess(this)).build();
        AccountApi.getRequester().execute(context, task, false);
    }
}
