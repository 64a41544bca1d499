/*
 * A single-method contract that lets a list adapter give each row its session, its message, a
 * previous flag and the adapter itself.
 */
package com.evdavan.sdk.ui.message;

import android.widget.BaseAdapter;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;

/**
 * A row of a message list; the adapter binds each message to its row.
 */
interface MessageItemView {
    void bindMessage(Session session, Message message, boolean previous, BaseAdapter adapter);
}
