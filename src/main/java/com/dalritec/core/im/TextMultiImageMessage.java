/*
 * A chat message carrying text plus a list of image URLs, convertible to JSON bytes and to a
 * Parcel. encode writes content, extra, user and mention info, then the image list under the same
 * "extra" key, so the array replaces any string extra. The byte[] constructor reads that key both
 * as text and as an array capped at nine images. writeToParcel and the Parcel constructor must
 * keep the same field order: extra, content, user, mentions, then the URL list.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

/**
 * Registered under the object name YL:TMImgMsg; the flags mark it as counted and persisted.
 */
@MessageTag(value = "YL:TMImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TextMultiImageMessage extends MediaMessageContent {

    /**
     * 消息内容
     */
    private String mContent;

    /**
     * 图片路径
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();

    /**
     * Replaces each [/uHEX] code with the character at that code point, leaving other text as is;
     * for example "hi[/u263A]" becomes "hi☺".
     */
    private String getEmotion(String source) {
        Pattern mPattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher m = mPattern.matcher(source);
        StringBuffer s = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(s, String.valueOf(Character.toChars(Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(s);
        return s.toString();
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The content is stored with emotion codes already turned into characters, and
            // decoding does no reverse step.
            String content = getEmotion(this.getContent());
            jsonObj.put("content", content);
            if (!TextUtils.isEmpty(getExtra()))
                jsonObj.put("extra", getExtra());

            if (this.getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

            if (this.getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
            }

            // Even with no images, the "extra" key ends up holding an empty array.
            JSONArray imgs = new JSONArray();
            for (String img : mImageUrls) {
                imgs.put(img);
            }
            jsonObj.putOpt("extra", imgs);
        } catch (JSONException e) {
            Logger2.error("TextMultiImageMessage", "JSONException " + e.getMessage());
        }

        try {
            // Returns null only when UTF-8 is unsupported; a JSON error above just leaves the
            // later fields out of the object.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getContent() {
        return mContent;
    }

    public ArrayList<String> getImageUrls() {
        return mImageUrls;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor mirrors these writes; changing one side means
        // changing the other.
        ParcelUtils.writeToParcel(dest, getExtra());

        ParcelUtils.writeToParcel(dest, getContent());

        ParcelUtils.writeToParcel(dest, this.getUserInfo());
        ParcelUtils.writeToParcel(dest, this.getMentionedInfo());

        dest.writeStringList(mImageUrls);
    }

    public static final Parcelable.Creator<TextMultiImageMessage> CREATOR = new Parcelable.Creator<TextMultiImageMessage>() {
        @Override
        public TextMultiImageMessage createFromParcel(Parcel source) {
            return new TextMultiImageMessage(source);
        }

        @Override
        public TextMultiImageMessage[] newArray(int size) {
            return new TextMultiImageMessage[size];
        }
    };

    /**
     * 初始化 TextMultiImageMessage。
     */
    private TextMultiImageMessage() {
        mImageUrls.clear();
    }

    public TextMultiImageMessage(byte[] data) {
        mImageUrls.clear();
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }

            if (jsonObj.has("extra")) {
                // When "extra" holds the image array, optString returns that array's JSON text,
                // which becomes the extra.
                setExtra(jsonObj.optString("extra"));
            }

            if (jsonObj.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }

            if (jsonObj.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }

            if (jsonObj.has("extra")) {
                // optJSONArray gives null for a plain string extra, so such messages decode with
                // no images.
                JSONArray imgs = jsonObj.optJSONArray("extra");
                if (imgs != null && imgs.length() > 0) {
                    // Only the first sMaxImageCount URLs are kept: an array of 12 yields 9.
                    for (int i = 0; i < imgs.length() && i < sMaxImageCount; ++i) {
                        mImageUrls.add(imgs.getString(i));
                    }
                }
            }

        } catch (JSONException e) {
            Logger2.error("TextMultiImageMessage", "JSONException " + e.getMessage());
        }
    }

    private TextMultiImageMessage(Parcel in) {
        mImageUrls.clear();

        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));

        // The URL list comes back in full; the nine-image cap is not applied on this path.
        in.readStringList(mImageUrls);
    }

    /**
     * Cap on decoded image URLs, matching the nine thumbnails of the item view.
     */
    private static final int sMaxImageCount = 9;
}
