// Stand-in for the io.rong IM SDK (message types), which no registry serves: the body of a received
// message whose object name no registered class handles (kept as its raw JSON).
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "RC:UnknownMsg", flag = MessageTag.ISPERSISTED)
public class UnknownMessage extends MessageContent {
    private String objectName;
    private String json;

    public UnknownMessage(String objectName, String json) {
        this.objectName = objectName;
        this.json = json;
    }

    protected UnknownMessage(Parcel in) {
        objectName = ParcelUtils.readFromParcel(in);
        json = ParcelUtils.readFromParcel(in);
    }

    public String getObjectName() {
        return objectName;
    }

    public String getJson() {
        return json;
    }

    @Override
    public byte[] encode() {
        return json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, objectName);
        ParcelUtils.writeToParcel(dest, json);
    }

    public static final Parcelable.Creator<UnknownMessage> CREATOR = new Parcelable.Creator<UnknownMessage>() {
        @Override
        public UnknownMessage createFromParcel(Parcel source) {
            return new UnknownMessage(source);
        }

        @Override
        public UnknownMessage[] newArray(int size) {
            return new UnknownMessage[size];
        }
    };
}
