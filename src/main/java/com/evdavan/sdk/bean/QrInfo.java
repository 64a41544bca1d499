/*
 * Read-only: both strings have getters but no setters, and they stay null when the reply leaves
 * them out.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * The reply data of ApiClient.getQrInfo: the game's name and the content of a new login QR code.
 */
public class QrInfo {
    @Expose
    private String gameName;
    @Expose
    private String url;

    public String getGameName() {
        return gameName;
    }

    public String getUrl() {
        return url;
    }
}
