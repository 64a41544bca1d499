/*
 * Link movement method shared through a lazily created instance. It hands all touch handling to
 * LinkMovementMethod and only changes what happens when a tapped link finds no activity.
 */
package com.evdavan.sdk.config;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evdavan.sdk.util.Logger;

/**
 * Makes the links of a text tappable; a link no app can open is only logged instead of crashing.
 */
public class SafeLinkMovement extends LinkMovementMethod {

    private static SafeLinkMovement instance;

    public static SafeLinkMovement getInstance() {
        if (instance == null) {
            instance = new SafeLinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            // A tap runs the link span's click, which starts an activity; returning true after the
            // catch still marks the touch as handled.
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            Logger.log("SafeLinkMovement", "no app opens the link", e);
            return true;
        }
    }
}
