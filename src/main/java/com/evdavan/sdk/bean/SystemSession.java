/*
 * Holds a session type and title with either the server's message list or a locally counted unread
 * number. MessageDatabase builds the second kind through the three-argument constructor, and a
 * parcel carries only type, title and unread count.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A session of system messages. The server sends it with its latest messages; the message
 * database adds how many of them are unread.
 */
public class SystemSession extends Session implements Parcelable {
    @Expose
    private List<SystemMessage> messages;
    private int unreadCount;

    public SystemSession() {
    }

    /**
     * Used for rows read from MessageDatabase and for unparcelling; messages stays null here.
     */
    public SystemSession(int sessionType, String sessionTitle, int unreadCount) {
        this.sessionType = sessionType;
        this.sessionTitle = sessionTitle;
        this.unreadCount = unreadCount;
    }

    public List<SystemMessage> getMessages() {
        return messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the reads in CREATOR: int, string, int. Messages are not written, so
     * getMessages returns null on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionType);
        dest.writeString(sessionTitle);
        dest.writeInt(unreadCount);
    }

    public static final Creator<SystemSession> CREATOR = new Creator<SystemSession>() {
        @Override
        public SystemSession createFromParcel(Parcel in) {
            return new SystemSession(in.readInt(), in.readString(), in.readInt());
        }

        @Override
        public SystemSession[] newArray(int size) {
            return new SystemSession[size];
        }
    };
}
