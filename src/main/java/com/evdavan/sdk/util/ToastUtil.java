/*
 * Shows toasts from any thread by posting them to the main looper, and reads the app's version
 * name.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts (shown on the main thread from any thread) and the game's version name.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(final Context context, final String message) {
        // A null context or empty message shows nothing.
        if (context == null || StringUtil.isEmpty(message)) {
            return;
        }
        // Posted even when called on the main thread, so the toast shows on a later loop pass, not
        // at once.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context so the toast does not hold the calling Activity.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty string, not null.
            return "";
        }
    }
}
