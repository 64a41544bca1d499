package com.evdavan.sdk.ui.social;

final class ThemeDetailFragment$ThemeTabLoader$2 extends ThemeDetailFragment.LoadTask
{
    final ThemeDetailFragment.ThemeTabLoader parent;

    /**
     * j goes straight to the LoadTask constructor, bound to the loader's fragment.
     */
    ThemeDetailFragment$ThemeTabLoader$2( ThemeDetailFragment.ThemeTabLoader loader, int j )
    {
        loader.this$0.super( j );
        parent = loader;
    }

    /**
     * The empty override means nothing extra runs when this load finishes.
     */
    @Override
    final void onFinished()
    {
    }
}
