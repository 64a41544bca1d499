package com.evdavan.sdk.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evdavan.pay.util.PayTracker;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.ui.ActivityContainer;

import java.util.HashMap;

/**
 * Opens the tapped theme's detail in a new activity, using the outer fragment's
 * detailFragmentClass.
 */
final class ThemeListFragment$1 implements AdapterView.OnItemClickListener {
    final ThemeListFragment outer;

    ThemeListFragment$1(ThemeListFragment themelistfragment) {
        outer = themelistfragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long id) {
        // 报埋点
        HashMap map = ResourceUtil.getEventParams(outer.mContext);
        map.put("type", "2");
        PayTracker.getInstance();
        PayTracker.trackEvent(outer.mContext, "pressPost", map);

        // The theme comes from the row's tag under the lib_tag_key id, so every row must carry
        // that tag. A row without it passes null on to createThemeIntent.
        Theme theme = (Theme) view.getTag(ResourceUtil.getResId(outer.mContext, "lib_tag_key", "id"));
        Intent intent = ActivityContainer.createThemeIntent(outer.mContext, outer.detailFragmentClass, theme);
        outer.startActivity(intent);
    }
}
