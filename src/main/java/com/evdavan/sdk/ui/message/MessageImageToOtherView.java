/*
 * Builds the list row for an image message the user sent, inflating the outgoing image layout.
 * Binding forwards taps and long presses to the adapter, loads the picture and shows the send
 * status. The status text and the inherited progressView are reset on every bind, because list
 * rows are recycled and must not keep another message's state.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.net.ImageLoader;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector2;

public final class MessageImageToOtherView extends BaseMessageView {
    protected ImageView image;
    protected TextView progressText;
    private View contentView;

    public MessageImageToOtherView(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        View view = LayoutInflater.from(this.context).inflate(
                ResourceUtil.getLayoutId(this.context, "lib_item_message_image_me_to_other"), this);
        ViewInjector2.injectInheritedViews(this, view);
    }

    @Override
    public void bindMessage(final Session session, final Message message, final boolean previous,
            BaseAdapter adapter) {
        super.bindMessage(session, message, previous, adapter);

        // Both listeners cast the adapter to MessageActionListener, so any adapter passed here
        // must implement it.
        contentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MessageActionListener)adapter).onMessageClick(message);
            }
        });
        
        contentView.setOnLongClickListener(new OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                ((MessageActionListener)adapter).onMessageLongClick(message);
                // Returning true consumes the long press, so the click listener does not also fire
                // on release.
                return true;
            }
        });

        // 消息图片加载
        ImageLoader.getInstance(this.context).loadImage(this.image, message, previous, false);

        // Status 0 or 1 clears the text. Any other status marks the text selected and shows the
        // progress with a percent sign; for example, progress 42 becomes "42 %".
        if (message.getStatus() == 0
                || message.getStatus() == 1) {
            progressText.setSelected(false);
            progressText.setText("");

        } else {
            progressText.setSelected(true);
            progressText.setText(message.getProgress() + " %");
        }
        // progressView is declared in BaseMessageView and is hidden whatever the status.
        progressView.setVisibility(View.GONE);
    }
}
