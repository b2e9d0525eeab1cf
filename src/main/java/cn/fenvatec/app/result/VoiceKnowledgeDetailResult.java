/*
 * Wraps a detail response whose "data" object carries a message, a reset flag, a reset day count
 * and a notice, plus nested doctor and detail objects. Each top-level getter guards against a
 * missing data object: strings fall back to "", the day count to 0, canReset to false, and the
 * nested objects to null. Callers must therefore null-check getDetail and getDoctor. Doctor and
 * Detail are read-only holders whose field names match the JSON keys shown above, and they offer
 * getters but no setters.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * Returned Json format
 * <pre>
 * {
 *      "data":{
 *          "msg": "s",
 *          "can_reset": 1,
 *          "voice_notice": "s",
 *          "doctor": {
 *              "name": "s",
 *              "head_image": "string",
 *              "medical_title_id": 1,
 *              "medical_title": "s",
 *              "hospital_id": 0,
 *              "hospital_name": "s",
 *              "dept2_id": 0,
 *              "dept2_name": "s"
 *          },
 *          "detail": {
 *              "id": 0,
 *              "qid": 0,
 *              "doctor_id": 0,
 *              "title": "s",
 *              "content": "s",
 *              "ctime": "s",
 *              "voice_time": "s",
 *              "audit_status": 1,
 *              "voice_reason": "s",
 *              "source_voice_url": "string",
 *              "source_voice_len": "string",
 *              "views": 0,
 *              "praises": 0
 *          }
 *      }
 * }
 * </pre>
 */
public class VoiceKnowledgeDetailResult extends YLResult {

    /**
     * Package-private holder for the raw "data" fields. Outside code reaches them only through the
     * getters below.
     */
    static class Data {

        private String msg;
        private int can_reset; // 0 - false, 1 - true
        private int can_reset_day;
        private String voice_notice;
        private Detail detail;
        private Doctor doctor;

        /**
         * The private constructor stops other classes from creating a Data with new.
         */
        private Data() {}

    }

    private Data data;

    public String getVoiceNotice() {
        return this.data == null ? "" : data.voice_notice;
    }

    /**
     * Overrides the base message with data.msg. The "" fallback applies only when data is null, so
     * a present data object without msg still yields null.
     */
    @Override
    public String getMsg() {
        return this.data == null ? "" : data.msg;
    }

    /**
     * Only an exact 1 counts. Any other value, including the int default of 0 when the field was
     * never set, gives false.
     */
    public boolean canReset() {
        return this.data != null && this.data.can_reset == 1;
    }

    /**
     * A result of 0 means either that data is missing or that the count really is 0, and the two
     * cannot be told apart here.
     */
    public int getCanResetDay() {
        return data == null ? 0 : data.can_reset_day;
    }

    public Detail getDetail() {
        return this.data == null ? null : data.detail;
    }

    public Doctor getDoctor() {
        return this.data == null ? null : data.doctor;
    }

    /**
     * The id fields are ints and read as 0 when unset, while the string fields can be null.
     */
    public static class Doctor {

        private String name;
        private String head_image;
        private int medical_title_id;
        private String medical_title;
        private int hospital_id;
        private String hospital_name;
        private int dept2_id;
        private String dept2_name;

        public String getName() {
            return name;
        }

        public String getHeadImage() {
            return head_image;
        }

        public int getMedicalTitleId() {
            return medical_title_id;
        }

        public String getMedicalTitle() {
            return medical_title;
        }

        public int getHospitalId() {
            return hospital_id;
        }

        public String getHospitalName() {
            return hospital_name;
        }

        public int getDept2Id() {
            return dept2_id;
        }

        public String getDept2Name() {
            return dept2_name;
        }

    }

    /**
     * ctime, voice_time and source_voice_len stay as raw strings. Any date or length parsing is
     * left to the caller.
     */
    public static class Detail {

        private int id;
        private String title;
        private int qid;
        private int doctor_id;
        private String content;
        private String ctime;
        private String voice_time;
        private int audit_status;
        private String voice_reason;
        private String source_voice_url;
        private String source_voice_len;
        private int views;
        private int praises;

        public int getId() {
            return id;
        }

        public int getQid() {
            return qid;
        }

        public int getDoctorId() {
            return doctor_id;
        }

        public String getCtime() {
            return ctime;
        }

        public String getVoiceTime() {
            return voice_time;
        }

        public int getAuditStatus() {
            return audit_status;
        }

        public String getVoiceReason() {
            return voice_reason;
        }

        public String getSourceVoiceUrl() {
            return source_voice_url;
        }

        public String getSourceVoiceLen() {
            return source_voice_len;
        }

        public int getViews() {
            return views;
        }

        public int getPraises() {
            return praises;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

    }

}
