package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Says that a message was recalled: by whom (operatorId, or an administrator), with the text to
 * show (recallContent) and what the recalled message said (content).
 */
@MessageTag(value = "YL:RecallMsg", flag = MessageTag.ISPERSISTED)
public class RecallMessage extends ContentExtraMessage {
    private String mRecallContent;
    private String mOperatorId;
    private boolean mAdmin;

    public RecallMessage() {
    }

    public RecallMessage(String content) {
        super(content);
    }

    public static RecallMessage obtain(String content) {
        return new RecallMessage(content);
    }

    public RecallMessage(byte[] data) {
        super(data);
    }

    public RecallMessage(Parcel in) {
        super(in);
    }

    @Override
    protected void decodeFields(JSONObject json) {
        setRecallContent(json.optString("recallContent", ""));
        setOperatorId(json.optString("operatorId", ""));
        setAdmin(json.optBoolean("isAdmin", false));
    }

    @Override
    protected void encodeFields(JSONObject json) throws JSONException {
        json.put("recallContent", getRecallContent() == null ? "" : getRecallContent());
        json.put("operatorId", getOperatorId() == null ? "" : getOperatorId());
        json.put("isAdmin", isAdmin());
    }

    @Override
    protected void writeFields(Parcel dest) {
        ParcelUtils.writeToParcel(dest, getRecallContent());
        ParcelUtils.writeToParcel(dest, getOperatorId());
        ParcelUtils.writeToParcel(dest, isAdmin() ? "1" : "0");
    }

    @Override
    protected void readFields(Parcel in) {
        setRecallContent(ParcelUtils.readFromParcel(in));
        setOperatorId(ParcelUtils.readFromParcel(in));
        setAdmin("1".equals(ParcelUtils.readFromParcel(in)));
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
