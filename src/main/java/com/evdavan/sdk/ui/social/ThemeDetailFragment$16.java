package com.evdavan.sdk.ui.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.evdavan.sdk.bean.PhotoItem;

final class ThemeDetailFragment$16 implements AdapterView.OnItemClickListener {
    final ThemeDetailFragment this$0;

    ThemeDetailFragment$16(ThemeDetailFragment themedetailfragment) {
        this.this$0 = themedetailfragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The null check reads mPhotoSelector's list, but the path comes from photos at the same
        // position. Both lists must stay aligned.
        PhotoItem photoitem = (PhotoItem) this.this$0.mPhotoSelector.getPhotos().get(position);
        if (photoitem != null) {
            Bundle bundle = new Bundle();
            bundle.putString("BITMAP_PATH", ((PhotoItem) this.this$0.photos.get(position)).getPath());
            this.this$0.switchFragment((Class<? extends Fragment>) (Class) ShareConstants.class, bundle);
        }
    }
}
