/*
 * Base row for a received image message. It is a RelativeLayout aligned left or right, whose
 * subclass inflates its own layout.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;

/**
 * Row of a picture sent to the user. isLeft puts the content on the left side of the row, else on
 * the right. The subclass inflates its layout in inflateLayout, which the constructor calls.
 */
abstract class BaseImageMessageView extends RelativeLayout implements MessageItemView {
    Context context;

    BaseImageMessageView(Context context, boolean isLeft) {
        super(context);
        this.context = context;
        setGravity(isLeft ? Gravity.LEFT : Gravity.RIGHT);
        // Called from the constructor, so a subclass's own field initializers have not run yet
        // when inflateLayout executes.
        inflateLayout();
    }

    protected abstract void inflateLayout();

    /**
     * Binds nothing by default, and subclasses override it to fill the row.
     */
    @Override
    public void bindMessage(Session session, Message message, boolean previous, BaseAdapter adapter) {
    }
}
