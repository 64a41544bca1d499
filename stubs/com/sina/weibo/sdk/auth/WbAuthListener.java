// Stand-in for the old Weibo SDK's login listener (com.sina.weibo.sdk.auth), which no registry serves.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
