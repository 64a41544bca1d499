package com.evdavan.sdk.util;

/**
 * String checks used across the SDK.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
