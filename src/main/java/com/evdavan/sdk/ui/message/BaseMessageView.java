/*
 * Base row for a message the user sent. It right-aligns its children and leaves both the layout
 * and the binding to subclasses, which override the two empty hooks.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;

/**
 * Row of a message the user sent, on the right side of the row. The subclass inflates its layout,
 * holding progressView, in inflateLayout, which the constructor calls.
 */
abstract class BaseMessageView extends RelativeLayout implements MessageItemView {
    Context context;
    View progressView;

    BaseMessageView(Context context) {
        super(context);
        this.context = context;
        setGravity(Gravity.RIGHT);
        // This call runs before any subclass field initializers, so an override of inflateLayout
        // must not rely on fields the subclass assigns in its declarations or its own constructor.
        inflateLayout();
    }

    protected void inflateLayout() {
    }

    /**
     * This default binds nothing, so a subclass that skips this override shows a row that never
     * changes.
     */
    @Override
    public void bindMessage(Session session, Message message, boolean previous, BaseAdapter adapter) {
    }
}
