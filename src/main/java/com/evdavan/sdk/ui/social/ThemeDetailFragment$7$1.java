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
     * The selected state uses !liked, while the text is chosen by liked itself. Which state is
     * shown depends on whether onSuccess has already flipped liked.
     */
    @Override
    final void onFinished()
    {
        parent.this$0.likeView.setSelected( !parent.this$0.liked );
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
