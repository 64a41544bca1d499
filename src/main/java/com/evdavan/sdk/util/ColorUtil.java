/*
 * Looks up colours and drawables by resource name.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Colours and drawables of the SDK's screens, looked up by name.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static int getColor(Context context, String name) {
        return ResourceUtil.getColor(context, name);
    }

    public static Drawable getSkinDrawable(Context context, String name) {
        // Loads the drawable for the id found by name through the context's Resources.
        return context.getResources().getDrawable(ResourceUtil.getDrawableId(context, name));
    }
}
