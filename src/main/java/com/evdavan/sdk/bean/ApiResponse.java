/*
 * Generic wrapper around a reply's code, message and typed data; the data type T comes from the
 * parsing call, and message and data stay null until a reply supplies them.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * A server reply: code, message and data. The code stays -1 (network error) until a reply fills
 * it.
 */
public class ApiResponse<T> {
    @Expose
    private int code = -1;
    @Expose
    private String message;
    @Expose
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
