/*
 * Copies five values from an Account and carries them through Android parcels; the copy does not
 * follow later changes to the Account.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account a login step is working on before it becomes the current account.
 */
public class AccountTemp implements Parcelable {
    private long userId;
    private String token;
    private String accountName;
    private boolean overseas;
    private String source;

    public AccountTemp() {
    }

    /**
     * The account's id, token, shown name (user name, else phone, else e-mail) and region; source
     * is where the step was asked for (CommonParams.login during a login).
     */
    public AccountTemp(Account account, String source) {
        // account must not be null; the first getter call would throw NullPointerException.
        userId = account.getUserId();
        token = account.getToken();
        // Example: with username null and phone set, the name is the phone; with all three null,
        // the name is null.
        accountName = account.getUsername() != null ? account.getUsername()
                : account.getPhone() != null ? account.getPhone() : account.getEmail();
        overseas = account.isOversea();
        this.source = source;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one order without
     * the other shifts every later value.
     */
    protected AccountTemp(Parcel in) {
        userId = in.readLong();
        token = in.readString();
        accountName = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false, so any non-zero value reads
        // back as true.
        overseas = in.readInt() != 0;
        source = in.readString();
    }

    public static final Creator<AccountTemp> CREATOR = new Creator<AccountTemp>() {
        @Override
        public AccountTemp createFromParcel(Parcel in) {
            return new AccountTemp(in);
        }

        @Override
        public AccountTemp[] newArray(int size) {
            return new AccountTemp[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(token);
        dest.writeString(accountName);
        dest.writeInt(overseas ? 1 : 0);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public String getSource() {
        return source;
    }
}
