package com.evdavan.sdk.ui.social;

final class ThemeDetailFragment$10 extends ThemeDetailFragment.LoadTask
{
    final ThemeDetailFragment outer;
    
    /**
     * Binds this LoadTask to the enclosing fragment.
     */
    ThemeDetailFragment$10(final ThemeDetailFragment this$0) {
        this$0.super();
        this.outer = this$0;
    }
    
    /**
     * The empty override means nothing extra runs when the load finishes.
     */
    @Override
    final void onFinished() {
    }
}
