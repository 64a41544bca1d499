package com.evdavan.sdk.ui.account;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.OnlineDevice;
import com.evdavan.sdk.net.OpenApiRequester;

import java.util.List;

/**
 * Keeps the refreshed device list for the device-management row.
 */
final class PersonHomeFragment$8 extends OpenApiRequester.ResultCallback {
    final PersonHomeFragment outer;

    PersonHomeFragment$8(PersonHomeFragment fragment) {
        outer = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onSuccess(ApiResponse response) {
        outer.onlineDevices.clear();
        if (response.getData() != null) {
            outer.onlineDevices.addAll((List<OnlineDevice>) response.getData());
        }
    }
}
