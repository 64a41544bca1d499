/*
 * Static helpers that change an Activity's window flags, or a view's padding, for the status bar.
 * Each call stands alone and no state is kept between calls.
 */
package com.evdavan.sdk.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.evdavan.sdk.util.DisplayUtils;

/**
 * Status bar settings of the SDK's screens.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Adds the status bar's height to the view's top padding, so its content sits below a
     * translucent status bar.
     */
    public static void addStatusBarPadding(View view) {
        // The height is added to the padding already there, so calling this twice on one view adds
        // it twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + DisplayUtils.getStatusBarHeight(view.getContext()),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Dark status bar icons on a light background (light true), or the default light icons.
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        // The light-status-bar flag exists from API 23 (M). On older versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only that one bit is set or cleared. Every other system UI flag read from the decor
            // view is written back unchanged.
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setTranslucent(Activity activity) {
        // Flags are only added here, never cleared. Use addStatusBarPadding on the top view so its
        // content clears the bar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setFullScreen(Activity activity) {
        // Hides the status bar for this window. Nothing in this class removes the flag again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
