/*
 * Shows one image in an ImageView built in code, parsing the BITMAP_PATH argument as a URI, under
 * a titled header.
 */
package com.evdavan.sdk.ui.social;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.evdavan.sdk.ui.BaseFragment;

/**
 * 查看图片：显示参数 BITMAP_PATH 指向的图片（文件路径或 content URI）
 */
public class PhotoViewerFragment extends BaseFragment {

    public static final String BITMAP_PATH = "BITMAP_PATH";

    ImageView imageView;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(true);
    }

    @Override
    protected View onInitView(View baseView) {
        imageView = new ImageView(mContext);
        // Arguments must carry BITMAP_PATH. Both the photo selector and the thread detail pass it
        // under the same literal key.
        imageView.setImageURI(Uri.parse(getArguments().getString(BITMAP_PATH)));
        return imageView;
    }

    @Override
    protected void onInitViewData() {
        onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_theme_photo_viewer"));
    }
}
