/*
 * Wraps one community-info request as a network call: when it executes, the stored account and
 * timestamp go to a new ApiClient built from the task's context, and its ApiResponse is returned
 * to the caller.
 */
package com.evdavan.sdk.floatwindow;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.net.ApiClient;

final class CommunityMenuRequest implements AccountApi.NetworkCall{
    final CommunityMenuTask task;
    final Account account;
    final long timestamp;

    CommunityMenuRequest(CommunityMenuTask task, Account account, long timestamp){
        this.task = task;
        this.account = account;
        this.timestamp = timestamp;
    }

    @Override
    public final ApiResponse onExecuteEvdavanNetworkInterface() {
        return new ApiClient(task.context).getCommunityInfo(account, timestamp);
    }
}
