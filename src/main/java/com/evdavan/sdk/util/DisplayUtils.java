/*
 * Helpers for dialogs and windows, screen measures in pixels and links in text. The cutout methods
 * read the decor view's root insets, which exist only once the window is attached, so they return
 * 0 or false before that. The link helper turns web URLs into spans that call a listener.
 */
package com.evdavan.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Dialog and window setup, dp to pixel conversion, the status bar's height, display cutouts and
 * clickable links.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * A dialog without a title bar whose window takes the screen's width.
     */
    public static void setupDialog(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after requestWindowFeature, which must come before the dialog's content is set.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeps the status and navigation bars hidden over the window, as over an immersive game.
     */
    public static void setupWindow(Window window) {
        // Hides the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again by
        // themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 12 dp at density 1.5 is 18 + 0.5, giving 18, and 10 dp at
        // density 1.33 is 13.3 + 0.5, giving 13.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Whether the system can draw the status bar translucent over the window (API 19 and up).
     */
    public static boolean supportsTranslucentStatusBar(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system's status_bar_height dimen; 0 when the platform does not define it.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean hasCutout(Activity activity) {
        return getCutout(activity) != null;
    }

    /**
     * The depth of the cutout from the screen edge it sits on.
     */
    public static int getCutoutHeight(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        if (cutout == null) {
            return 0;
        }
        // The largest of the four safe insets; a notch with top inset 80 and the rest 0 gives 80.
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    private static DisplayCutout getCutout(Activity activity) {
        // Display cutouts exist only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // getRootWindowInsets is null while the view isn't attached, so before that there is no
        // cutout.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    /**
     * Makes the web links in the text view's text clickable; a click hands the link's URL to the
     * listener instead of opening it.
     */
    public static void setOnLinkClickListener(TextView textView, final OnLinkClickListener listener) {
        // Adds URLSpans for web addresses and can make the text view's text Spannable.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        // Each URLSpan is swapped for a ClickableSpan over the same range, so the link no longer
        // opens on its own and its URL goes to the listener.
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onLinkClick(span.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
