/*
 * Adapts open-API tasks to RequestRunner. execute stores the context in the task's callback and
 * hands the task's parameters to sendOpenApiRequest. ResultCallback maps RequestRunner's
 * onSuccess, onFailed and onNetworkError onto its own ApiResponse-typed hooks.
 */
package com.evdavan.sdk.net;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResponse;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Runs the tasks OpenApiTaskBuilder builds: the request runs off the main thread and its code
 * reaches the callback as onSuccess (0), onTokenInvalid (10004) or onFail (any other code, and a
 * network error); a failure shows the server's message.
 */
public class OpenApiRequester {

    public interface NetworkExecutor extends RequestRunner.NetworkCall {
        ApiResponse onExecuteEvdavanNetworkInterface();

        @Override
        default ApiResponse2 doRequest() {
            // Bridges the open-API method name to RequestRunner's doRequest, so one implementation
            // serves both.
            return (ApiResponse2) onExecuteEvdavanNetworkInterface();
        }
    }

    public static class ResultCallback extends RequestRunner.EmptyResponseCallback<Object> {

        /**
         * The context of the request (set by execute), for the server's message.
         */
        Context context;

        public void onSuccess(ApiResponse response) {
        }

        /**
         * Subclasses override this to replace the toast. A network error also arrives here, as a
         * new, empty ApiResponse2.
         */
        public void onFail(ApiResponse response) {
            ToastUtil.show(context, response.getMessage());
        }

        public void onTokenInvalid(ApiResponse response) {
            ToastUtil.show(context, response.getMessage());
        }

        @Override
        public final void onSuccess(ApiResponse2<Object> resp) {
            onSuccess((ApiResponse) resp);
        }

        @Override
        public final void onFailed(ApiResponse2<Object> resp) {
            // Only 10004 goes to onTokenInvalid; every other failure code goes to onFail.
            if (resp.getCode() == 10004) {
                onTokenInvalid(resp);
            } else {
                onFail(resp);
            }
        }

        @Override
        public void onNetworkError() {
            onFail(new ApiResponse2<Object>());
        }
    }

    public static class AccountCallback extends ResultCallback {
    }

    public void execute(Context context, OpenApiTask task, boolean showLoading) {
        ((ResultCallback) task.params.getCallback()).context = context;
        RequestRunner.getInstance().sendOpenApiRequest(context, task.params);
    }
}
