/*
 * Result callback for the community-info request: after the base class handles the response, it
 * reads the payload as CommunityInfo and, if that is not null, passes it with the task's context
 * to the shared CommunityItem for display.
 */
package com.evdavan.sdk.floatwindow;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.CommunityInfo;
import com.evdavan.sdk.floatwindow.menu.CommunityItem;
import com.evdavan.sdk.net.AccountApi;

final class CommunityMenuSuccess extends AccountApi.ResultCallback {
    final CommunityMenuTask task;

    CommunityMenuSuccess(CommunityMenuTask task){
        this.task = task;
    }

    @Override
    public final void onSuccess(ApiResponse apiResponse) {
        super.onSuccess(apiResponse);
        final CommunityInfo data = (CommunityInfo) apiResponse.getData();
        if (data != null) {
            CommunityItem.getInstance().showCommunity(task.context,data);
        }
    }
}
