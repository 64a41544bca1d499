/*
 * Immutable captcha challenge from a login reply, handed between screens as a Parcelable; the
 * three strings are written and read back in the order URL, id, token.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A login answer that asks for the slider captcha first: the captcha page and the captcha's id
 * and token.
 */
public class WanmeiLoginData implements Parcelable {
    private final String captchaUrl;
    private final String captchaId;
    private final String captchaToken;

    public WanmeiLoginData(String captchaUrl, String captchaId, String captchaToken) {
        this.captchaUrl = captchaUrl;
        this.captchaId = captchaId;
        this.captchaToken = captchaToken;
    }

    /**
     * Java evaluates the this(...) arguments left to right, so the three reads happen in the order
     * writeToParcel wrote them; reordering the fields in only one of the two places swaps the
     * values.
     */
    protected WanmeiLoginData(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public static final Creator<WanmeiLoginData> CREATOR = new Creator<WanmeiLoginData>() {
        @Override
        public WanmeiLoginData createFromParcel(Parcel in) {
            return new WanmeiLoginData(in);
        }

        @Override
        public WanmeiLoginData[] newArray(int size) {
            return new WanmeiLoginData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(captchaUrl);
        dest.writeString(captchaId);
        dest.writeString(captchaToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }
}
