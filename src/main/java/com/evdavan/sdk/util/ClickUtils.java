/*
 * Tells whether a tap comes right after the previous one, so a handler can ignore it.
 */
package com.evdavan.sdk.util;

import android.os.SystemClock;

/**
 * Drops the second tap of a quick double tap.
 */
public final class ClickUtils {

    /**
     * Shared by every caller, so a tap on one button followed quickly by a tap on another also
     * counts as fast.
     */
    private static long lastClickTime;

    private ClickUtils() {
    }

    /**
     * True when the previous call was less than half a second ago.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast. Calls 300 ms apart give true, calls 600 ms apart give
        // false.
        boolean fast = lastClickTime != 0 && now > lastClickTime && now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
