/*
 * Shows an alert message in a list row as a single line of text. The constructor inflates the
 * alert layout into this view and injects its child views, and binding copies the message content
 * into that text.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ViewInjector2;

public final class MessageAlertView extends RelativeLayout implements MessageItemView {
    private Context context;
    private TextView textView;

    public MessageAlertView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "lib_item_message_alert"), this);
        ViewInjector2.inject(this, view);
    }

    @Override
    public void bindMessage(Session session, Message message, boolean previous,
            BaseAdapter adapter) {
        // Session, previous and adapter are unused here. textView is only set by the injection in
        // the constructor.
        textView.setText(message.getContent());
    }
}
