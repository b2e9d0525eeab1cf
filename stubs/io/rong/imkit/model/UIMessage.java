// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: a message as an item of the message
// list (the message plus what the list shows about it: status, progress, sender info).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIMessage {
    private Message message;
    private Message.SentStatus sentStatus;
    private int progress;
    private UserInfo userInfo;
    private String unDestructTime;

    public static UIMessage obtain(Message message) {
        UIMessage ui = new UIMessage();
        ui.message = message;
        ui.sentStatus = message.getSentStatus();
        if (message.getContent() != null) ui.userInfo = message.getContent().getUserInfo();
        return ui;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public String getUId() {
        return message.getUId();
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public String getTargetId() {
        return message.getTargetId();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public String getObjectName() {
        return message.getObjectName();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus == null ? message.getSentStatus() : sentStatus;
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        this.sentStatus = sentStatus;
        message.setSentStatus(sentStatus);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Seconds left (as text) of a destructing message whose countdown is running, or null. */
    public String getUnDestructTime() {
        return unDestructTime;
    }

    public void setUnDestructTime(String unDestructTime) {
        this.unDestructTime = unDestructTime;
    }
}
