/*
 * Copies everything from an input stream to an output stream.
 */
package com.evdavan.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Flushes the output but closes neither stream; that is left to the caller.
        out.flush();
    }
}
