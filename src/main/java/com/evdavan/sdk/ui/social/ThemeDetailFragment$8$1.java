package com.evdavan.sdk.ui.social;

import com.evdavan.sdk.bean.AccountDetails;

final class ThemeDetailFragment$8$1 extends ThemeDetailFragment.LoadTask
{
    final ThemeDetailFragment$8 parent;

    ThemeDetailFragment$8$1( ThemeDetailFragment$8 outer )
    {
        outer.this$0.super();
        parent = outer;
    }

    /**
     * Runs after onSuccess has flipped onlyAuthor (or after a failure left it), so both the
     * selected state and the text show the filter as it now is.
     */
    @Override
    final void onFinished()
    {
        parent.this$0.filterView.setSelected( parent.this$0.onlyAuthor );
        ThemeDetailFragment themedetailfragment = parent.this$0;
        String s;
        if( parent.this$0.onlyAuthor )
        {
            s = parent.this$0.getResString( "lib_theme_only_author" );
        } else
        {
            s = parent.this$0.getResString( "lib_theme_view_all" );
        }
        themedetailfragment.filterTextView.setText( s );
    }

    @Override
    protected final void onSuccess( AccountDetails accountdetails )
    {
        super.onSuccess( accountdetails );
        // onlyAuthor flips only on success, so a failed request leaves the filter as it was.
        parent.this$0.onlyAuthor = !parent.this$0.onlyAuthor;
    }
}
