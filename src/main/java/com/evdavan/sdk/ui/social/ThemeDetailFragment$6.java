package com.evdavan.sdk.ui.social;

import android.view.View;

/**
 * 收藏钮：把帖子存进本账号的收藏
 */
final class ThemeDetailFragment$6 implements View.OnClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$6(ThemeDetailFragment themedetailfragment) {
        this$0 = themedetailfragment;
    }

    @Override
    public final void onClick(View view) {
        new ThemeDetailFragment$6$1(this).execute();
    }
}
