package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;

/**
 * The app's text message: the text and an extra JSON (userType, adminType, name...) that the
 * other side adds. Registered under the text object name, so typed text is sent as this class.
 */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TextMessage extends ContentExtraMessage {
    public TextMessage() {
    }

    public TextMessage(String content) {
        super(content);
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    public TextMessage(byte[] data) {
        super(data);
    }

    public TextMessage(Parcel in) {
        super(in);
    }

    /**
     * The sender's name: that of the user info carried with the message, else the extra's "name".
     */
    public String getName() {
        UserInfo user = getUserInfo();
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return extraString(getExtra(), "name");
    }

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel source) {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
