package com.evdavan.sdk.ui.social;

import android.view.View;

import com.evdavan.sdk.net.ApiUrls;

/**
 * 刷新钮：重新取帖子和第一页回复
 */
final class ThemeDetailFragment$18 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$18(ThemeDetailFragment themedetailfragment) {
        this$0 = themedetailfragment;
    }

    @Override
    public final void onClick(View view) {
        new ThemeDetailFragment$18$1(this).load(ApiUrls.THEME_DETAIL_URL);
    }
}
