// Stand-in for the io.rong IM SDK (IMLib), which no registry serves: one message of a conversation (its
// body, direction, status, times and ids) as kept by the stand-in's message store on this machine.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import java.util.UUID;

public class Message implements Parcelable {
    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENDING, FAILED, SENT, RECEIVED, READ, DESTROYED, CANCELED
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private int messageId;
    private String uId = UUID.randomUUID().toString();
    private MessageDirection messageDirection = MessageDirection.SEND;
    private String senderUserId;
    private SentStatus sentStatus = SentStatus.SENDING;
    private long sentTime;
    private long receivedTime;
    private long readTime;
    private String objectName = "";
    private MessageContent content;
    private String extra;

    public Message() {
    }

    @SuppressWarnings("deprecation")
    protected Message(Parcel in) {
        String type = in.readString();
        conversationType = type == null ? null : Conversation.ConversationType.fromName(type);
        targetId = in.readString();
        messageId = in.readInt();
        uId = in.readString();
        messageDirection = MessageDirection.values()[in.readInt()];
        senderUserId = in.readString();
        sentStatus = SentStatus.values()[in.readInt()];
        sentTime = in.readLong();
        receivedTime = in.readLong();
        readTime = in.readLong();
        objectName = in.readString();
        extra = in.readString();
        content = in.readParcelable(MessageContent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType == null ? null : conversationType.getName());
        dest.writeString(targetId);
        dest.writeInt(messageId);
        dest.writeString(uId);
        dest.writeInt(messageDirection == null ? 0 : messageDirection.ordinal());
        dest.writeString(senderUserId);
        dest.writeInt(sentStatus == null ? 0 : sentStatus.ordinal());
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        dest.writeLong(readTime);
        dest.writeString(objectName);
        dest.writeString(extra);
        dest.writeParcelable(content, flags);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.setContent(content);
        return message;
    }

    /** The object name a content class declares with @MessageTag, or "" when it declares none. */
    public static String objectNameOf(Class<?> contentClass) {
        MessageTag tag = contentClass == null ? null : contentClass.getAnnotation(MessageTag.class);
        return tag == null ? "" : tag.value();
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType type) {
        this.conversationType = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection direction) {
        this.messageDirection = direction;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    /** Never null: the content's @MessageTag value, or "". */
    public String getObjectName() {
        return objectName == null ? "" : objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
        if (content != null) {
            String name = objectNameOf(content.getClass());
            if (!name.isEmpty()) {
                this.objectName = name;
            }
        }
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "Message{id=" + messageId + ", " + conversationType + "/" + targetId + ", " + objectName
                + ", " + messageDirection + ", " + sentStatus + "}";
    }
}
