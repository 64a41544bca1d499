package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * A message in a message session; imgKey names its picture on the server.
 */
public class Message {
    @Expose
    private String imgKey;

    public String getImgKey() {
        return imgKey;
    }
}
