/*
 * Turns account and app-info requests into asynchronous calls that report back through listeners.
 * Each public method builds a RequestParams from three pieces. The first is a NetworkCall whose
 * doRequest creates an AccountApi and makes one call. The second is an EmptyResponseCallback
 * subclass that passes the ApiResponse2 outcome on to the listener, and the third is an action
 * label read from resources. The finished params go to the RequestRunner singleton through
 * sendOpenApiRequest. The methods keep no fields and share no state, so they can be called in any
 * order, and every value a request needs is captured as a final argument; only fetchAuthResult
 * also reads outside state, the current account held by AccountManager.
 */
package com.evdavan.sdk.ui.social;

import android.content.Context;
import android.support.annotation.Nullable;

import com.evdavan.sdk.AccountManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountDetails;
import com.evdavan.sdk.bean.AccountProfile;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.net.AccountApi;
import com.evdavan.sdk.net.RequestRunner;
import com.evdavan.sdk.net.RequestParams;
import com.evdavan.sdk.net.ResultListener;
import com.evdavan.sdk.util.ResourceUtil;

/**
 * Static helpers that each wrap one AccountApi call in RequestParams and send it through the
 * shared RequestRunner. Results reach the optional listener through onSuccess or onError.
 */
public class UserRequests {

    /**
     * Requests the app info; unlike the account helpers it takes no Account, so the AccountApi
     * call depends on the Context alone. A null listener is allowed and simply means the outcome
     * is dropped.
     */
    public static void fetchUserInfo(final Context context,
                                     final ResultListener<AppInfo> listener) {
        // The builder only collects the request, the callback and the action label; nothing is
        // sent until the built params reach sendOpenApiRequest below.
        RequestParams params = new RequestParams.RequestParamsBuilder()
                .setRequestProvider(new RequestRunner.NetworkCall() {
                    @Override
                    public ApiResponse2<AppInfo> doRequest() {
                        // The AccountApi is created inside doRequest rather than up front, so each
                        // time the runner invokes this NetworkCall it gets a new instance built
                        // from the captured context.
                        return new AccountApi(context).getAppInfo();
                    }
                })
                .setCallback(new RequestRunner.EmptyResponseCallback<AppInfo>() {

                    @Override
                    public void onSuccess(ApiResponse2<AppInfo> response) {
                        // In every override here the base EmptyResponseCallback handling runs
                        // first and the listener is told afterwards; dropping the super call would
                        // skip that base handling.
                        super.onSuccess(response);
                        if (listener != null) {
                            // The listener receives only the unwrapped result, not the code or
                            // message carried by the response.
                            listener.onSuccess(response.getResult());
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse2<AppInfo> response) {
                        super.onFailed(response);
                        if (listener != null) {
                            // A failed response forwards the response's own code and message
                            // unchanged, so listeners can tell failures apart by code.
                            listener.onError(response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        if (listener != null) {
                            // Network errors arrive without a response, so the code is fixed at -1
                            // and the message comes from the lib_login_network_error string
                            // resource. A listener sees this same pair for a network failure in
                            // every helper of this class.
                            listener.onError(-1, ResourceUtil.getString(context, "lib_login_network_error"));
                        }
                    }
                })
                .setAction(ResourceUtil.getString(context, "lib_getting_info"))
                .build();

        // The request goes out through the OpenApi path of the shared runner; the method returns
        // at once and the outcome arrives later through the callback above.
        RequestRunner.getInstance().sendOpenApiRequest(context, params);
    }

    /**
     * Same flow as fetchUserInfo, except that the captured account is passed to getAccountDetails
     * and the listener receives an AccountDetails on success.
     */
    public static void fetchAccountDetails(final Context context,
                                           final Account account,
                                           final ResultListener<AccountDetails> listener) {
        RequestParams params = new RequestParams.RequestParamsBuilder()
                .setRequestProvider(new RequestRunner.NetworkCall() {
                    @Override
                    public ApiResponse2<AccountDetails> doRequest() {
                        return new AccountApi(context).getAccountDetails(account);
                    }
                })
                .setCallback(new RequestRunner.EmptyResponseCallback<AccountDetails>() {

                    @Override
                    public void onSuccess(ApiResponse2<AccountDetails> response) {
                        super.onSuccess(response);
                        if (listener != null) {
                            listener.onSuccess(response.getResult());
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse2<AccountDetails> response) {
                        super.onFailed(response);
                        if (listener != null) {
                            listener.onError(response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        if (listener != null) {
                            listener.onError(-1, ResourceUtil.getString(context, "lib_login_network_error"));
                        }
                    }
                })
                .setAction(ResourceUtil.getString(context, "lib_getting_info"))
                .build();

        RequestRunner.getInstance().sendOpenApiRequest(context, params);
    }

    /**
     * Uploads raw bytes as the avatar. The file name, MIME type and byte array go to uploadFile as
     * given, and token may be null and is forwarded as is. Success is typed Void, so a listener
     * has no result value to read and should only react to the call itself.
     */
    public static void uploadAvatar(final Context context,
                                    final Account account,
                                    @Nullable final String token,
                                    final String fileName,
                                    final String mimeType,
                                    final byte[] data,
                                    final ResultListener<Void> listener) {
        RequestParams params = new RequestParams.RequestParamsBuilder()
                .setRequestProvider(new RequestRunner.NetworkCall() {
                    @Override
                    public ApiResponse2<Void> doRequest() {
                        // The literal "avatar" is the one argument here not taken from the caller,
                        // so every call through this helper sends that same value in that
                        // position.
                        return new AccountApi(context).uploadFile(account,
                                fileName,
                                mimeType,
                                "avatar",
                                data,
                                token);
                    }
                })
                .setCallback(new RequestRunner.EmptyResponseCallback<Void>() {

                    @Override
                    public void onSuccess(ApiResponse2<Void> response) {
                        super.onSuccess(response);
                        if (listener != null) {
                            listener.onSuccess(response.getResult());
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse2<Void> response) {
                        super.onFailed(response);
                        if (listener != null) {
                            listener.onError(response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        if (listener != null) {
                            listener.onError(-1, ResourceUtil.getString(context, "lib_login_network_error"));
                        }
                    }
                })
                .setAction(ResourceUtil.getString(context, "lib_getting_info"))
                .build();

        RequestRunner.getInstance().sendOpenApiRequest(context, params);
    }


    /**
     * Reads the profile of the given account. Its result type, AccountProfile, is the same type
     * saveProfile accepts, so a profile fetched here can be edited and passed back.
     */
    public static void fetchAccountProfile(final Context context, final Account account,
                                           final ResultListener<AccountProfile> listener) {
        RequestParams params = new RequestParams.RequestParamsBuilder()
                .setRequestProvider(new RequestRunner.NetworkCall() {
                    @Override
                    public ApiResponse2<AccountProfile> doRequest() {
                        return new AccountApi(context).getAccountProfile(account);
                    }
                })
                .setCallback(new RequestRunner.EmptyResponseCallback<AccountProfile>() {

                    @Override
                    public void onSuccess(ApiResponse2<AccountProfile> response) {
                        super.onSuccess(response);
                        if (listener != null) {
                            listener.onSuccess(response.getResult());
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse2<AccountProfile> response) {
                        super.onFailed(response);
                        if (listener != null) {
                            listener.onError(response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        if (listener != null) {
                            listener.onError(-1, ResourceUtil.getString(context, "lib_login_network_error"));
                        }
                    }
                })
                .setAction(ResourceUtil.getString(context, "lib_getting_info"))
                .build();

        RequestRunner.getInstance().sendOpenApiRequest(context, params);
    }

    /**
     * Writes the given profile for the account. The nullable token is handed straight to
     * updateAccountProfile, and, as with uploadAvatar, success carries only a Void result.
     */
    public static void saveProfile(final Context context, final Account account,
                                   final AccountProfile profile,
                                   @Nullable final String token,
                                   final ResultListener<Void> listener) {
        RequestParams params = new RequestParams.RequestParamsBuilder()
                .setRequestProvider(new RequestRunner.NetworkCall() {
                    @Override
                    public ApiResponse2<Void> doRequest() {
                        return new AccountApi(context).updateAccountProfile(account, profile, token);
                    }
                })
                .setCallback(new RequestRunner.EmptyResponseCallback<Void>() {

                    @Override
                    public void onSuccess(ApiResponse2<Void> response) {
                        super.onSuccess(response);
                        if (listener != null) {
                            listener.onSuccess(response.getResult());
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse2<Void> response) {
                        super.onFailed(response);
                        if (listener != null) {
                            listener.onError(response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        if (listener != null) {
                            listener.onError(-1, ResourceUtil.getString(context, "lib_login_network_error"));
                        }
                    }
                })
                .setAction(ResourceUtil.getString(context, "lib_getting_info"))
                .build();

        RequestRunner.getInstance().sendOpenApiRequest(context, params);
    }

    /**
     * Looks up the authentication result for the token. Unlike the other helpers it takes no
     * Account and sets no action label, so its params hold only the request and the callback.
     */
    public static void fetchAuthResult(final Context context,
                                       final String token,
                                       final ResultListener<UserIdentification> listener) {
        RequestParams params = new RequestParams.RequestParamsBuilder()
                .setRequestProvider(new RequestRunner.NetworkCall() {
                    @Override
                    public ApiResponse2<UserIdentification> doRequest() {
                        // The current account is read inside doRequest, when the runner executes
                        // the call, not when fetchAuthResult is invoked; if the current account
                        // changes in between, the request uses the new one. Whatever
                        // getCurrentAccount returns when no account is current goes unchecked into
                        // getUserAuthResult.
                        Account account = AccountManager.getInstance().getCurrentAccount(context);
                        return new AccountApi(context).getUserAuthResult(account, token);
                    }
                })
                .setCallback(new RequestRunner.EmptyResponseCallback<UserIdentification>() {

                    @Override
                    public void onSuccess(ApiResponse2<UserIdentification> response) {
                        super.onSuccess(response);
                        if (listener != null) {
                            listener.onSuccess(response.getResult());
                        }
                    }

                    @Override
                    public void onFailed(ApiResponse2<UserIdentification> response) {
                        super.onFailed(response);
                        if (listener != null) {
                            listener.onError(response.getCode(), response.getMessage());
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        if (listener != null) {
                            listener.onError(-1, ResourceUtil.getString(context, "lib_login_network_error"));
                        }
                    }
                })
                .build();

        // As in every helper here, control returns to the caller right after the params are handed
        // off.
        RequestRunner.getInstance().sendOpenApiRequest(context, params);
    }

}
