package com.evdavan.sdk.ui.social;

final class ThemeDetailFragment$15 implements PhotoGridAdapter.TaskCallBack {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$15(ThemeDetailFragment themedetailfragment) {
        this.this$0 = themedetailfragment;
    }

    public final void onDelete(int position) {
        // Removes by index. A position outside photos throws IndexOutOfBoundsException.
        this.this$0.photos.remove(position);
        ThemeDetailFragment.access$20900(this.this$0);
    }
}
