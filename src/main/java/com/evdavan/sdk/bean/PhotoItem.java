/*
 * The path is final and set in the constructor, and null is not rejected.
 */
package com.evdavan.sdk.bean;

/**
 * A photo picked for a reply: where it is (a file path or a content URI).
 */
public class PhotoItem {
    private final String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
