package com.evdavan.sdk.ui.account;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.OpenApiRequester;

/**
 * The account centre's refresh request: the devices the account is logged in on.
 */
final class PersonHomeFragment$7 implements OpenApiRequester.NetworkExecutor {
    final PersonHomeFragment outer;
    final Account account;

    PersonHomeFragment$7(PersonHomeFragment fragment, Account account) {
        outer = fragment;
        this.account = account;
    }

    @Override
    public final ApiResponse onExecuteEvdavanNetworkInterface() {
        return new ApiClient(outer.mContext).getOnlineDevices(account);
    }
}
