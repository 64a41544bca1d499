// Stand-in for the pay module's bridge (the companion com.evdavan.pay billing module is not part of
// this project): the SDK registers its hooks here, and the pay module's requests call them. Nothing
// is ever charged: a payment ends unpaid unless a test sets another result.
package com.evdavan.pay.bridge;

import com.evdavan.pay.PayCallback;
import com.evdavan.pay.PayDialogCallback;
import com.evdavan.pay.PayResultCallback;

public final class PayBridge {

    public static final int RESULT_UNPAID = 1;

    private static PayCallback payCallback;
    private static PayDialogCallback dialogCallback;
    private static PayResultCallback resultCallback;
    private static int payResult = RESULT_UNPAID;
    private static long userId;
    private static String token;

    private PayBridge() {
    }

    public static void setPayCallback(PayCallback callback) {
        payCallback = callback;
    }

    public static void setPayDialogCallback(PayDialogCallback callback) {
        dialogCallback = callback;
    }

    public static void setPayResultCallback(PayResultCallback callback) {
        resultCallback = callback;
    }

    /** The SDK's answer to requestAccount: the account the pay module bills. */
    public static void setAccount(long accountUserId, String accountToken) {
        userId = accountUserId;
        token = accountToken;
    }

    public static long getUserId() {
        return userId;
    }

    public static String getToken() {
        return token;
    }

    // The pay module's requests.

    public static void showFloatView() {
        payCallback.onShowFloatView();
    }

    public static void requestAccount() {
        payCallback.onAccountRequest();
    }

    public static void openAccountHome() {
        payCallback.onOpenAccountHome();
    }

    public static void requestDialog() {
        dialogCallback.onDialogRequest();
    }

    /** Ends a payment: its result goes to the SDK. */
    public static void pay() {
        resultCallback.onPayResult(payResult);
    }

    /** For tests: the result later payments end with. */
    public static void setPayResult(int result) {
        payResult = result;
    }
}
