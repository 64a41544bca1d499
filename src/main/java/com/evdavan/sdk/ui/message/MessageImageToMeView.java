/*
 * Builds the list row for an image message. The superclass takes the isLeft flag, and this class
 * inflates its own image layout into itself and injects the inherited views. Binding wires the tap
 * to the adapter and starts the image load.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector2;

/**
 * Row for an image message, using the layout "lib_item_message_image_other_to_me". isLeft goes to
 * the superclass unchanged.
 */
public final class MessageImageToMeView extends BaseImageMessageView {
    private View contentView;
    private ImageView imageView;

    public MessageImageToMeView(Context context, boolean isLeft) {
        super(context, isLeft);
    }

    @Override
    protected void inflateLayout() {
        View view = LayoutInflater.from(this.context).inflate(
                ResourceUtil.getLayoutId(this.context, "lib_item_message_image_other_to_me"), this);
        // contentView and imageView are never assigned in this class, so they depend on this
        // injection having run before bindMessage.
        ViewInjector2.injectInheritedViews(this, view);
    }

    @Override
    public void bindMessage(Session session, final Message message, boolean previous,
            BaseAdapter adapter) {
        super.bindMessage(session, message, previous, adapter);

        // The adapter passed in must implement MessageActionListener, or the cast throws
        // ClassCastException when the row is tapped.
        contentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MessageActionListener)adapter).onMessageClick(message);
            }
        });

        // 消息图片加载
        ImageLoader.getInstance(this.context).loadImage(imageView, message, previous, true);
    }
}
