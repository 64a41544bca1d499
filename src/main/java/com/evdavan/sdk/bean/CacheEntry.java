/*
 * Pairs a bitmap with the time it was cached; both are plain fields with no checks, so the bitmap
 * may be null.
 */
package com.evdavan.sdk.bean;

import android.graphics.Bitmap;

/**
 * A decoded image and when it was cached.
 */
public class CacheEntry {
    private Bitmap bitmap;
    private long timestamp;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
