/*
 * Carries a laboratory report chat message whose body is a JSON string. The body holds key and
 * value pairs for patient, organ, doctor, department, examination type and report date, plus a
 * title, a doctor-side title, an image URL and an order number. Setting the body parses those
 * sixteen strings. The setters can change them afterwards, but they never write back into the
 * body. Serialisation uses only the raw body, extra, user and mention data: encode and the
 * byte-array constructor map these to and from a UTF-8 JSON envelope, and writeToParcel and the
 * Parcel constructor move them in a fixed order.
 */
package com.dalritec.core.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;

/**
 * The tag value names this type on the wire, and the flags mark it as stored and counted.
 */
@MessageTag(value = "YL:MZLaboratoryReportMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class MedicalReportMessage extends MessageContent {
	private String mContent;
	private String mExtra;

	/**
	 * Filled by decodeContent, each from the JSON key of the same name.
	 */
	private String title;
	private String title_for_doctor;
	private String patient_key;
	private String patient_val;
	private String organ_key;
	private String organ_val;
	private String doctor_key;
	private String doctor_val;
	private String dept_key;
	private String dept_val;
	private String examination_type_key;
	private String examination_type_val;
	private String report_date_key;
	private String report_date_val;
	private String examination_img_url;
	private String order_no;
	/**
	 * Neither this nor id is read from the body or written by encode or writeToParcel. Both exist
	 * only on the local object and change only through their setters.
	 */
	private Object bottom_btn;
	private Integer id;

	public MedicalReportMessage(String content) {
		setContent(content);
	}

	public static MedicalReportMessage obtain(String content) {
		MedicalReportMessage m = new MedicalReportMessage();
		m.setContent(content);
		return m;
	}

	/**
	 * Reads each key with optString, so a missing key gives an empty string. An empty or null body
	 * returns at once and keeps the previous values, which are null on a fresh object. A body that
	 * isn't a JSON object is ignored without a trace.
	 */
	private void decodeContent() {
		if (TextUtils.isEmpty(mContent)) {
			return;
		}

		try {
			JSONObject object = new JSONObject(mContent);
			title = object.optString("title");
			title_for_doctor =  object.optString("title_for_doctor");
			patient_key =  object.optString("patient_key");
			patient_val =  object.optString("patient_val");
			organ_key =  object.optString("organ_key");
			organ_val =  object.optString("organ_val");
			doctor_key =  object.optString("doctor_key");
			doctor_val =  object.optString("doctor_val");
			dept_key =  object.optString("dept_key");
			dept_val =  object.optString("dept_val");
			examination_type_key =  object.optString("examination_type_key");
			examination_type_val =  object.optString("examination_type_val");
			report_date_key =  object.optString("report_date_key");
			report_date_val =  object.optString("report_date_val");
			examination_img_url =  object.optString("examination_img_url");
			order_no =  object.optString("order_no");
		} catch (Exception e) {
			// Ignored
		}
	}

	public String getContent() {
		return mContent;
	}

	/**
	 * Keeps the raw text and reparses it, overwriting any values put in through the setters below.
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
		return title;
	}

	/**
	 * Changes only the local field. encode and the parcel still send the body, so a receiver sees
	 * the title parsed from mContent.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleForDoctor() {
		return title_for_doctor;
	}

	public void setTitleForDoctor(String title_for_doctor) {
		this.title_for_doctor = title_for_doctor;
	}

	public String getPatientKey() {
		return patient_key;
	}

	public void setPatientKey(String patient_key) {
		this.patient_key = patient_key;
	}

	public String getPatientVal() {
		return patient_val;
	}

	public void setPatientVal(String patient_val) {
		this.patient_val = patient_val;
	}

	public String getOrganKey() {
		return organ_key;
	}

	public void setOrganKey(String organ_key) {
		this.organ_key = organ_key;
	}

	public String getOrganVal() {
		return organ_val;
	}

	public void setOrganVal(String organ_val) {
		this.organ_val = organ_val;
	}

	public String getDoctorKey() {
		return doctor_key;
	}

	public void setDoctorKey(String doctor_key) {
		this.doctor_key = doctor_key;
	}

	public String getDoctorVal() {
		return doctor_val;
	}

	public void setDoctorVal(String doctor_val) {
		this.doctor_val = doctor_val;
	}

	public String getDeptKey() {
		return dept_key;
	}

	public void setDeptKey(String dept_key) {
		this.dept_key = dept_key;
	}

	public String getDeptVal() {
		return dept_val;
	}

	public void setDeptVal(String dept_val) {
		this.dept_val = dept_val;
	}

	public String getExaminationTypeKey() {
		return examination_type_key;
	}

	public void setExaminationTypeKey(String examination_type_key) {
		this.examination_type_key = examination_type_key;
	}

	public String getExaminationTypeVal() {
		return examination_type_val;
	}

	public void setExaminationTypeVal(String examination_type_val) {
		this.examination_type_val = examination_type_val;
	}

	public String getReportDateKey() {
		return report_date_key;
	}

	public void setReportDateKey(String report_date_key) {
		this.report_date_key = report_date_key;
	}

	public String getReportDateVal() {
		return report_date_val;
	}

	public void setReportDateVal(String report_date_val) {
		this.report_date_val = report_date_val;
	}

	public String getExaminationImgUrl() {
		return examination_img_url;
	}

	public void setExaminationImgUrl(String examination_img_url) {
		this.examination_img_url = examination_img_url;
	}

	public String getOrderNo() {
		return order_no;
	}

	public void setOrderNo(String order_no) {
		this.order_no = order_no;
	}

	/**
	 * Typed as Object, so callers must know what they stored.
	 */
	public Object getBottomBtn() {
		return bottom_btn;
	}

	public void setBottomBtn(Object bottom_btn) {
		this.bottom_btn = bottom_btn;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public static final Parcelable.Creator<MedicalReportMessage> CREATOR = new Parcelable.Creator<MedicalReportMessage>() {

		@Override
		public MedicalReportMessage createFromParcel(Parcel source) {
			return new MedicalReportMessage(source);
		}

		@Override
		public MedicalReportMessage[] newArray(int size) {
			return new MedicalReportMessage[size];
		}
	};

	/**
	 * Logs the parcel's description, then reads extra, content, user and mentions in the order
	 * writeToParcel writes them. The two orders must change together.
	 */
	public MedicalReportMessage(Parcel in) {
		Log.d("IM", in.toString());
		setExtra(ParcelUtils.readFromParcel(in));
		setContent(ParcelUtils.readFromParcel(in));
		setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
		setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
	}

	/**
	 * Decodes the envelope that encode builds, and every key is optional. setContent runs the
	 * field parsing as soon as the body is found. An object or array under extra is stored as its
	 * JSON text, and anything else as its string form. A JSON error is logged under the tag
	 * TextMessage and stops reading the keys after it.
	 */
	public MedicalReportMessage(byte[] data) {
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
	 * Writes the body after getEmotion, then extra. Extra goes in as a JSON object if it parses as
	 * one, else as an array, else as plain text, so structured extra reaches the receiver as JSON.
	 * User and mentions are added only when present, and the result is the UTF-8 bytes of the
	 * envelope.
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
	 * Swaps each [/uHEX] token for the character with that hex code point. For example, "ok[/u4F]"
	 * turns into "okO", since 0x4F is 79, the code of O.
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

	/**
	 * No file descriptors are written, so the flags are zero.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor, which reads the values back one by one in
		// sequence.
		ParcelUtils.writeToParcel(dest, getExtra());
		ParcelUtils.writeToParcel(dest, getContent());
		ParcelUtils.writeToParcel(dest, getUserInfo());
		ParcelUtils.writeToParcel(dest, getMentionedInfo());
	}

	public MedicalReportMessage() {
	}
}
