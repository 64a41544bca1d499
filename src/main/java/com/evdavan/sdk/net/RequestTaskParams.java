package com.evdavan.sdk.net;

/**
 * What a request task runs: the text of its loading dialog, the request and its callback.
 */
public class RequestTaskParams {
    private String action;
    private LoginRequester.RequestAction requestProvider;
    private LoginRequester.RequestListener callback;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public LoginRequester.RequestAction getRequestProvider() {
        return requestProvider;
    }

    public void setRequestProvider(LoginRequester.RequestAction requestProvider) {
        this.requestProvider = requestProvider;
    }

    public LoginRequester.RequestListener getCallback() {
        return callback;
    }

    public void setCallback(LoginRequester.RequestListener callback) {
        this.callback = callback;
    }
}
