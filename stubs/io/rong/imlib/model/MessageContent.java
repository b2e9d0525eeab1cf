// Stand-in for the io.rong IM SDK (IMLib), which no registry serves: the base of every message body.
// Subclasses carry @MessageTag, encode themselves to JSON bytes (encode) and usually offer a byte[]
// constructor, which the stand-in uses to decode a received body by its object name.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    // Transient: subclasses declare fields of their own (the app logs messages with Gson, which rejects
    // two fields of one name in a class hierarchy and skips transient ones).
    private transient UserInfo rcUserInfo;
    private transient MentionedInfo rcMentionedInfo;
    private transient boolean rcDestruct;
    private transient long rcDestructTime;

    protected MessageContent() {
    }

    protected MessageContent(byte[] data) {
    }

    /** The body as JSON bytes. */
    public abstract byte[] encode();

    /** Words a search may match; null when the body has none. */
    public List<String> getSearchableWord() {
        return null;
    }

    public UserInfo getUserInfo() {
        return rcUserInfo;
    }

    public void setUserInfo(UserInfo info) {
        rcUserInfo = info;
    }

    public MentionedInfo getMentionedInfo() {
        return rcMentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo info) {
        rcMentionedInfo = info;
    }

    /** True for a message that is deleted some seconds after it has been read. */
    public boolean isDestruct() {
        return rcDestruct;
    }

    public void setDestruct(boolean destruct) {
        rcDestruct = destruct;
    }

    /** Seconds a read destructing message stays. */
    public long getDestructTime() {
        return rcDestructTime;
    }

    public void setDestructTime(long seconds) {
        rcDestructTime = seconds;
    }

    /** The attached user as JSON ({id, name, portrait, extra}), or null. */
    public JSONObject getJSONUserInfo() {
        UserInfo info = getUserInfo();
        if (info == null || info.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", info.getUserId());
            if (!TextUtils.isEmpty(info.getName())) json.put("name", info.getName());
            if (info.getPortraitUri() != null) json.put("portrait", info.getPortraitUri().toString());
            if (!TextUtils.isEmpty(info.getExtra())) json.put("extra", info.getExtra());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /** The mention as JSON ({type, userIdList, mentionedContent}), or null. */
    public JSONObject getJsonMentionInfo() {
        MentionedInfo info = getMentionedInfo();
        if (info == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", info.getType().ordinal());
            JSONArray ids = new JSONArray();
            for (String id : info.getMentionedUserIdList()) ids.put(id);
            json.put("userIdList", ids);
            if (info.getMentionedContent() != null) json.put("mentionedContent", info.getMentionedContent());
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /** Reads what {@link #getJSONUserInfo()} writes. */
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        String id = json.optString("id", null);
        if (id == null) {
            return null;
        }
        String portrait = json.optString("portrait", "");
        UserInfo info = new UserInfo(id, json.optString("name", ""), TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
        if (json.has("extra")) info.setExtra(json.optString("extra"));
        return info;
    }

    /** Reads what {@link #getJsonMentionInfo()} writes. */
    public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        int type = json.optInt("type", 0);
        MentionedInfo.MentionedType[] types = MentionedInfo.MentionedType.values();
        List<String> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("userIdList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) ids.add(array.optString(i));
        }
        return new MentionedInfo(type >= 0 && type < types.length ? types[type] : MentionedInfo.MentionedType.NONE,
                ids, json.optString("mentionedContent", null));
    }
}
