// Stand-in for the io.rong push SDK, which no registry serves: one push (its id, text, data and the
// conversation it belongs to).
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.push.RongPushClient;

import java.util.UUID;

public class PushNotificationMessage implements Parcelable {
    private String pushId = UUID.randomUUID().toString();
    private RongPushClient.ConversationType conversationType = RongPushClient.ConversationType.NONE;
    private String targetId;
    private String targetUserName;
    private String senderId;
    private String senderName;
    private String objectName;
    private String pushTitle;
    private String pushContent;
    private String pushData;

    public PushNotificationMessage() {
    }

    public static PushNotificationMessage obtain(RongPushClient.ConversationType type, String targetId,
                                                 String pushContent, String pushData) {
        PushNotificationMessage m = new PushNotificationMessage();
        m.conversationType = type == null ? RongPushClient.ConversationType.NONE : type;
        m.targetId = targetId;
        m.pushContent = pushContent;
        m.pushData = pushData;
        return m;
    }

    protected PushNotificationMessage(Parcel in) {
        pushId = in.readString();
        conversationType = RongPushClient.ConversationType.fromName(in.readString());
        targetId = in.readString();
        targetUserName = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        objectName = in.readString();
        pushTitle = in.readString();
        pushContent = in.readString();
        pushData = in.readString();
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(RongPushClient.ConversationType type) {
        this.conversationType = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushId);
        dest.writeString(conversationType == null ? null : conversationType.getName());
        dest.writeString(targetId);
        dest.writeString(targetUserName);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(objectName);
        dest.writeString(pushTitle);
        dest.writeString(pushContent);
        dest.writeString(pushData);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) {
            return new PushNotificationMessage(source);
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
