/*
 * Wraps a list response made of summary counters with their display labels (yesterday, month,
 * online, waiting, not passed, passed) and a list of Voice items. When data is absent, the
 * counters read 0 and the labels "", but getVoiceList returns null, so callers must check it.
 * Voice implements Parcelable so that one item can be put into a Bundle. UCCategoryListAdapter
 * does exactly that when it starts UCVoiceDetailFragment. Voice fields use the JSON key names
 * shown above, for example ct for the creation time string.
 */
package cn.fenvatec.app.result;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * <p>
 * Returned Json format
 * <pre>
 * {
 *      "data": {
 *          "online_num": 1,
 *          "nopass_num": 1,
 *          "online_name": "string",
 *          "month_name": "string",
 *          "month_num": 1,
 *          "yesterday_name": "string",
 *          "yesterday_num": 1,
 *          "wait_num": 1,
 *          "pass_num": 1,
 *          "list": [
 *              {
 *                  "views": 1427,
 *                  "voice_status": 1,
 *                  "base_views": 1423,
 *                  "audit_status": 5,
 *                  "title": "【感冒】艾迪霉素颗粒怎么服用？",
 *                  "voice_len": "",
 *                  "doctor_id": 10019,
 *                  "voice_reason": "",
 *                  "ct": "2017-08-23 17:53:51",
 *                  "qid": 16,
 *                  "audit_notice": "",
 *                  "offline_notice": "",
 *                  "id": 10053
 *              },
 *              ...
 *          ]
 *      }
 *      ...
 * }
 * </pre>
 */
public class VoiceKnowledgeListResult extends YLResult {

    /**
     * Null until filled. Every getter below checks it before reading.
     */
    private Data data;

    public int getYesterdayNum() {
        return data == null ? 0 : data.yesterday_num;
    }

    public String getYesterdayName() {
        return data == null ? "" : data.yesterday_name;
    }

    public int getMonthNum() {
        return data == null ? 0 : data.month_num;
    }

    public String getMonthName() {
        return data == null ? "" : data.month_name;
    }

    public int getOnlineNum() {
        return data == null ? 0 : data.online_num;
    }

    public String getOnlineName() {
        return data == null ? "" : data.online_name;
    }

    public int getWaitNum() {
        return data == null ? 0 : data.wait_num;
    }

    public int getNopassNum() {
        return data == null ? 0 : data.nopass_num;
    }

    public int getPassNum() {
        return data == null ? 0 : data.pass_num;
    }

    /**
     * The list held by Data is returned directly, not copied, so changes to it also change this
     * result.
     */
    public List<Voice> getVoiceList() {
        return data == null ? null : data.list;
    }

    /**
     * The fields are public, but the class is package-private with a private constructor, so
     * outside code sees them only through the getters above.
     */
    static class Data {

        public int yesterday_num;
        public String yesterday_name;
        public int month_num;
        public String month_name;
        public int online_num;
        public String online_name;
        public int wait_num;
        public int nopass_num;
        public int pass_num;
        public List<Voice> list;

        private Data() {}

    }

    public static class Voice implements Parcelable {

        private int id;
        private int qid;
        private String title;
        private String ct;
        private int audit_status;
        private String audit_notice;
        private int voice_status;
        private String voice_reason;
        private int doctor_id;
        private String voice_len;
        private int base_views;
        private int views;
        private String offline_notice;

        /**
         * Parcelable requires a public static final field named exactly CREATOR, which rebuilds a
         * Voice from a Parcel. newArray supplies typed arrays of the given size.
         */
        public static final Creator<Voice> CREATOR = new Creator<Voice>() {
            @Override
            public Voice createFromParcel(Parcel in) {
                return new Voice(in);
            }

            @Override
            public Voice[] newArray(int size) {
                return new Voice[size];
            }
        };

        /**
         * Reads the fields in exactly the order writeToParcel writes them (int, int, string,
         * string, int, string, int, string, int, string, int, int, string). Adding or reordering a
         * field on one side without the other shifts every later value. For example, a string
         * would then be read where views is expected.
         */
        protected Voice(Parcel in) {
            id = in.readInt();
            qid = in.readInt();
            title = in.readString();
            ct = in.readString();
            audit_status = in.readInt();
            audit_notice = in.readString();
            voice_status = in.readInt();
            voice_reason = in.readString();
            doctor_id = in.readInt();
            voice_len = in.readString();
            base_views = in.readInt();
            views = in.readInt();
            offline_notice = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(qid);
            dest.writeString(title);
            dest.writeString(ct);
            dest.writeInt(audit_status);
            dest.writeString(audit_notice);
            dest.writeInt(voice_status);
            dest.writeString(voice_reason);
            dest.writeInt(doctor_id);
            dest.writeString(voice_len);
            dest.writeInt(base_views);
            dest.writeInt(views);
            dest.writeString(offline_notice);
        }

        @Override
        public int describeContents() {
            // 0 because a Voice holds only ints and strings, with no file descriptors.
            return 0;
        }

        public int getId() {
            return id;
        }

        public int getQid() {
            return qid;
        }

        public String getTitle() {
            return title;
        }

        public String getCt() {
            return ct;
        }

        public int getAuditStatus() {
            return audit_status;
        }

        public String getAuditNotice() {
            return audit_notice;
        }

        public int getVoiceStatus() {
            return voice_status;
        }

        public String getVoiceReason() {
            return voice_reason;
        }

        public int getDoctorId() {
            return doctor_id;
        }

        public String getVoiceLen() {
            return voice_len;
        }

        public int getBaseViews() {
            return base_views;
        }

        public int getViews() {
            return views;
        }

        public String getOfflineNotice() {
            return offline_notice;
        }

    }

}
