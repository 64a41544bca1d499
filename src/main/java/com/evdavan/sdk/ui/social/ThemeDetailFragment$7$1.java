package com.evdavan.sdk.ui.social;

import com.evdavan.sdk.bean.AccountDetails;

final class ThemeDetailFragment$7$1 extends ThemeDetailFragment.LoadTask
{
    final ThemeDetailFragment$7 parent;

    ThemeDetailFragment$7$1( ThemeDetailFragment$7 outer )
    {
        outer.this$0.super();
        parent = outer;
    }

    /**
     * Runs after onSuccess has flipped liked (or after a failure left it), so both the selected
     * state and the text show liked as it now is.
     */
    @Override
    final void onFinished()
    {
        parent.this$0.likeView.setSelected( parent.this$0.liked );
        ThemeDetailFragment themedetailfragment = parent.this$0;
        String s;
        if( parent.this$0.liked )
        {
            s = parent.this$0.getResString( "ThemeDetailFragment_3" );
        } else
        {
            s = parent.this$0.getResString( "ThemeDetailFragment_4" );
        }
        themedetailfragment.likeCountView.setText( s );
    }

    @Override
    protected final void onSuccess( AccountDetails accountdetails )
    {
        super.onSuccess( accountdetails );
        // liked flips only on success, so a failed request leaves the flag as it was.
        parent.this$0.liked = !parent.this$0.liked;
    }
}
