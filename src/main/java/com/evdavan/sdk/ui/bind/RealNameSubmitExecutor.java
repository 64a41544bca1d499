/*
 * Builds the identity-verification call for one account. The user id and token come from the
 * account. The area, saved ID number, saved name and check flag come from the fragment.
 */
package com.evdavan.sdk.ui.bind;

import android.content.Context;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.OpenApiRequester;

/**
 * The real-name request: the name and ID number the confirm step saved, for the given account.
 */
final class RealNameSubmitExecutor implements OpenApiRequester.NetworkExecutor {

    final RealNameFragment fragment;
    final Context context;
    final Account account;

    RealNameSubmitExecutor(RealNameFragment fragment, Context context, Account account) {
        this.fragment = fragment;
        this.context = context;
        this.account = account;
    }

    @Override
    public final ApiResponse onExecuteEvdavanNetworkInterface() {
        // The fragment's fields are read only when the request runs, so the confirm step must have
        // set them first. The numeric user id is sent as its decimal string, so 1024 is sent as
        // "1024".
        return new ApiClient(context).verifyIdentity(String.valueOf(account.getUserId()), account.getToken(),
                fragment.areaId, fragment.savedId, fragment.savedName, fragment.needCheck);
    }
}
