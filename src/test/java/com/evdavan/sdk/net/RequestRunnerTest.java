/*
 * Drives RequestRunner with real ApiClient calls and records which callback fires, in order, in a
 * shared list. send() clears that list, wraps the given call so the thread it runs on is captured,
 * and then pumps the main looper until onFinish has been recorded. The tests then read the first
 * recorded event, the failure code and the running thread, and check that an invalid token also
 * clears the stored account.
 */
package com.evdavan.sdk.net;

import android.os.Looper;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResponse2;
import com.evdavan.sdk.db.AccountDatabase;
import com.evdavan.sdk.testing.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

public class RequestRunnerTest extends SdkTestBase {

    /**
     * Callback events in arrival order; the outcome is always read from index 0, because "finish"
     * is added after it.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Written from the background task and read only after waitFor returns.
     */
    private Thread requestThread;
    /**
     * Set only by onFailed, so it is meaningful only after a failure.
     */
    private int lastCode;

    private void send(RequestRunner.NetworkCall call) {
        // Clearing first stops a "finish" left from an earlier send from ending the wait early.
        calls.clear();
        RequestRunner.getInstance().sendRequest(app, new RequestParams.RequestParamsBuilder()
                .setRequestProvider(() -> {
                    requestThread = Thread.currentThread();
                    return call.doRequest();
                })
                .setCallback(new RequestRunner.EmptyResponseCallback<Object>() {
                    @Override
                    public void onSuccess(ApiResponse2<Object> resp) {
                        calls.add("success");
                    }

                    @Override
                    public void onFailed(ApiResponse2<Object> resp) {
                        lastCode = resp.getCode();
                        calls.add("failed");
                    }

                    @Override
                    public void onInvalidToken(ApiResponse2<Object> resp) {
                        calls.add("invalid token");
                    }

                    @Override
                    public void onFinish() {
                        calls.add("finish");
                    }
                }).build());
        // Results are posted to the main looper, so waitFor must idle it, or the callbacks would
        // never run.
        waitFor(() -> calls.contains("finish"));
    }

    @Test
    public void codesReachTheirCallbacksOffTheMainThread() {
        send(() -> new ApiClient(app).checkUsername(unique("user")));
        assertEquals("success", calls.get(0));
        // The provider must not run on the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), requestThread);

        // An empty username is refused by the server with code 1, which the runner routes to
        // onFailed.
        send(() -> new ApiClient(app).checkUsername(""));
        assertEquals(1, lastCode);
        assertEquals("failed", calls.get(0));
    }

    @Test
    public void anInvalidTokenClearsTheCurrentAccount() {
        String name = unique("user");
        long userId = SERVER.addUser(name, null, null, "secret1");
        Account account = new Account();
        account.setUserId(userId);
        // The server never issued this token, so verifyToken answers with the invalid-token case.
        account.setToken("expired");
        com.evdavan.sdk.manager.AccountManager.setCurrentAccount(app, account);

        send(() -> new ApiClient(app).verifyToken(String.valueOf(userId), "expired"));

        assertEquals("invalid token", calls.get(0));
        // The current account is set through one AccountManager class and read through another,
        // and it must be gone after the callback.
        assertNull(com.evdavan.sdk.AccountManager.getInstance().getCurrentAccount(app));
        // The stored last account stays, but its token is emptied, so no automatic login can reuse
        // it.
        assertEquals("", AccountDatabase.getInstance(app).getLastAccount().getToken());
    }
}
