package com.evdavan.sdk.ui.social;

final class ThemeDetailFragment$18$1 extends ThemeDetailFragment.LoadTask
{
    final ThemeDetailFragment$18 parent;

    /**
     * Binds the LoadTask to the fragment reached through the outer listener.
     */
    ThemeDetailFragment$18$1( ThemeDetailFragment$18 outer )
    {
        outer.this$0.super();
        parent = outer;
    }

    /**
     * The empty override means nothing extra runs when the load finishes.
     */
    @Override
    final void onFinished()
    {
    }
}
