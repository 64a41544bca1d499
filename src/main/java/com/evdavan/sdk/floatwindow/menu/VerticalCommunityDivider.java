/*
 * Turns the parent's vertical line into a horizontal one: after the super constructor runs, the
 * layout params become full width and 1 dp high.
 */
package com.evdavan.sdk.floatwindow.menu;

import android.content.Context;
import android.view.ViewGroup;

import com.evdavan.sdk.util.DisplayUtils;

/**
 * 竖向菜单中社区项上方的分隔线
 */
public class VerticalCommunityDivider extends CommunityDivider {

    public VerticalCommunityDivider(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(context, 1)));
    }
}
