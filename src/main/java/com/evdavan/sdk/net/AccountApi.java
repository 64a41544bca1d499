/*
 * Wraps account and open-API endpoints on top of ApiClient. Each method builds a parameter map,
 * picks a URL from ApiUrls and a post helper from the base class, and names the answer's type with
 * a Gson TypeToken so the JSON is parsed into the right ApiResponse2. These calls return their
 * answer directly. The shared static OpenApiRequester is exposed separately for code that runs
 * open-API tasks asynchronously.
 */
package com.evdavan.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AccountDetails;
import com.evdavan.sdk.bean.AccountProfile;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.UserIdentification;
import com.evdavan.sdk.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The open-API calls (app info, real name, password, account checks and codes), and the runner of
 * open-API tasks.
 */
public class AccountApi extends ApiClient {

    /**
     * One requester for the whole process; getRequester returns this same object every time.
     */
    private static final OpenApiRequester requester = new OpenApiRequester();

    /**
     * These subtypes add nothing, so callers can name the requester's types through AccountApi.
     */
    public interface NetworkCall extends OpenApiRequester.NetworkExecutor {
    }

    public static class ResultCallback extends OpenApiRequester.ResultCallback {
    }

    public static class Callback extends OpenApiRequester.AccountCallback {
    }

    public AccountApi(Context context) {
        super(context);
    }

    public static OpenApiRequester getRequester() {
        return requester;
    }

    /**
     * Sends the real name and ID number for the account; the answer is the account with its
     * identification.
     */
    public ApiResponse2<Account> submitRealName(String uid, String token, String idNumber, String realName, String type) {
        // A capacity of 10 holds the five keys below without a resize.
        Map<String, String> map = new HashMap<>(10);
        map.put("userId", uid);
        map.put("token", token);
        map.put("idNumber", idNumber);
        map.put("realName", realName);
        map.put("type", type);
        // The anonymous TypeToken subclass keeps the full generic type ApiResponse2<Account>
        // visible to Gson at run time, which plain generics would erase.
        return postWithFlag(ApiUrls.SUBMIT_REAL_NAME_URL, map, true, new TypeToken<ApiResponse2<Account>>() {
        });
    }

    public ApiResponse2<AppInfo> getAppInfo() {
        // Anonymous post with an empty map, so no account parameters are added.
        return postAnonymous(ApiUrls.APP_INFO_URL, new HashMap<String, String>(),
                new TypeToken<ApiResponse2<AppInfo>>() {
                });
    }

    public ApiResponse2<AccountDetails> getAccountDetails(Account account) {
        return postWithAccount(ApiUrls.ACCOUNT_DETAILS_URL, account, new HashMap<String, String>(),
                new TypeToken<ApiResponse2<AccountDetails>>() {
                });
    }

    /**
     * A multipart upload of the bytes under fieldName, signed like the other account calls.
     */
    public ApiResponse2<Void> uploadFile(Account account, String fileName, String mimeType, String fieldName,
                                         byte[] data, String accessToken) {
        // Returned as is when the upload yields an empty body, so the caller gets a blank
        // response, not null.
        ApiResponse2<Void> response = new ApiResponse2<>();
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        // The account parameters join the access token in the same map, so both travel with the
        // upload.
        addAccountParams(map, account);
        String resultStr = requestSender.upload(ApiUrls.UPLOAD_FILE_URL, map, fieldName, fileName, mimeType, data);
        if (TextUtils.isEmpty(resultStr)) {
            return response;
        }
        try {
            // A parse error is only logged, and the blank response created above is returned.
            response = ImageLoader.fromJsonWithType(resultStr, new TypeToken<ApiResponse2<Void>>() {
            });
        } catch (Exception e) {
            Logger.log("Downloader", "uploadFile " + e.getMessage());
        }
        return response;
    }

    public ApiResponse2<AccountProfile> getAccountProfile(Account account) {
        return postWithAccount(ApiUrls.ACCOUNT_PROFILE_URL, account, new HashMap<String, String>(),
                new TypeToken<ApiResponse2<AccountProfile>>() {
                });
    }

    public ApiResponse2<Void> updateAccountProfile(Account account, AccountProfile profile, String accessToken) {
        Map<String, String> map = new HashMap<>();
        // profile must not be null; its three fields go as separate form keys.
        map.put("nick", profile.getNick());
        map.put("sex", profile.getSex());
        map.put("profile", profile.getProfile());
        map.put("access_token", accessToken);
        return postWithAccount(ApiUrls.UPDATE_PROFILE_URL, account, map,
                new TypeToken<ApiResponse2<Void>>() {
                });
    }

    public ApiResponse2<UserIdentification> getUserAuthResult(Account account, String accessToken) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        return postWithAccount(ApiUrls.USER_AUTH_RESULT_URL, account, map,
                new TypeToken<ApiResponse2<UserIdentification>>() {
                });
    }
}
