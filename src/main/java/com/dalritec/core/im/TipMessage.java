package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * A tip shown in the middle of the conversation (not counted as unread): the text and an extra
 * JSON whose "desc" is shown below it.
 */
@MessageTag(value = "YL:TipMsg", flag = MessageTag.ISPERSISTED)
public class TipMessage extends ContentExtraMessage {
    public TipMessage() {
    }

    public TipMessage(String content) {
        super(content);
    }

    public static TipMessage obtain(String content) {
        return new TipMessage(content);
    }

    public TipMessage(byte[] data) {
        super(data);
    }

    public TipMessage(Parcel in) {
        super(in);
    }

    /** The extra's "desc", "" when none. */
    public String getDesc() {
        return extraString(getExtra(), "desc");
    }

    public static final Parcelable.Creator<TipMessage> CREATOR = new Parcelable.Creator<TipMessage>() {
        @Override
        public TipMessage createFromParcel(Parcel source) {
            return new TipMessage(source);
        }

        @Override
        public TipMessage[] newArray(int size) {
            return new TipMessage[size];
        }
    };
}
