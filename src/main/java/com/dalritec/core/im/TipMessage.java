package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

/**
 * A tip shown in the middle of the conversation (not counted as unread): the text and an extra
 * JSON whose "desc" is shown below it.
 */
@MessageTag(value = "YL:TipMsg", flag = MessageTag.ISPERSISTED)
public class TipMessage extends MessageContent {
    private String mContent;
    private String mExtra;

    public TipMessage() {
    }

    public TipMessage(String content) {
        setContent(content);
    }

    public static TipMessage obtain(String content) {
        return new TipMessage(content);
    }

    /**
     * Decodes the JSON body that encode() writes; "extra" may be an object, an array or a string
     * and is kept as its JSON text.
     */
    public TipMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("extra")) {
                JSONObject obj = jsonObj.optJSONObject("extra");
                JSONArray arr = jsonObj.optJSONArray("extra");
                setExtra(obj != null ? obj.toString() : arr != null ? arr.toString() : jsonObj.optString("extra"));
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            Logger2.error("TipMessage", "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent() == null ? "" : getContent());
            if (!TextUtils.isEmpty(getExtra())) {
                try {
                    jsonObj.put("extra", new JSONObject(getExtra()));
                } catch (JSONException e) {
                    try {
                        jsonObj.put("extra", new JSONArray(getExtra()));
                    } catch (JSONException e1) {
                        jsonObj.put("extra", getExtra());
                    }
                }
            }
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
            }
        } catch (JSONException e) {
            Logger2.error("TipMessage", "JSONException " + e.getMessage());
        }
        return jsonObj.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    /** The extra's "desc", "" when none. */
    public String getDesc() {
        if (!TextUtils.isEmpty(getExtra())) {
            try {
                return new JSONObject(getExtra()).optString("desc", "");
            } catch (JSONException ignored) {
            }
        }
        return "";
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

    public TipMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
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
