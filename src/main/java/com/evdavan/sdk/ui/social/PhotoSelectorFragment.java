/*
 * Lets the user pick reply photos. It starts from the paths in its arguments and shows them in a
 * PhotoGridAdapter over its own photos list. Each system content pick adds one photo, delete
 * removes one by index, and a tap opens the viewer. Done returns all current paths through goBack.
 * The adapter and the static helper classes all work on that one photos list, so every change to
 * it is followed by notifyDataSetChanged.
 */
package com.evdavan.sdk.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector2;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择回复的图片：参数 EXTRA_PHOTOS 是已选的图片，“添加”从系统里选一张，点一张查看，删除钮去掉一张；
 * “完成”把选好的图片（同一个键）交回打开本页的页面
 */
public class PhotoSelectorFragment extends BaseFragment {

    /**
     * One key serves both the incoming arguments and the Bundle that paths builds for the result.
     */
    static final String EXTRA_PHOTOS = "photo_paths";
    /**
     * The only request code that onActivityResult accepts.
     */
    private static final int REQUEST_PICK = 1;

    final List<PhotoItem> photos = new ArrayList<>();
    private PhotoGridAdapter adapter;

    GridView photoGrid;
    View addPhotoView;
    View doneView;

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(true);
        // Missing arguments or a missing list leave photos empty, and the grid simply starts with
        // no cells.
        if (getArguments() != null && getArguments().getStringArrayList(EXTRA_PHOTOS) != null) {
            for (String path : getArguments().getStringArrayList(EXTRA_PHOTOS)) {
                photos.add(new PhotoItem(path));
            }
        }
    }

    @Override
    protected View onInitView(View baseView) {
        View root = LayoutInflater.from(mContext).inflate(getResLayoutId("lib_fragment_photo_selector"), null);
        ViewInjector2.inject(this, root);
        // The adapter receives the photos list itself, so what this fragment adds or removes is
        // exactly what the grid shows.
        adapter = new PhotoGridAdapter(mContext, photos, new PhotoDeleteCallback(this));
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(new PhotoClickListener(this));
        addPhotoView.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK));
        doneView.setOnClickListener(v -> goBack(paths(photos)));
        return root;
    }

    @Override
    protected void onInitViewData() {
        onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_theme_photo_title"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a URI is ignored. The content
        // URI string is stored as the path, and the grid and the viewer parse it back with
        // Uri.parse.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            photos.add(new PhotoItem(data.getData().toString()));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 图片的地址，放在 EXTRA_PHOTOS 下
     */
    static Bundle paths(List<PhotoItem> photos) {
        // List order is kept, so the caller gets the photos in the order they were shown. An empty
        // list still yields the key with an empty list.
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoItem photo : photos) {
            paths.add(photo.getPath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_PHOTOS, paths);
        return bundle;
    }

    static void notifyPhotosChanged(PhotoSelectorFragment fragment) {
        // Gives the static callbacks access to the private adapter, which exists only after
        // onInitView has run.
        fragment.adapter.notifyDataSetChanged();
    }

    /**
     * For example, with photos [a, b, c], deleting position 1 leaves [a, c], and the refreshed
     * grid rebinds c at position 1.
     */
    static final class PhotoDeleteCallback implements PhotoGridAdapter.DeleteCallback {
        final PhotoSelectorFragment fragment;

        PhotoDeleteCallback(PhotoSelectorFragment fragment) {
            this.fragment = fragment;
        }

        public final void onDelete(int position) {
            // Removes by index. A position outside photos throws IndexOutOfBoundsException.
            this.fragment.photos.remove(position);
            PhotoSelectorFragment.notifyPhotosChanged(this.fragment);
        }
    }

    /**
     * Opens the viewer for the tapped photo. The literal key matches
     * PhotoViewerFragment.BITMAP_PATH.
     */
    static final class PhotoClickListener implements AdapterView.OnItemClickListener {
        final PhotoSelectorFragment fragment;

        PhotoClickListener(PhotoSelectorFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes photos directly, so the list must match the adapter's order.
            PhotoItem photo = this.fragment.photos.get(position);
            // A null entry is ignored. Otherwise its path is passed on under "BITMAP_PATH".
            if (photo != null) {
                Bundle bundle = new Bundle();
                bundle.putString("BITMAP_PATH", photo.getPath());
                this.fragment.switchFragment(PhotoViewerFragment.class, bundle);
            }
        }
    }
}
