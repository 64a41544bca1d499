/*
 * Vertical spread menu that stacks a menu item above a community block made of a divider and an
 * item, both centered horizontally. Unlike the horizontal menu, it reads no attribute, so the
 * order is always the same.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.floatwindow.menu.VerticalCommunityDivider;
import com.evdavan.sdk.floatwindow.menu.VerticalCommunityItem;
import com.evdavan.sdk.floatwindow.menu.VerticalMenuItem;
import com.evdavan.sdk.util.DisplayUtils;

public class SpreadVerticalLayout extends LinearLayout implements Proguard{
	
	public SpreadVerticalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		LayoutParams item = new LayoutParams(
				DisplayUtils.dpToPx(context, 75),
				DisplayUtils.dpToPx(context, 36)
				);

        // On screens with a density below 1.5, such as 1.0, items widen from 75 dp to 90 dp while
        // the height stays 36 dp; at exactly 1.5 the 75 dp width is kept.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.density < 1.5) {
            item = new LayoutParams(
                    DisplayUtils.dpToPx(context, 90),
                    DisplayUtils.dpToPx(context, 36)
            );
        }
		
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		addView(new VerticalMenuItem(context), item);

		LinearLayout community = new LinearLayout(getContext());
		community.setOrientation(VERTICAL);
		community.setGravity(Gravity.CENTER_HORIZONTAL);

        community.addView(new VerticalCommunityDivider(context));
        community.addView(new VerticalCommunityItem(context), item);
        // Uses the same tag as the horizontal menu, so the block can be found by tag in either
        // layout.
        community.setTag("community_item_tag");
		addView(community);


	}
	
	/**
	 * Changes only the right padding and keeps the other three sides.
	 */
	public void setPaddingRight(int right) {
		this.setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
	}
	
	public void setPaddingLeft(int left) {
		this.setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}
}
