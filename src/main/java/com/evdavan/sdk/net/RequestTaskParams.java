/*
 * A plain holder whose setters and getters store and return the dialog text, request provider and
 * callback unchecked; a value never set comes back as null.
 */
package com.evdavan.sdk.net;

/**
 * What a request task runs: the text of its loading dialog, the request and its callback.
 */
public class RequestTaskParams {
    private String action;
    private RequestRunner.RequestAction requestProvider;
    private RequestRunner.RequestListener callback;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public RequestRunner.RequestAction getRequestProvider() {
        return requestProvider;
    }

    public void setRequestProvider(RequestRunner.RequestAction requestProvider) {
        this.requestProvider = requestProvider;
    }

    public RequestRunner.RequestListener getCallback() {
        return callback;
    }

    public void setCallback(RequestRunner.RequestListener callback) {
        this.callback = callback;
    }
}
