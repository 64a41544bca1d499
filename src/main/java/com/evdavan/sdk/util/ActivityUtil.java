/*
 * Helpers that check whether an Activity can still be used, and give the window type used for the
 * SDK's windows.
 */
package com.evdavan.sdk.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Activity state checks.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    public static boolean isActivityValid(Activity activity) {
        // Null, finishing and destroyed activities all count as invalid.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The type of the SDK's windows over the game: application windows of the game's Activity.
     */
    public static int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION;
    }
}
