/*
 * Horizontal spread menu built in code from the "flag" attribute in the app's res-auto namespace:
 * 0 puts the menu item before the community block and 1 puts it after, while any other value adds
 * nothing. The community block is a nested horizontal layout of a divider and a community item,
 * tagged "community_item_tag" so it can be found by that tag.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.floatwindow.menu.CommunityDivider;
import com.evdavan.sdk.floatwindow.menu.CommunityItem;
import com.evdavan.sdk.floatwindow.menu.SpreadMenuItem;
import com.evdavan.sdk.util.DisplayUtils;

public class SpreadLinearLayout extends LinearLayout implements Proguard{
	
	public SpreadLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context, attrs);
	}
	
	private void initView (Context context, AttributeSet attrs) {
		// Each item is 50 dp converted to pixels plus 1 px wide, and fills the parent's height.
		int item_width = DisplayUtils.dpToPx(context, 50) + 1;
		LinearLayout.LayoutParams item = new LinearLayout.LayoutParams(item_width, LayoutParams.MATCH_PARENT);
		// A missing or non-numeric flag makes parseInt throw NumberFormatException, so the layout
		// cannot be constructed without a numeric flag.
		int flag = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "flag"));
		switch (flag) {
			case 0:
				addView(new SpreadMenuItem(context), item);

                //社区菜单
                LinearLayout community = new LinearLayout(getContext());
                community.setOrientation(HORIZONTAL);
                community.addView(new CommunityDivider(context));
                community.addView(new CommunityItem(context), item);
                community.setTag("community_item_tag");
                addView(community);
				break;
			case 1:

                //社区菜单
                LinearLayout communityLayout = new LinearLayout(getContext());
                communityLayout.setOrientation(HORIZONTAL);
                communityLayout.addView(new CommunityDivider(context));
                communityLayout.addView(new CommunityItem(context), item);
                communityLayout.setTag("community_item_tag");
                // As in case 0, the block is added with default layout params, so it is as wide
                // as its divider and item together.
                addView(communityLayout);

				addView(new SpreadMenuItem(context), item);
				break;
		}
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
