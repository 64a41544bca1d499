/*
 * Gson fills every field from the server reply, with replies as a nested list of author and text.
 * Code can set only the id and title, and these are also all a parcel keeps. After unparcelling,
 * content and author are null, the three flags are false and replies is empty.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * A theme (a post) of the community: its id, title, content and author, the current account's
 * state on it (liked, saved, only the author's replies shown) and a page of its replies. An
 * intent carries its id and title only; the detail screen loads the rest.
 */
public class Theme implements Parcelable {
    @Expose
    private int themeId;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private AccountDetails author;
    @Expose
    private boolean liked;
    @Expose
    private boolean saved;
    @Expose
    private boolean onlyAuthor;
    /**
     * Starts empty, so a Theme made with new or from a parcel gives an empty list rather than null
     * from getReplies.
     */
    @Expose
    private ArrayList<Reply> replies = new ArrayList<>();

    /**
     * A reply to the theme: who wrote it and what.
     */
    public static class Reply {
        @Expose
        private AccountDetails author;
        @Expose
        private String content;

        public AccountDetails getAuthor() {
            return author;
        }

        public String getContent() {
            return content;
        }
    }

    public Theme() {
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public AccountDetails getAuthor() {
        return author;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isOnlyAuthor() {
        return onlyAuthor;
    }

    /**
     * Returns the live list, so a caller's changes show in this Theme.
     */
    public ArrayList<Reply> getReplies() {
        return replies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes themeId then title; createFromParcel must read them in that order, the int before
        // the string.
        dest.writeInt(themeId);
        dest.writeString(title);
    }

    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            Theme theme = new Theme();
            theme.themeId = in.readInt();
            theme.title = in.readString();
            return theme;
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
