// Stand-in for the io.rong call SDK (CallLib), which no registry serves: the summary of an ended call
// (why it ended, its media, who called and how long it lasted), kept in the conversation.
package io.rong.calllib.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.calllib.RongCallCommon;
import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:CallSummary", flag = MessageTag.ISPERSISTED)
public class CallSTerminateMessage extends MessageContent {
    /** Direction values: this user called (MO) or was called (MT). */
    public static final String DIRECTION_OUTGOING = "MO";
    public static final String DIRECTION_INCOMING = "MT";

    private String reason;
    private String mediaType;
    private String direction;
    private long duration;
    private String extra;

    public CallSTerminateMessage() {
    }

    public static CallSTerminateMessage obtain(RongCallCommon.CallDisconnectedReason reason,
                                               RongCallCommon.CallMediaType mediaType, boolean outgoing,
                                               long durationMillis) {
        CallSTerminateMessage m = new CallSTerminateMessage();
        m.reason = reason == null ? null : reason.name();
        m.mediaType = mediaType == null ? null : mediaType.name();
        m.direction = outgoing ? DIRECTION_OUTGOING : DIRECTION_INCOMING;
        m.duration = Math.max(0, durationMillis);
        m.extra = durationMillis > 0 ? formatDuration(durationMillis / 1000) : "";
        return m;
    }

    public CallSTerminateMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            reason = json.optString("reason", null);
            mediaType = json.optString("mediaType", null);
            direction = json.optString("direction", null);
            duration = json.optLong("duration", 0);
            extra = json.optString("extra", "");
            if (json.has("user")) setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        } catch (JSONException ignored) {
        }
    }

    protected CallSTerminateMessage(Parcel in) {
        reason = ParcelUtils.readFromParcel(in);
        mediaType = ParcelUtils.readFromParcel(in);
        direction = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        duration = in.readLong();
    }

    static String formatDuration(long seconds) {
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public RongCallCommon.CallDisconnectedReason getReason() {
        try {
            return reason == null ? null : RongCallCommon.CallDisconnectedReason.valueOf(reason);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public RongCallCommon.CallMediaType getMediaType() {
        try {
            return mediaType == null ? null : RongCallCommon.CallMediaType.valueOf(mediaType);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** DIRECTION_OUTGOING or DIRECTION_INCOMING. */
    public String getDirection() {
        return direction;
    }

    /** Call length in milliseconds (0 when it never connected). */
    public long getDuration() {
        return duration;
    }

    /** Call length as "mm:ss" ("" when it never connected). */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("reason", reason);
            json.put("mediaType", mediaType);
            json.put("direction", direction);
            json.put("duration", duration);
            json.put("extra", extra);
            if (getJSONUserInfo() != null) json.put("user", getJSONUserInfo());
        } catch (JSONException ignored) {
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, reason);
        ParcelUtils.writeToParcel(dest, mediaType);
        ParcelUtils.writeToParcel(dest, direction);
        ParcelUtils.writeToParcel(dest, extra);
        dest.writeLong(duration);
    }

    public static final Parcelable.Creator<CallSTerminateMessage> CREATOR = new Parcelable.Creator<CallSTerminateMessage>() {
        @Override
        public CallSTerminateMessage createFromParcel(Parcel source) {
            return new CallSTerminateMessage(source);
        }

        @Override
        public CallSTerminateMessage[] newArray(int size) {
            return new CallSTerminateMessage[size];
        }
    };
}
