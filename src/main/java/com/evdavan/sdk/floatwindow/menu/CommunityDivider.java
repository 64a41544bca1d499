/*
 * A gray vertical line, 1 dp (converted to pixels) wide, filling its parent's height; all of it is
 * set up in the constructor.
 */
package com.evdavan.sdk.floatwindow.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.evdavan.sdk.util.DisplayUtils;

/**
 * 社区项前的分隔线
 */
public class CommunityDivider extends View {

    public CommunityDivider(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
        setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dpToPx(context, 1),
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
