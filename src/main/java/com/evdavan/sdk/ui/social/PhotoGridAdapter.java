/*
 * A grid adapter over a photo list it shares with its owner. Each cell loads its photo by parsing
 * the stored path as a URI and wires its delete button to the callback with that cell's position.
 * The list is stored by reference, so the owner's additions and removals appear once it calls
 * notifyDataSetChanged.
 */
package com.evdavan.sdk.ui.social;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.sdk.bean.PhotoItem;
import com.evdavan.sdk.util.ResourceUtil;

import java.util.List;

/**
 * 图片格子：每格一张图片和一个删除钮，删除交给 DeleteCallback。显示的就是给它的列表
 */
class PhotoGridAdapter extends BaseAdapter {

    interface DeleteCallback {
        void onDelete(int position);
    }

    private final Context context;
    private final List<PhotoItem> photos;
    private final DeleteCallback callBack;

    PhotoGridAdapter(Context context, List<PhotoItem> photos, DeleteCallback callBack) {
        this.context = context;
        this.photos = photos;
        this.callBack = callBack;
    }

    List<PhotoItem> getPhotos() {
        return photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when an earlier photo is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused, and the image and the click listener are set again on every
        // bind, so a reused cell never keeps an old position.
        View cell = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutId(context, "lib_item_photo"), parent, false);
        ImageView photoView = (ImageView) cell.findViewById(ResourceUtil.getViewId(context, "photoView"));
        photoView.setImageURI(Uri.parse(photos.get(position).getPath()));
        cell.findViewById(ResourceUtil.getViewId(context, "deleteView")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time. After a removal the owner must notify the
                // adapter, so the cells rebind with their new positions.
                callBack.onDelete(position);
            }
        });
        return cell;
    }
}
