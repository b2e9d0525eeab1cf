/*
 * Carries a medication-recommendation chat message whose body is a JSON string. Setting the body
 * parses it into a title, diagnosis and medicine lists, and a detail label and value, which the
 * item provider reads. The body travels two ways. encode and the byte-array constructor turn it
 * into and out of a UTF-8 JSON envelope with extra, user and mention data. writeToParcel and the
 * Parcel constructor move the same four values in a fixed order. Every path that sets the body
 * goes through setContent, so the parsed fields follow the latest non-empty body.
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

/**
 * The tag value names this type on the wire, and the flags mark it as stored and counted.
 */
@MessageTag(value = "YL:MedRecoMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MedRecoMessage extends MessageContent {
	private String mContent;
	private String mExtra;

	/**
	 * Parsed from mContent by decodeContent. These have no setters, so they change only when the
	 * body is reset.
	 */
	private String mTitle;
	private String mDiagLabel;
	private List<String> mDiagnosis;
	private String mMediLabel;
	private List<String> mMedicines;
	private String mDetailLabel;
	private String mDetail;

	public MedRecoMessage(String content) {
		setContent(content);
	}

	public static MedRecoMessage obtain(String content) {
		MedRecoMessage model = new MedRecoMessage();
		model.setContent(content);
		return model;
	}

	/**
	 * Reads each key with optString or optJSONArray, so a missing key gives an empty string or an
	 * empty list rather than an error. A body that isn't valid JSON is dropped without a trace. If
	 * an array element throws partway, fields set before it keep their new values and the rest
	 * keep their old ones. An empty or null body returns at once and leaves every parsed field as
	 * it was, which is null on a fresh object. Example: {"title":"T","diagnosis":["a","b"]} gives
	 * title "T", diagnosis [a, b], empty medicines and empty labels.
	 */
	private void decodeContent() {
		if (TextUtils.isEmpty(mContent)) {
			return;
		}

		try {
			JSONObject object = new JSONObject(mContent);
			mTitle = object.optString("title", "");
			mDiagLabel = object.optString("diag_label", "");
			JSONArray diagnosis = object.optJSONArray("diagnosis");
			// Recreated on each decode, so old entries never carry over.
			mDiagnosis = new ArrayList<String>();
			if (diagnosis != null) {
				for (int i = 0; i < diagnosis.length(); i++) {
					mDiagnosis.add(diagnosis.getString(i));
				}
			}
			mMediLabel = object.optString("medi_label", "");
			JSONArray medicines = object.optJSONArray("medicines");
			mMedicines = new ArrayList<String>();
			if (medicines != null) {
				for (int i = 0; i < medicines.length(); i++) {
					mMedicines.add(medicines.getString(i));
				}
			}
			mDetailLabel = object.optString("detail_label", "");
			mDetail = object.optString("detail", "");
		} catch (Exception e) {
			// ignored
		}
	}

	public String getContent() {
		return mContent;
	}

	/**
	 * Keeps the raw text and reparses it at once. The raw text, not the parsed fields, is what
	 * encode and the parcel send.
	 */
	public void setContent(String content) {
		mContent = content;
		decodeContent();
	}

	public String getExtra() {
		return mExtra;
	}

	public void setExtra(String extra) {
		mExtra = extra;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDiagLabel() {
		return mDiagLabel;
	}

	public List<String> getDiagnosis() {
		return mDiagnosis;
	}

	public String getMediLabel() {
		return mMediLabel;
	}

	public List<String> getMedicines() {
		return mMedicines;
	}

	public String getDetailLabel() {
		return mDetailLabel;
	}

	public String getDetail() {
		return mDetail;
	}

	public static final Parcelable.Creator<MedRecoMessage> CREATOR = new Parcelable.Creator<MedRecoMessage>() {

		@Override
		public MedRecoMessage createFromParcel(Parcel source) {
			return new MedRecoMessage(source);
		}

		@Override
		public MedRecoMessage[] newArray(int size) {
			return new MedRecoMessage[size];
		}
	};

	/**
	 * Reads in the same order writeToParcel writes: extra, content, user, mentions. Changing one
	 * order without the other mixes up the fields.
	 */
	public MedRecoMessage(Parcel in) {
		setExtra(ParcelUtils.readFromParcel(in));
		setContent(ParcelUtils.readFromParcel(in));
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
		setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
	}

	/**
	 * Decodes the envelope built by encode, and every key is optional. A JSON object or array
	 * under extra is turned back into its JSON text, and anything else into its string form, so
	 * getExtra always sees a string. A JSON error is logged and leaves the remaining keys unread.
	 */
	public MedRecoMessage(byte[] data) {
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
				JSONObject jo = jsonObj.optJSONObject("extra");
				if (jo == null) {
					JSONArray ja = jsonObj.optJSONArray("extra");
					if (ja == null) {
						setExtra(jsonObj.optString("extra"));
					} else {
						setExtra(ja.toString());
					}
				} else {
					setExtra(jo.toString());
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

	/**
	 * Builds the envelope: content after getEmotion, then extra. Extra is tried as an object, then
	 * an array, then plain text, so a receiver gets structured JSON where possible. User and
	 * mentions are added only when present.
	 */
	@Override
	public byte[] encode() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("content", getEmotion(getContent()));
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
			if (this.getJSONUserInfo() != null)
				jsonObj.putOpt("user", this.getJSONUserInfo());
			if (this.getJsonMentionInfo() != null)
				jsonObj.putOpt("mentionedInfo", this.getJsonMentionInfo());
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
	 * Replaces each [/uHEX] token with the character of that hex code point and leaves other text
	 * untouched. For example, "hi[/u41]" becomes "hiA", since 0x41 is 65, the code of A.
	 */
	private String getEmotion(String str) {
		Pattern pattern = Pattern.compile("\\[/u([0-9A-Fa-f]+)\\]");
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, String.valueOf(Character.toChars(Integer.parseInt(matcher.group(1), 16))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, getExtra());
		ParcelUtils.writeToParcel(dest, getContent());
		ParcelUtils.writeToParcel(dest, getUserInfo());
		ParcelUtils.writeToParcel(dest, getMentionedInfo());
	}

	/**
	 * Only the raw JSON body is offered for search.
	 */
	@Override
	public List<String> getSearchableWord() {
		List<String> words = new ArrayList<String>();
		words.add(getContent());
		return words;
	}

	public MedRecoMessage() {
	}
}
