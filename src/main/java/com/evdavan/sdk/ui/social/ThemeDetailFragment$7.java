package com.evdavan.sdk.ui.social;

import android.view.View;

import com.evdavan.sdk.net.ApiUrls;

/**
 * 赞钮：赞或取消赞
 */
final class ThemeDetailFragment$7 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$7(ThemeDetailFragment themedetailfragment) {
        this$0 = themedetailfragment;
    }

    @Override
    public final void onClick(View view) {
        new ThemeDetailFragment$7$1(this).load(ApiUrls.THEME_LIKE_URL);
    }
}
