/*
 * Adds only getResult, which returns the same object as getData.
 */
package com.evdavan.sdk.bean;

/**
 * The reply type ApiClient parses into; getResult is the typed data.
 */
public class ApiResponse2<T> extends ApiResponse<T> {

    public T getResult() {
        return getData();
    }
}
