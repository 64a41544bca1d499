package com.evdavan.sdk.ui.social;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a long press on a list item to the handler by its position.
 */
final class AbstractResponseHandler$2 implements AdapterView.OnItemLongClickListener {
    final AbstractResponseHandler this$0;

    AbstractResponseHandler$2(AbstractResponseHandler handler) {
        this$0 = handler;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
        AbstractResponseHandler.access$14700(this$0, position);
        // Returning true marks the long press as handled, so no ordinary item click follows it.
        return true;
    }
}
