package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * A tip about the video consultation (call started, ended...) shown in the middle of the
 * conversation, not counted as unread.
 */
@MessageTag(value = "YL:TipVideoMsg", flag = MessageTag.ISPERSISTED)
public class TipVideoMessage extends ContentExtraMessage {
    public TipVideoMessage() {
    }

    public TipVideoMessage(String content) {
        super(content);
    }

    public static TipVideoMessage obtain(String content) {
        return new TipVideoMessage(content);
    }

    public TipVideoMessage(byte[] data) {
        super(data);
    }

    public TipVideoMessage(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TipVideoMessage> CREATOR = new Parcelable.Creator<TipVideoMessage>() {
        @Override
        public TipVideoMessage createFromParcel(Parcel source) {
            return new TipVideoMessage(source);
        }

        @Override
        public TipVideoMessage[] newArray(int size) {
            return new TipVideoMessage[size];
        }
    };
}
