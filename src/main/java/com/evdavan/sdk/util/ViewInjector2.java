/*
 * Binds views to fields by reflection. Each non-static field whose type is View or a subclass is
 * looked up as a view id by the field's own name, through ResourceUtil.getViewId, and is set to
 * the view findViewById finds under root. inject covers only the fields the target's runtime class
 * declares. injectInheritedViews walks up the superclass chain and stops before Object. An id of 0
 * or a null lookup leaves the field as it was.
 */
package com.evdavan.sdk.util;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills every View field of the target with the view under root whose id name is the field's
 * name. A field with no such view keeps its value.
 */
public final class ViewInjector2 {

    private ViewInjector2() {
    }

    /**
     * The fields the target's own class declares.
     */
    public static void inject(Object target, View root) {
        injectFields(target, target.getClass(), root);
    }

    /**
     * The fields of the target's class and of all its superclasses.
     */
    public static void injectInheritedViews(Object target, View root) {
        // getDeclaredFields of a subclass does not return its superclasses' fields, so each class
        // in the chain is visited on its own, lowest first.
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            injectFields(target, cls, root);
        }
    }

    private static void injectFields(Object target, Class<?> cls, View root) {
        for (Field field : cls.getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                int id = ResourceUtil.getViewId(root.getContext(), field.getName());
                // An id of 0 is taken to mean the root's context has no view id of that name.
                if (id != 0) {
                    setField(target, field, root.findViewById(id));
                }
            }
        }
    }

    static void setField(Object target, Field field, View view) {
        if (view == null) {
            return;
        }
        try {
            // setAccessible allows private fields to be written. Any IllegalAccessException is
            // rethrown unchecked, with the field named.
            field.setAccessible(true);
            field.set(target, view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot set " + field, e);
        }
    }
}
