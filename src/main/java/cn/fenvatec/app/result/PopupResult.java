/*
 * Carries a list of popup entries and lets each entry pass between Android components as a
 * Parcelable. getPopups hands out the list. Each Popup turns its "1" flags into booleans, parses
 * its version code, joins its description lines with HTML breaks and resolves its name to a
 * PopupDialog class through PopupDialogUtils.PopupType. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import cn.fenvatec.app.main.PopupDialogUtils;
import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.List;

import unnamed.PopupDialog;

public class PopupResult extends YLResult {

	private List<Popup> data;

	public List<Popup> getPopups() {
		// A null list gives a new empty list on each call, so items added to that list are not
		// kept; otherwise the stored list itself is returned.
		return data == null ? new ArrayList<Popup>() : data;
	}

	public static class Popup implements Parcelable {

		private String name;// Dialog的类型

		private String sort;

		private String is_pop;

		private String url;

		private String msg;

		private String act_id;

		private String hand_switch;

		private String affected_time;

		private String version_code;

		/*
		 * 用户看到的版本号
		 */
		private String version_name;

		/*
		 * 升级包的下载地址
		 */
		private String androidurl;

		private int update;

		/*
		 * 版本升级内容
		 */
		private ArrayList<String> description;

		private String title;

		private String content;

		public String getActId() {
			return act_id;
		}

		public CharSequence getApkDescription() {
			if (null == description || description.size() <= 0) {
				return "";
			}

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < description.size(); i++) {
				if (i != 0) {
					sb.append("<br />");
				}
				// Each entry is trimmed and loses every CR and LF, so only the <br /> tags break
				// lines: ["Fix crash\n", " New UI"] becomes "Fix crash<br />New UI", shown as two
				// lines.
				String s = description.get(i).trim().replaceAll("\r", "")
						.replaceAll("\n", "");
				sb.append(s);
			}

			return Html.fromHtml(sb.toString());
		}

		public int getApkUpdate() {
			return update;
		}

		public String getApkUrl() {
			return androidurl;
		}

		public int getApkVersionCode() {
			try {
				// Null, non-numeric or out-of-int-range text such as "1.2" falls through to 0
				// below; "12" gives 12.
				return Integer.valueOf(version_code);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public String getApkVersionName() {
			return version_name;
		}

		public String getContent() {
			return content;
		}

		public Class<? extends PopupDialog> getDialog() {
			Class<? extends PopupDialog> clazz = null;
			// Any exception from the lookup, not only an unmatched name, leaves clazz null, so
			// callers must handle a null class.
			try {
				PopupDialogUtils.PopupType popupType = PopupDialogUtils.PopupType.fromName(getName());
				clazz = popupType.getDialog();
			} catch (Exception e) {
				// unknown popup type: no dialog
			}
			return clazz;
		}

		public String getMsg() {
			return msg;
		}

		public String getName() {
			return name;
		}

		public String getSort() {
			return sort;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Each flag matches "1" exactly: "0", " 1", "true" and null all give false.
		 */
		public boolean isAffectedTime() {
			return "1".equals(affected_time);
		}

		public boolean isHandSwitch() {
			return "1".equals(hand_switch);
		}

		public boolean isPop() {
			return "1".equals(is_pop);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Must mirror the Parcel constructor's read order; moving one line shifts every later
			// field when it is read back.
			dest.writeString(name);
			dest.writeString(sort);
			dest.writeString(is_pop);
			dest.writeString(url);
			dest.writeString(msg);
			dest.writeString(act_id);
			dest.writeString(hand_switch);
			dest.writeString(affected_time);
			dest.writeString(version_code);
			dest.writeString(version_name);
			dest.writeInt(update);
			dest.writeString(androidurl);
			dest.writeStringList(description);
			dest.writeString(title);
			dest.writeString(content);

		}

		/**
		 * Android finds this static field by the name CREATOR to rebuild Popup objects from a
		 * Parcel.
		 */
		public static final Parcelable.Creator<Popup> CREATOR = new Parcelable.Creator<Popup>() {
			@Override
			public Popup createFromParcel(Parcel source) {
				return new Popup(source);
			}

			@Override
			public Popup[] newArray(int size) {
				return new Popup[size];
			}
		};

		public Popup(Parcel in) {
			name = in.readString();
			sort = in.readString();
			is_pop = in.readString();
			url = in.readString();
			msg = in.readString();
			act_id = in.readString();
			hand_switch = in.readString();
			affected_time = in.readString();
			version_code = in.readString();
			version_name = in.readString();
			update = in.readInt();
			androidurl = in.readString();
			// A fresh list is filled by readStringList, so a rebuilt Popup never has a null
			// description.
			description = new ArrayList<>();
			in.readStringList(description);
			title = in.readString();
			content = in.readString();
		}

		public Popup() {
		}

	}

}
