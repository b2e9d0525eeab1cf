package com.dalritec.core.im;

import io.rong.imlib.model.Message;

/**
 * Told by IM of each message received.
 */
public interface IMReceiveMessageListener {
    void onRongMessageReceived(Message message);
}
