/*
 * Carries a video-call consultation message with patient details through the Rong IM pipeline, as
 * JSON bytes on the wire and as a Parcel across processes. Its content string is itself JSON.
 * setContent parses it into the patient and illness key/value pairs, a tip and a list of image
 * URLs, and setExtra derives a title and a bottom label from the extra JSON. encode mirrors the
 * byte[] constructor, and writeToParcel and the Parcel constructor share one field order: extra,
 * content, user info, mentioned info.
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

@MessageTag(value = "YL:VideoCallConsultInfoMsg",flag = 3)
public class VideoPatientInfoMessage extends MessageContent {
//    title: extra(json格式)
//    desc : extra(json格式)
//    content : 	互动消息正文
//    extra : 扩展字段

    private String mTitle;
    private String mContent;
    private String mExtra;
    private String mBottomLabel;

    /**
     * Filled by decodeContent from the content JSON, or by the setters below. A key missing from
     * that JSON gives an empty string.
     */
    private String ill_desc_key;
    private String ill_desc_val;
    private String patient_key;
    private String patient_val;
    private String tip;
    /**
     * Starts as an empty list rather than null, so getImg_list returns a list even when the
     * content had no images, unless setImg_list was given null.
     */
    private List<String> img_list=new ArrayList<>();


    public VideoPatientInfoMessage() {
    }

    /***
     * 构造方法
     * @param in 接收的消息 Parcel 形式
     */
    public VideoPatientInfoMessage(Parcel in) {
        // Must read in the order that writeToParcel writes. Going through setExtra and setContent
        // rebuilds the title, the label, the text fields and the image list from the parceled
        // strings.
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
    public static final Creator<VideoPatientInfoMessage> CREATOR = new Creator<VideoPatientInfoMessage>() {

        @Override
        public VideoPatientInfoMessage createFromParcel(Parcel source) {
            return new VideoPatientInfoMessage(source);
        }

        @Override
        public VideoPatientInfoMessage[] newArray(int size) {
            return new VideoPatientInfoMessage[size];
        }
    };

    /**
     * 传入JSON 对象的构造方法
     */
    public VideoPatientInfoMessage(byte[] data) {

        // Decodes the UTF-8 JSON written by encode. Content goes through setContent to fill the
        // patient fields. Extra is kept as JSON text whether it arrives as an object, an array or
        // a string. A JSONException, such as a user value that is not an object, is logged and
        // ends parsing, leaving later keys unset.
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
        // Builds the wire JSON: content with its [/uHEX] tokens expanded, extra embedded as an
        // object or array when its text parses as one and as a plain string otherwise, and user
        // and mentioned info when present. The derived fields are not written; a receiver recovers
        // them by parsing the content again.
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
        // Null or empty content leaves every derived field and the image list unchanged.
        if(TextUtils.isEmpty(mContent)){
            return;
        }

        try {
            // The five text fields are assigned before the image list is parsed, so content
            // without a valid img_list still fills them. Only content that is not a JSON object
            // changes nothing.
            JSONObject json=new JSONObject(mContent);
            ill_desc_key=json.optString("ill_desc_key");
            ill_desc_val=json.optString("ill_desc_val");
            patient_key=json.optString("patient_key");
            patient_val=json.optString("patient_val");
            tip=json.optString("tip");

            // optString returns an array's JSON text, which is parsed back here, so img_list may
            // be an array or a string holding array text. When the key is absent, the empty string
            // fails to parse and no images are added.
            JSONArray jsonArrayurl = new JSONArray(json.optString("img_list"));

            for (int i = 0; i < jsonArrayurl.length(); i++) {
                // Each element, string or not, is appended as its toString text to the list
                // already held. For example, img_list ["a.jpg","b.jpg"] on a new message yields a
                // two-item list in that order.
                img_list.add(jsonArrayurl.get(i).toString());

            }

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
        // Title and bottom label come only from an extra that parses as a JSON object, read from
        // its title and desc keys. An array, plain text or empty extra gives "" for both.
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
        // The single searchable word is the whole content string, JSON text included.
        List<String> words = new ArrayList<>();
        words.add(getContent());
        return words;
    }

    /**
     * Replaces each [/uHEX] token with the character for that hexadecimal code point. For example,
     * "x[/u41]" becomes "xA".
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
    public VideoPatientInfoMessage(String content) {
        setContent(content);
    }

    /**
     * 构建 VideoPatientInfoMessage。
     *
     * @param content 文本消息内容。
     * @return 文本消息。
     */
    public static VideoPatientInfoMessage obtain(String content) {
        // Equivalent to the String constructor: stores the content and parses its fields.
        VideoPatientInfoMessage model = new VideoPatientInfoMessage();
        model.setContent(content);
        return model;
    }

    public String getIll_desc_key() {
        return ill_desc_key;
    }

    /**
     * These setters change only the derived value. mContent stays as it was, so encode and
     * writeToParcel still carry the original content, and a later setContent overwrites what was
     * set here.
     */
    public void setIll_desc_key(String ill_desc_key) {
        this.ill_desc_key = ill_desc_key;
    }

    public String getIll_desc_val() {
        return ill_desc_val;
    }

    public void setIll_desc_val(String ill_desc_val) {
        this.ill_desc_val = ill_desc_val;
    }

    public String getPatient_key() {
        return patient_key;
    }

    public void setPatient_key(String patient_key) {
        this.patient_key = patient_key;
    }

    public String getPatient_val() {
        return patient_val;
    }

    public void setPatient_val(String patient_val) {
        this.patient_val = patient_val;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public List<String> getImg_list() {
        return img_list;
    }

    public void setImg_list(List<String> img_list) {
        this.img_list = img_list;
    }

    public String getTitle() {
        return mTitle;
    }
}
