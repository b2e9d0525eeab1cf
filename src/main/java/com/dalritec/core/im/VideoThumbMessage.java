package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.message.MediaMessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

/**
 * A video: the content is the video's address, the extra's "thumb" the address of its picture.
 */
@MessageTag(value = "YL:VideoThumbMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VideoThumbMessage extends MediaMessageContent {
    private String mContent;
    private String mExtra;

    public VideoThumbMessage() {
    }

    public VideoThumbMessage(String content) {
        setContent(content);
    }

    public static VideoThumbMessage obtain(String content) {
        return new VideoThumbMessage(content);
    }

    /**
     * Decodes the JSON body that encode() writes; "extra" may be an object, an array or a string
     * and is kept as its JSON text.
     */
    public VideoThumbMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("extra")) {
                setExtra(ContentExtraMessage.readExtra(jsonObj));
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            Logger2.error("VideoThumbMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent() == null ? "" : getContent());
            ContentExtraMessage.putExtra(jsonObj, getExtra());
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
            }
        } catch (JSONException e) {
            Logger2.error("VideoThumbMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    @Override
    public String getExtra() {
        return mExtra;
    }

    @Override
    public void setExtra(String extra) {
        mExtra = extra;
    }

    /** The extra's "thumb" (the picture's address), "" when none. */
    public String getThumb() {
        return ContentExtraMessage.extraString(getExtra(), "thumb");
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> words = new ArrayList<>();
        words.add(getContent());
        return words;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getContent());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public VideoThumbMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    public static final Parcelable.Creator<VideoThumbMessage> CREATOR = new Parcelable.Creator<VideoThumbMessage>() {
        @Override
        public VideoThumbMessage createFromParcel(Parcel source) {
            return new VideoThumbMessage(source);
        }

        @Override
        public VideoThumbMessage[] newArray(int size) {
            return new VideoThumbMessage[size];
        }
    };
}
