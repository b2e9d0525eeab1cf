/*
 * Defines a message content type tagged YL:PhoneCallImageMsg that carries a content string, an
 * extra string and optional user and mention info. encode turns it into UTF-8 JSON, and the
 * byte-array constructor reads that JSON back. writeToParcel and the Parcel constructor copy the
 * same four fields in a fixed order. Before encoding, bracketed hex tokens in the content are
 * replaced with the characters they name. The extra is embedded as a JSON object or array when it
 * parses as one, and as a plain string otherwise.
 */
package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MediaMessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

/**
 * 电话录音消息
 */
@MessageTag(value = "YL:PhoneCallImageMsg", flag = 3)
public class TelephoneRecordingThumbMessage extends MediaMessageContent {
    private String mContent; //消息内容。
    private String mExtra;

    /**
     * 构造函数。
     */
    public TelephoneRecordingThumbMessage() {
    }

    /**
     * Replaces each [/uHEX] token with the character for that hex code point, accepting either
     * letter case. For example, a[/u41]b becomes aAb. Text outside the tokens is copied unchanged
     * by the replacements and appendTail.
     */
    private String getEmotion(String input) {
        String pattern = "\\[/u([0-9A-Fa-f]+)\\]";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(input);
        StringBuffer sb = new StringBuffer();
        while(m.find()){
            m.appendReplacement(sb, String.valueOf(Character.toChars(Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static TelephoneRecordingThumbMessage obtain(String content) {
        TelephoneRecordingThumbMessage model = new TelephoneRecordingThumbMessage();
        model.setContent(content);
        return model;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            // The byte-array constructor does not reverse this step, so a decoded message holds
            // the replaced characters rather than the tokens.
            jsonObj.put("content", getEmotion(this.getContent()));
            if (!TextUtils.isEmpty(getExtra())) {
                // The extra is tried as an object, then as an array, then kept as a string. So
                // {"a":1} is nested as an object, abc stays a string, and an empty or null extra
                // is left out.
                try {
                    JSONObject val1 = new JSONObject(getExtra());
                    jsonObj.put("extra", val1);
                } catch (JSONException e) {
                    try {
                        JSONArray val2 = new JSONArray(getExtra());
                        jsonObj.put("extra", val2);
                    } catch (JSONException e1) {
                        jsonObj.put("extra", getExtra());
                    }
                }
            }
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }
        } catch (JSONException e) {
            Logger2.error("TextMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String getExtra() {
        return mExtra;
    }

    @Override
    public List<String> getSearchableWord() {
        // The content is the single searchable word.
        List<String> resultList = new ArrayList<>();
        resultList.add(this.getContent());
        return resultList;
    }

    public void setContent(String content) {
        mContent = content;
    }

    @Override
    public void setExtra(String Extra) {
        mExtra = Extra;
    }

    /**
     * Reads the JSON that encode writes. Each key is optional, and a missing key leaves its field
     * unset.
     */
    public TelephoneRecordingThumbMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                this.setContent(jsonObj.optString("content"));
            }
            if(jsonObj.has("extra")) {
                // The extra is turned back into a string whichever form encode used. An object or
                // array is serialized again, and anything else is read with optString.
                JSONObject e = jsonObj.optJSONObject("extra");
                if (e == null) {
                    JSONArray array = jsonObj.optJSONArray("extra");
                    if (array == null) {
                        this.setExtra(jsonObj.optString("extra"));
                    } else {
                        this.setExtra(array.toString());
                    }
                } else {
                    this.setExtra(e.toString());
                }
            }

            if (jsonObj.has("user")) {
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                this.setMentionedInfo(this.parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            Logger2.error("TextMessage", "JSONException " + e.getMessage());
        }
    }

    /**
     * 给消息赋值。
     *
     * @param content 消息内容。
     */
    public TelephoneRecordingThumbMessage(String content) {
        setContent(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor: extra, content, user info, then mentioned
     * info.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.getExtra());
        ParcelUtils.writeToParcel(dest, this.getContent());
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
        ParcelUtils.writeToParcel(dest, this.getMentionedInfo());
    }

    public static final Parcelable.Creator<TelephoneRecordingThumbMessage> CREATOR = new Parcelable.Creator<TelephoneRecordingThumbMessage>() {

        @Override
        public TelephoneRecordingThumbMessage createFromParcel(Parcel source) {
            return new TelephoneRecordingThumbMessage(source);
        }

        @Override
        public TelephoneRecordingThumbMessage[] newArray(int size) {
            return new TelephoneRecordingThumbMessage[size];
        }
    };

    /**
     * Reads the fields in the same order that writeToParcel wrote them.
     */
    public TelephoneRecordingThumbMessage(Parcel in) {
        this.setExtra(ParcelUtils.readFromParcel(in));
        this.setContent(ParcelUtils.readFromParcel(in));
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        this.setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }
}
