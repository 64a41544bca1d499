package com.evdavan.sdk.ui.social;

final class PhotoSelectorFragment$5 implements PhotoGridAdapter.TaskCallBack {
    final PhotoSelectorFragment this$0;

    PhotoSelectorFragment$5(PhotoSelectorFragment photoselectorfragment) {
        this.this$0 = photoselectorfragment;
    }

    public final void onDelete(int position) {
        // Removes by index. A position outside photos throws IndexOutOfBoundsException.
        this.this$0.photos.remove(position);
        PhotoSelectorFragment.access$15900(this.this$0);
    }
}
