/*
 * Runs one API request as a background task. doInBackground calls the request provider, and
 * onPostExecute dismisses the dialog, routes the ApiResponse2 code to the callback's onSuccess or
 * onFailed, then calls onFinish. OpenApiTaskBuilder gathers the action, provider and callback into
 * RequestTaskParams and builds the task.
 */
package com.evdavan.sdk.net;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.util.Logger;

public class OpenApiTask extends RequestRunner.BaseRequestTask {

    public OpenApiTask(Context context, RequestTaskParams requestParams) {
        super(context, requestParams);
    }

	protected Object doInBackground(Object... params) {
        // With no provider the result is null, which onPostExecute reports as a network error.
        return this.params.getRequestProvider() != null ?
                ((RequestRunner.NetworkCall) this.params.getRequestProvider()).doRequest() : null;
    }
	
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
        Context context = this.contextRef.get();
        // When the context is gone, nothing more runs: there is no dialog dismissal, no callback
        // and no onFinish.
        if (context == null) {
            return;
        }
		this.dismissDialog();
		if (result == null) {
            this.showNetworkError();
            // This return skips onFinish, which only the paths that carry a response code reach.
            return;
        } else {
            ApiResponse2 resp = (ApiResponse2) result;
            switch (resp.getCode()) {
                // Code -1 shows the network error without calling the callback, 0 goes to
                // onSuccess, and 1 or any other code goes to onFailed.
                case -1:
                    Logger.log("OpenApiAsyncTask", "HttpResponseCode.NETWORK_ERROR");
                    this.showNetworkError();
                    break;

                case 0:
                    Logger.log("OpenApiAsyncTask", "HttpResponseCode.SUCCEED");
                    if (params.getCallback() != null) {
                        ((RequestRunner.ResponseCallback) params.getCallback()).onSuccess(resp);
                    }
                    break;

                case 1:
                    Logger.log("OpenApiAsyncTask", "HttpResponseCode.FAILED");
                    if (params.getCallback() != null) {
                        ((RequestRunner.ResponseCallback) params.getCallback()).onFailed(resp);
                    }
                    break;

                default:
                    if (params.getCallback() != null) {
                        ((RequestRunner.ResponseCallback) params.getCallback()).onFailed(resp);
                    }
                    break;
            }
        }
		// This is reached after every response code, including -1.
		if (params.getCallback() != null) {
			params.getCallback().onFinish();
		}
	}

    public static final class OpenApiTaskBuilder {

        private String action;
        private OpenApiRequester.NetworkExecutor requestProvider;
        private OpenApiRequester.ResultCallback callback;

        public final OpenApiTaskBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public final OpenApiTaskBuilder setRequestProvider(OpenApiRequester.NetworkExecutor requestProvider) {
            this.requestProvider = requestProvider;
            return this;
        }

        public final OpenApiTaskBuilder setCallback(OpenApiRequester.ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public final OpenApiTask build() {
            RequestTaskParams params = new RequestTaskParams();
            params.setAction(action);
            params.setRequestProvider(requestProvider);
            params.setCallback(callback);
            // The task is built with a null context.
            return new OpenApiTask(null, params);
        }
    }
}
