/*
 * Callback that receives a result on success, or an error code and message.
 */
package com.evdavan.sdk.net;

public interface ResultListener<T> {
    public void onSuccess(T result);

    public void onError(int code, String errorMessage);
}
