/*
 * Behaves exactly as SpreadMenuItem and adds nothing of its own.
 */
package com.evdavan.sdk.floatwindow.menu;

import android.content.Context;

/**
 * 竖向菜单的“账号”项
 */
public class VerticalMenuItem extends SpreadMenuItem {

    public VerticalMenuItem(Context context) {
        super(context);
    }
}
