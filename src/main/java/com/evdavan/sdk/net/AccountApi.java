package com.evdavan.sdk.net;

import android.content.Context;

/**
 * The open-API calls (app info, real name, password, account checks and codes), and the runner of
 * open-API tasks.
 */
public class AccountApi extends ApiClient {

    private static final OpenApiRequester requester = new OpenApiRequester();

    public interface NetworkCall extends OpenApiRequester.NetworkExecutor {
    }

    public static class ResultCallback extends OpenApiRequester.ResultCallback {
    }

    public static class Callback extends OpenApiRequester.AccountCallback {
    }

    public AccountApi(Context context) {
        super(context);
    }

    public static OpenApiRequester getInstance() {
        return requester;
    }
}
