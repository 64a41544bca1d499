package com.evdavan.sdk.ui.social;

import com.evdavan.sdk.bean.AccountDetails;

final class ThemeDetailFragment$6$1 extends ThemeDetailFragment.SaveTask
{
    final ThemeDetailFragment$6 parent;

    ThemeDetailFragment$6$1( ThemeDetailFragment$6 outer )
    {
        outer.this$0.super((byte)0);
        parent = outer;
    }

    @Override
    protected final void onResult( AccountDetails accountdetails )
    {
        // Base handling runs first. Then the favorite view is marked selected and the status shows
        // the saved text.
        super.onResult( accountdetails );
        parent.this$0.favoriteView.setSelected( true );
        parent.this$0.statusView.setText( parent.this$0.getResString( "lib_theme_has_saved" ) );
    }
}
