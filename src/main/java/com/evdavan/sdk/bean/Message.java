/*
 * content and type have package access, so other classes in this package can set them directly,
 * while imgKey, status and progress are read-only outside the class.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * A message in a message session; imgKey names its picture on the server. type says how it shows:
 * TYPE_TEXT, TYPE_ALERT (the content alone), TYPE_IMAGE_TO_ME (a picture sent to the user) or
 * TYPE_IMAGE_TO_OTHER (a picture the user sent, with its sending status and progress).
 */
public class Message {
    /**
     * These four values are what getType returns; any other number matches none of them, so code
     * that switches on type needs a default case.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_ALERT = 1;
    public static final int TYPE_IMAGE_TO_ME = 2;
    public static final int TYPE_IMAGE_TO_OTHER = 3;

    @Expose
    String content;
    @Expose
    private String imgKey;
    @Expose
    int type;
    @Expose
    private int status;
    @Expose
    private int progress;

    public String getImgKey() {
        return imgKey;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
