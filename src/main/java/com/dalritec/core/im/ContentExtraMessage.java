package com.dalritec.core.im;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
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
 * A message body of a text (content) and an extra JSON text, sent as JSON with the sender's user
 * info and the mentioned info. A subclass adds fields of its own through the *Fields hooks, which
 * come between the extra and the user info, in the JSON and in the parcel alike.
 */
public abstract class ContentExtraMessage extends MessageContent {
    private String mContent;
    private String mExtra;

    protected ContentExtraMessage() {
    }

    protected ContentExtraMessage(String content) {
        setContent(content);
    }

    /**
     * Decodes the JSON body that encode() writes; "extra" may be an object, an array or a string
     * and is kept as its JSON text.
     */
    protected ContentExtraMessage(byte[] data) {
        try {
            JSONObject jsonObj = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // JSON keys may come in any order; absent keys leave their fields null.
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("extra")) {
                setExtra(readExtra(jsonObj));
            }
            // The hooks run inside this superclass constructor, before a subclass's own field
            // initializers; a subclass field with an initializer would overwrite what decodeFields
            // or readFields set.
            decodeFields(jsonObj);
            if (jsonObj.has("user")) {
                // getJSONObject throws when "user" is not an object, which ends decoding, so
                // mentionedInfo is then left unset. A parse error keeps whatever was read before
                // it.
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {
            Logger2.error(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
    }

    /** Reads what writeToParcel wrote. */
    protected ContentExtraMessage(Parcel in) {
        // Extra comes before content here, the reverse of the JSON order; writeToParcel must keep
        // this exact sequence, hooks included.
        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        readFields(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
    }

    protected void decodeFields(JSONObject json) {
    }

    protected void encodeFields(JSONObject json) throws JSONException {
    }

    protected void writeFields(Parcel dest) {
    }

    protected void readFields(Parcel in) {
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // Null content is sent as "", so it decodes as "" rather than null.
            jsonObj.put("content", getContent() == null ? "" : getContent());
            // An empty extra is left out of the body, so it decodes as null.
            putExtra(jsonObj, getExtra());
            encodeFields(jsonObj);
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
            }
        } catch (JSONException e) {
            Logger2.error(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
        // After a JSONException the body holds only the keys put before it.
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

    /** The "extra" of a JSON body (an object, an array or a string) as its JSON text. */
    static String readExtra(JSONObject json) {
        JSONObject obj = json.optJSONObject("extra");
        JSONArray arr = json.optJSONArray("extra");
        // {"extra":{"a":1}} gives {"a":1}, {"extra":[1]} gives [1], {"extra":"x"} gives x, and a
        // number 5 gives "5".
        return obj != null ? obj.toString() : arr != null ? arr.toString() : json.optString("extra");
    }

    /** Puts a non-empty extra into a JSON body: as an object or an array when it is one, else as a string. */
    static void putExtra(JSONObject json, String extra) throws JSONException {
        if (!TextUtils.isEmpty(extra)) {
            try {
                // An object is tried first, then an array, so a string that parses as JSON goes
                // out as JSON: "[1,2]" is sent as an array, "{bad" as a string.
                json.put("extra", new JSONObject(extra));
            } catch (JSONException e) {
                try {
                    json.put("extra", new JSONArray(extra));
                } catch (JSONException e1) {
                    json.put("extra", extra);
                }
            }
        }
    }

    /** The string field of that name in an extra JSON object, "" when none. */
    static String extraString(String extra, String name) {
        if (!TextUtils.isEmpty(extra)) {
            try {
                // Gives "" when extra is empty, is not a JSON object or lacks the field; a
                // non-string value comes back as its text, e.g. 5 as "5".
                return new JSONObject(extra).optString(name, "");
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
        writeFields(dest);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }
}
