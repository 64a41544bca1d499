/*
 * Parses a list of number strings into an int array.
 */
package com.evdavan.sdk.util;

import java.util.ArrayList;

/**
 * Value conversions.
 */
public final class ConvertUtil {

    private ConvertUtil() {
    }

    public static int[] toIntArray(ArrayList<String> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            // Surrounding spaces are trimmed. A text that is not a whole number throws
            // NumberFormatException, and a null element throws too.
            result[i] = Integer.parseInt(values.get(i).trim());
        }
        return result;
    }
}
