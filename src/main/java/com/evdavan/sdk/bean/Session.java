/*
 * Base of message sessions; the fields are package-private so SystemSession's constructor can set
 * them directly, and @Expose marks them for Gson.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * A message session: the messages of one type (sessionType) under one title.
 */
public class Session {
    @Expose
    int sessionType;
    @Expose
    String sessionTitle;

    public int getSessionType() {
        return sessionType;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }
}
