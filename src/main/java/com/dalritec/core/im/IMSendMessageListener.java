package com.dalritec.core.im;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;

/**
 * Told by IM of each message being sent and of the end of its sending (errorCode null on success).
 */
public interface IMSendMessageListener {
    void onIMSendMessage(Message message);

    void onIMSendMessageCompleted(Message message, RongIM.SentMessageErrorCode errorCode);
}
