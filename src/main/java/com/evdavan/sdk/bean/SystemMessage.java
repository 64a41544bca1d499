/*
 * Holds server message fields that Gson fills, plus a local read flag that MessageDatabase sets
 * from its own column after parsing.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * A system message: its id on the server, title and time (milliseconds), and whether the user has
 * read it (kept by the message database).
 */
public class SystemMessage extends Message {
    @Expose
    long id;
    @Expose
    String title;
    @Expose
    long time;
    boolean read;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
