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
 * Says that a message was recalled: by whom (operatorId, or an administrator), with the text to
 * show (recallContent) and what the recalled message said (content).
 */
@MessageTag(value = "YL:RecallMsg", flag = MessageTag.ISPERSISTED)
public class RecallMessage extends MessageContent {
    private String mContent;
    private String mExtra;
    private String mRecallContent;
    private String mOperatorId;
    private boolean mAdmin;

    public RecallMessage() {
    }

    public RecallMessage(String content) {
        setContent(content);
    }

    public static RecallMessage obtain(String content) {
        return new RecallMessage(content);
    }

    /**
     * Decodes the JSON body that encode() writes; "extra" may be an object, an array or a string
     * and is kept as its JSON text.
     */
    public RecallMessage(byte[] data) {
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
            setRecallContent(jsonObj.optString("recallContent", ""));
            setOperatorId(jsonObj.optString("operatorId", ""));
            setAdmin(jsonObj.optBoolean("isAdmin", false));
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            Logger2.error("RecallMessage", "JSONException " + e.getMessage());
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
            jsonObj.put("recallContent", getRecallContent() == null ? "" : getRecallContent());
            jsonObj.put("operatorId", getOperatorId() == null ? "" : getOperatorId());
            jsonObj.put("isAdmin", isAdmin());
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
            }
        } catch (JSONException e) {
            Logger2.error("RecallMessage", "JSONException " + e.getMessage());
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

    public String getRecallContent() {
        return mRecallContent;
    }

    public void setRecallContent(String recallContent) {
        mRecallContent = recallContent;
    }

    public String getOperatorId() {
        return mOperatorId;
    }

    public void setOperatorId(String operatorId) {
        mOperatorId = operatorId;
    }

    public boolean isAdmin() {
        return mAdmin;
    }

    public void setAdmin(boolean admin) {
        mAdmin = admin;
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
        ParcelUtils.writeToParcel(dest, getRecallContent());
        ParcelUtils.writeToParcel(dest, getOperatorId());
        ParcelUtils.writeToParcel(dest, isAdmin() ? "1" : "0");
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public RecallMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setRecallContent(ParcelUtils.readFromParcel(in));
        setOperatorId(ParcelUtils.readFromParcel(in));
        setAdmin("1".equals(ParcelUtils.readFromParcel(in)));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    public static final Parcelable.Creator<RecallMessage> CREATOR = new Parcelable.Creator<RecallMessage>() {
        @Override
        public RecallMessage createFromParcel(Parcel source) {
            return new RecallMessage(source);
        }

        @Override
        public RecallMessage[] newArray(int size) {
            return new RecallMessage[size];
        }
    };
}
