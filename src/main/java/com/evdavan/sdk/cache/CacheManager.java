/*
 * Process-wide singleton that only stores a CacheType. getInstance ignores its context and creates
 * the instance lazily under the class lock, and setCacheType overwrites the previous type.
 */
package com.evdavan.sdk.cache;

import android.content.Context;

/**
 * Which kind of image the image cache is taking in.
 */
public final class CacheManager {

    public enum CacheType {
        MESSAGE_IMAGE, HEAD_IMAGE
    }

    private static CacheManager instance;

    private CacheType cacheType;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }
}
