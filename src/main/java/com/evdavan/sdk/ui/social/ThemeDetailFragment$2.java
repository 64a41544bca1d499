package com.evdavan.sdk.ui.social;

import android.view.View;

final class ThemeDetailFragment$2 implements View.OnClickListener
{
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$2( ThemeDetailFragment themedetailfragment )
    {
        this$0 = themedetailfragment;
    }

    /**
     * Every click goes to the fragment's handleClick, whichever view was clicked.
     */
    @Override
    public final void onClick( View view )
    {
        this$0.handleClick();
    }
}
