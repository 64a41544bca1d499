/*
 * Behaves exactly as CommunityItem and adds nothing of its own.
 */
package com.evdavan.sdk.floatwindow.menu;

import android.content.Context;

/**
 * 竖向菜单的“社区”项
 */
public class VerticalCommunityItem extends CommunityItem {

    public VerticalCommunityItem(Context context) {
        super(context);
    }
}
