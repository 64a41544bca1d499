package com.evdavan.sdk.ui.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.evdavan.sdk.bean.PhotoItem;

final class PhotoSelectorFragment$6 implements AdapterView.OnItemClickListener {
    final PhotoSelectorFragment this$0;

    PhotoSelectorFragment$6(PhotoSelectorFragment photoselectorfragment) {
        this.this$0 = photoselectorfragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long l) {
        // position indexes photos directly, so the list must match the adapter's order.
        PhotoItem photoitem = (PhotoItem) this.this$0.photos.get(position);
        // A null entry is ignored. Otherwise its path is passed on under "BITMAP_PATH".
        if (photoitem != null) {
            Bundle bundle = new Bundle();
            bundle.putString("BITMAP_PATH", photoitem.getPath());
            this.this$0.switchFragment((Class<? extends Fragment>) (Class) ShareConstants.class, bundle);
        }
    }
}
