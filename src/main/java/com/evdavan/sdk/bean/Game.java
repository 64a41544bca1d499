/*
 * Holds four strings from the list reply and can be put in a Parcel. The fields have getters only,
 * so after parsing or unparcelling they stay as they were read.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A game of the game list: its icon's URL, name, status text and the URL of its page.
 */
public class Game implements Parcelable {
    @Expose
    private String icon;
    @Expose
    private String name;
    @Expose
    private String status;
    @Expose
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order icon, name, status, url must match the read order in createFromParcel,
        // or values land in the wrong fields.
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(url);
    }

    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            Game game = new Game();
            game.icon = in.readString();
            game.name = in.readString();
            game.status = in.readString();
            game.url = in.readString();
            return game;
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
}
