/*
 * A callback contract through which message rows pass a tapped or long-pressed message back to
 * their list.
 */
package com.evdavan.sdk.ui.message;

import com.evdavan.sdk.bean.Message;

/**
 * Implemented by the adapter of a message list: the rows report clicks and long clicks on a
 * message's content to it.
 */
interface MessageActionListener {
    void onMessageClick(Message message);

    void onMessageLongClick(Message message);
}
