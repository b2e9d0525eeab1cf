/*
 * Carries a video-call advice message through the Rong IM message pipeline, as JSON bytes on the
 * wire and as a Parcel across processes. Its content string is itself JSON, and each call to
 * setContent parses it into the suggestion and case key/value pairs that the item provider
 * displays. setExtra likewise derives a title and a bottom label from the extra JSON. encode and
 * the byte[] constructor mirror each other, and writeToParcel and the Parcel constructor must keep
 * the same field order: extra, content, user info, mentioned info.
 */
package com.dalritec.core.im;

import android.os.Parcel;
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

@MessageTag(value = "YL:VideoCallAdvicesMsg",flag = 3)
public class VideoAdviseMessage extends MessageContent {

    private String mTitle; //title: extra(json格式)
    private String mContent; //content : 	互动消息正文
    private String mExtra; //extra : 扩展字段
    private String mBottomLabel; //desc : extra(json格式)

    /**
     * The four fields below are filled only by decodeContent from the content JSON, or by their
     * own setters.
     */
    private String case_key;
    private String case_val;
    private String suggest_key;
    private String suggest_val;

    public VideoAdviseMessage() {
    }

    /***
     * 构造方法
     * @param in 接收的消息 Parcel 形式
     */
    public VideoAdviseMessage(Parcel in) {
        // Reads must follow the order that writeToParcel writes. Going through setExtra and
        // setContent rebuilds the title, the label and the advice fields, so those are never
        // parceled themselves.
        setExtra(ParcelUtils.readFromParcel(in)); //该类为工具类，消息属性
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class)); //该类为工具类，消息属性
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class)); //该类为工具类，消息属性
    }

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     *
     * @return 一个标志位，表明Parcelable对象特殊对象类型集合的排列。
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, getContent());
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。
     */
    public static final Creator<VideoAdviseMessage> CREATOR = new Creator<VideoAdviseMessage>() {

        @Override
        public VideoAdviseMessage createFromParcel(Parcel source) {
            return new VideoAdviseMessage(source);
        }

        @Override
        public VideoAdviseMessage[] newArray(int size) {
            return new VideoAdviseMessage[size];
        }
    };

    /**
     * 传入JSON 对象的构造方法
     */
    public VideoAdviseMessage(byte[] data) {

        // Decodes the UTF-8 JSON produced by encode. Content goes through setContent, so the
        // advice fields get parsed. Extra may arrive as an object, an array or a string, and in
        // each case it is stored as its JSON text. A JSONException, such as a user value that is
        // not an object, is logged and stops parsing, so any key handled after it stays unset.
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("extra")) {
                JSONObject mJSONObject = jsonObj.optJSONObject("extra");
                if (mJSONObject == null) {
                    JSONArray mJSONArray = jsonObj.optJSONArray("extra");
                    if (mJSONArray == null) {
                        setExtra(jsonObj.optString("extra"));
                    } else {
                        setExtra(mJSONArray.toString());
                    }
                } else {
                    setExtra(mJSONObject.toString());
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

    /***
     * 将消息属性封装到 json 对象中。
     * @return
     *      json 对象的字节数组数据
     */
    @Override
    public byte[] encode() {
        // Builds the wire JSON: content with its [/uHEX] tokens expanded, extra re-embedded as an
        // object or array when its text parses as one and as a plain string otherwise, and user
        // and mentioned info when set. The result is null only if UTF-8 encoding is unavailable.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("content", getEmotion(getContent()));
            if(!TextUtils.isEmpty(getExtra())){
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
            if(getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
            if(getJsonMentionInfo() != null)
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());
        } catch (JSONException e) {
            Logger2.error("TextMessage", "JSONException " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 取出消息内容。
     *
     * @return 消息内容。
     */
    public String getContent() {
        return mContent;
    }

    /**
     * 取得消息 extra。
     *
     * @return 消息内容携带的附加信息。
     */

    public String getExtra() {
        return mExtra;
    }

    /**
     * 设置消息正文。
     *
     * @param content 消息内容。
     */
    public void setContent(String content) {
        mContent = content;
        decodeContent();
    }
    private void decodeContent(){
        // Null or empty content leaves the advice fields as they were, which is null on a new
        // object.
        if(TextUtils.isEmpty(mContent)){
            return;
        }

        try {
            // All four fields are assigned only after the JSON parses, so non-JSON content changes
            // none of them. A key missing from the object yields an empty string. For example,
            // {"suggest_key":"Advice:"} sets suggest_key to "Advice:" and the other three to "".
            JSONObject json=new JSONObject(mContent);
            suggest_key=json.optString("suggest_key");
            suggest_val=json.optString("suggest_val");
            case_key=json.optString("case_key");
            case_val=json.optString("case_val");

        }catch (Exception e)
        {

        }
    }

    /**
     * 设置消息的附加信息。
     *
     * @param extra 消息的附加信息。
     */

    public void setExtra(String extra) {
        // Title and bottom label come only from an extra that is a JSON object. An array, plain
        // text or empty extra gives "" for both. For example, extra {"title":"T"} gives title "T"
        // and bottom label "", since desc is missing.
        mExtra = extra;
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

    public String getBottomLabel() {
        return mBottomLabel;
    }

    /**
     * 返回包含搜索关键字的集合。
     *
     * @return 包含搜索关键字的集合。
     */
    @Override
    public List<String> getSearchableWord() {
        // The single searchable word is the whole raw content string, JSON text included.
        List<String> words = new ArrayList<>();
        words.add(getContent());
        return words;
    }

    /**
     * Replaces each [/uHEX] token with the character of that hexadecimal code point and leaves all
     * other text untouched. For example, "a[/u41]b" becomes "aAb".
     */
    private String getEmotion(String content) {
        Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
        Matcher matcher = pattern.matcher(content);
        StringBuffer stringBuffer = new StringBuffer();

        while (matcher.find()) {
            matcher.appendReplacement(stringBuffer, String.valueOf(Character.toChars(Integer
                    .parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(stringBuffer);

        return stringBuffer.toString();
    }

    /**
     * 构造函数。
     *
     * @param content 文本消息内容。
     */
    public VideoAdviseMessage(String content) {
        setContent(content);
    }

    /**
     * 构建 VideoAdviseMessage。
     *
     * @param content 文本消息内容。
     * @return 文本消息。
     */
    public static VideoAdviseMessage obtain(String content) {
        // Gives the same result as the String constructor: the content is stored and its advice
        // fields are parsed.
        VideoAdviseMessage model = new VideoAdviseMessage();
        model.setContent(content);
        return model;
    }

    public String getCase_val() {
        return case_val;
    }

    /**
     * These setters change only the derived field. mContent is not rewritten, so encode and
     * writeToParcel still carry the old content, and a later setContent overwrites the value set
     * here.
     */
    public void setCase_val(String case_val) {
        this.case_val = case_val;
    }

    public String getCase_key() {
        return case_key;
    }

    public void setCase_key(String case_key) {
        this.case_key = case_key;
    }

    public String getSuggest_val() {
        return suggest_val;
    }

    public void setSuggest_val(String suggest_val) {
        this.suggest_val = suggest_val;
    }

    public String getSuggest_key() {
        return suggest_key;
    }

    public void setSuggest_key(String suggest_key) {
        this.suggest_key = suggest_key;
    }
    public String getTitle() {
        return mTitle;
    }
}
