package com.evdavan.sdk.ui.social;

import android.view.View;

import com.evdavan.sdk.net.ApiUrls;

/**
 * 只看楼主钮：只看楼主的回复或看全部回复
 */
final class ThemeDetailFragment$8 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$8(ThemeDetailFragment themedetailfragment) {
        this$0 = themedetailfragment;
    }

    @Override
    public final void onClick(View view) {
        new ThemeDetailFragment$8$1(this).load(ApiUrls.THEME_ONLY_AUTHOR_URL);
    }
}
