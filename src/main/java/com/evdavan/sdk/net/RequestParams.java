/*
 * Lets callers build request data typed with RequestRunner's NetworkCall and ResponseCallback
 * rather than OpenApiRequester's types.
 */
package com.evdavan.sdk.net;

/**
 * Request data (action, provider and callback) for RequestRunner.
 */
public class RequestParams extends RequestTaskParams {

    /**
     * Each setter stores its value and returns the builder, so calls can be chained; any value
     * left unset stays null.
     */
    public static class RequestParamsBuilder {
        private String action;
        private RequestRunner.NetworkCall requestProvider;
        private RequestRunner.ResponseCallback callback;

        public RequestParamsBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public RequestParamsBuilder setRequestProvider(RequestRunner.NetworkCall requestProvider) {
            this.requestProvider = requestProvider;
            return this;
        }

        public RequestParamsBuilder setCallback(RequestRunner.ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call creates a new RequestParams holding the values set so far.
         */
        public RequestParams build() {
            RequestParams requestParams = new RequestParams();
            requestParams.setAction(action);
            requestParams.setRequestProvider(requestProvider);
            requestParams.setCallback(callback);
            return requestParams;
        }
    }
}
