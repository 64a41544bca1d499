// Stand-in for the pay module's file helper (the companion com.evdavan.pay module is not part of
// this project).
package com.evdavan.pay.util;

import java.io.File;

public final class PayUtils {

    private PayUtils() {
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
