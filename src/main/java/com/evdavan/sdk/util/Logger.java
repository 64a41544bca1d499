/*
 * Writes to Android's log; debug output is shown only when the debugMode flag is set.
 */
package com.evdavan.sdk.util;

import android.util.Log;

/**
 * The SDK's log; debug lines show only in debug mode.
 */
public final class Logger {

    /**
     * Public and mutable, so any code can turn debug output on or off at runtime.
     */
    public static boolean debugMode = false;

    private Logger() {
    }

    public static void log(String tag, String msg) {
        // Goes to debug, so without debugMode nothing is written.
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        // Logs at error level with the stack trace, whatever debugMode is.
        Log.e(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
