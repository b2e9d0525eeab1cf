/*
 * Defines a persisted, counted chat message whose content is a JSON array of label/value rows and
 * whose extra carries an optional title and footer text. Setting content parses it into Info rows,
 * and setting extra derives the title and bottom label. Byte decoding, the String constructor,
 * obtain and the Parcel constructor all fill the message through these setters. encode writes
 * content, extra, user and mention info back as UTF-8 JSON. writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

@MessageTag(value = "YL:PatientInfoMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class PatientInfoMessage extends MessageContent {
    private String mContent;
    private String mExtra;
    private String mTitle;
    private String mBottomLabel;
    /**
     * Null until content parses to a non-empty JSON array.
     */
    private List<Info> mInfos;

    public static final Parcelable.Creator<PatientInfoMessage> CREATOR = new Parcelable.Creator<PatientInfoMessage>() {
        @Override
        public PatientInfoMessage createFromParcel(Parcel source) {
            return new PatientInfoMessage(source);
        }

        @Override
        public PatientInfoMessage[] newArray(int size) {
            return new PatientInfoMessage[size];
        }
    };

    public PatientInfoMessage() {
    }

    // Replaces "[/uXXXX]" tokens with the corresponding code point
    private String getEmotion(String content) {
        Pattern r = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher m = r.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The hex digits become a code point, so "[/u41]" is replaced by "A" (0x41 = 65); code
            // points above U+FFFF come back from toChars as a surrogate pair.
            String symbol = String.valueOf(Character.toChars(Integer.parseInt(m.group(1), 16)));
            m.appendReplacement(sb, symbol);

        }
        m.appendTail(sb);
        return sb.toString();
    }

    public PatientInfoMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // A JSON syntax error is caught below and only logged, leaving whatever fields were
            // set before the failure; absent keys are simply skipped.
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }

            if (jsonObj.has("extra")) {
                // extra may arrive as an object, an array or a plain string; all three are kept as
                // text so setExtra can parse it again, and encode converts it back in the same
                // order.
                JSONObject obj = jsonObj.optJSONObject("extra");
                if (obj == null) {
                    JSONArray objs = jsonObj.optJSONArray("extra");
                    if (objs == null) {
                        setExtra(jsonObj.optString("extra"));
                    } else {
                        setExtra(objs.toString());
                    }
                } else {
                    setExtra(obj.toString());
                }
            }
            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            Logger2.error("TextMessage", "JSONException " + e.getMessage());
        }
    }

    public PatientInfoMessage(String content) {
        setContent(content);
    }

    public static PatientInfoMessage obtain(String content) {
        PatientInfoMessage model = new PatientInfoMessage();
        model.setContent(content);
        return model;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // Emotion tokens are expanded only on the way out; the stored content keeps the
            // "[/u…]" form.
            jsonObj.put("content", getEmotion(this.getContent()));

            if (!TextUtils.isEmpty(getExtra())) {
                // Tries a JSON object first, then an array, then the raw string, so an extra that
                // looks like JSON is sent as structured JSON rather than as a quoted string.
                try {
                    jsonObj.put("extra", new JSONObject(getExtra()));
                } catch (JSONException e) {
                    try {
                        jsonObj.put("extra", new JSONArray(getExtra()));
                    } catch (JSONException e1) {
                        jsonObj.put("extra", this.getExtra());
                    }
                }
            }

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
            }

        } catch (JSONException e) {
            Logger2.error("TextMessage", "JSONException " + e.getMessage());
        }

        String result = jsonObj.toString();
        try {
            return result.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 encoding is unavailable.
        return null;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
        // The Info list is rebuilt from every new content value, so content must be set through
        // this method, not by assigning mContent.
        decodeContent();
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
        // Title comes from the "title" key and bottom label from "desc". An empty extra, a
        // non-object extra such as an array, or a missing key all give an empty string. Once this
        // has run, neither getter returns null.
        if (!TextUtils.isEmpty(mExtra)) {
            try {
                mTitle = new JSONObject(mExtra).optString("title", "");
            } catch (Exception e) {
                mTitle = "";
            }
            try {
                mBottomLabel = new JSONObject(mExtra).optString("desc", "");
            } catch (Exception e) {
                mBottomLabel = "";
            }
        } else {
            mTitle = "";
            mBottomLabel = "";
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBottomLabel() {
        return mBottomLabel;
    }

    public List<Info> getInfos() {
        return mInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is extra, content, user, mentioned info; the Parcel constructor reads in exactly
        // this order, so the two must change together.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getContent());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public PatientInfoMessage(Parcel in) {
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    @Override
    public List<String> getSearchableWord() {
        List<String> wordList = new ArrayList<>();
        // Only the raw content is offered for search, which here is the JSON array text rather
        // than the rendered rows.
        wordList.add(getContent());
        return wordList;
    }

    // Parses the content as a JSON array of {label, value, color} entries
    private void decodeContent() {
        if (!TextUtils.isEmpty(mContent)) {
            try {
                JSONArray jsonArr = new JSONArray(mContent);
                // mInfos is replaced only for a non-empty array. Empty content, an empty array or
                // a parse failure keep the previous list (null at first). Entries that are not
                // objects are skipped. Example: [{"label":"Age","value":"30","color":"1"}, 5]
                // yields one Info whose isColor() is true.
                if (jsonArr.length() > 0) {
                    mInfos = new ArrayList<>();
                    for (int i = 0; i < jsonArr.length(); ++i) {
                        JSONObject jsonObj = jsonArr.optJSONObject(i);
                        if (jsonObj != null) {
                            Info info = new Info();
                            info.label = jsonObj.optString("label", "");
                            info.value = jsonObj.optString("value", "");
                            info.color = jsonObj.optString("color", "");
                            mInfos.add(info);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static class Info {
        private String label;
        private String value;
        private String color;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        /**
         * True only for the exact string "1"; a missing color defaults to "" and reads as false.
         */
        public boolean isColor() {
            return "1".equals(color);
        }
    }
}
