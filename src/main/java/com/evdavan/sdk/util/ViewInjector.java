/*
 * Fills view fields by reflection: each field marked with ViewMapping gets the view found under
 * root by the id resolved from the annotation's name.
 */
package com.evdavan.sdk.util;

import android.view.View;

import com.evdavan.sdk.annotation.ViewMapping;

import java.lang.reflect.Field;

/**
 * Fills the fields of the target's class marked @ViewMapping(str_ID = name) with the view under
 * root whose id has that name.
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    public static void inject(Object target, View root) {
        // getDeclaredFields covers only the runtime class's own fields, so marked fields in
        // superclasses are not filled.
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewMapping mapping = field.getAnnotation(ViewMapping.class);
            if (mapping != null) {
                // findViewById returns null when root holds no view with that id, so the field may
                // be given null.
                ViewInjector2.setField(target, field,
                        root.findViewById(ResourceUtil.getViewId(root.getContext(), mapping.str_ID())));
            }
        }
    }
}
