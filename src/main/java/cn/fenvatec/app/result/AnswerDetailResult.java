package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * One of the doctor's answers in full: the answer, the doctor, the pictures of the review's
 * message, and what may be done next (answer again, appeal).
 */
public class AnswerDetailResult extends YLResult {
    /**
     * May be null. Detail, doctor and pictures then give null, the notices an empty string, and
     * the numbers 0.
     */
    private Data data;

    public Detail getDetail() {
        return data == null ? null : data.detail;
    }

    public Doctor getDoctor() {
        return data == null ? null : data.doctor;
    }

    public List<MsgImgBean> getMsg_img() {
        return data == null ? null : data.msg_img;
    }

    public String getVoiceNotice() {
        // Never null: missing data or missing text gives an empty string.
        return data == null ? "" : str(data.voice_notice);
    }

    public String getAppealNotice() {
        return data == null ? "" : str(data.appeal_notice);
    }

    /** 0: no appeal, 1: an appeal may be made, 2: an appeal was made (its details can be seen). */
    public int getAppealType() {
        // Without data this is 0, so no appeal is offered.
        return data == null ? 0 : data.appeal_type;
    }

    public boolean canReset() {
        // Only the value 1 allows answering again. 0 or any other value does not, and neither does
        // missing data.
        return data != null && data.can_reset == 1;
    }

    public int getCanResetDay() {
        // Without data this is 0.
        return data == null ? 0 : data.can_reset_day;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    public static class Data {
        private Detail detail;
        private Doctor doctor;
        private List<MsgImgBean> msg_img;
        private String voice_notice;
        private String appeal_notice;
        private int appeal_type;
        private int can_reset;
        private int can_reset_day;
    }

    public static class Detail {
        private String id;
        private String title;
        private String content;
        private String c_time;
        /**
         * Here the voice status is a string, unlike the int in AnswerListResult.Answer.
         */
        private String voice_status;
        private String source_voice_url;
        private String source_voice_len;
        private String voice_average_db;
        private String seek_count;
        private String appeal_content;
        private int refuse_type;
        private int praises;
        private int views;
        private int is_required;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCTime() {
            return c_time;
        }

        public String getVoiceStatus() {
            return voice_status;
        }

        /**
         * Voice status and appeal content are the only fields that can be changed after loading.
         */
        public void setVoice_status(String voiceStatus) {
            this.voice_status = voiceStatus;
        }

        public String getSourceVoiceUrl() {
            return source_voice_url;
        }

        public String getSourceVoiceLen() {
            return source_voice_len;
        }

        public String getVoiceAverageDB() {
            return voice_average_db;
        }

        public String getSeekCount() {
            return seek_count;
        }

        public String getAppealContent() {
            return appeal_content;
        }

        public void setAppeal_content(String appealContent) {
            this.appeal_content = appealContent;
        }

        public int getRefuseType() {
            return refuse_type;
        }

        public int getPraises() {
            return praises;
        }

        public int getViews() {
            return views;
        }

        /** An answer to a required question. */
        public boolean isRequired() {
            // Only the value 1 marks an answer to a required question.
            return is_required == 1;
        }
    }

    public static class Doctor {
        private String name;
        private String head_image;
        private String hospital_name;
        private String dept2_name;
        private String medical_title;

        public String getName() {
            return name;
        }

        public String getHeadImage() {
            return head_image;
        }

        public String getHospitalName() {
            return hospital_name;
        }

        public String getDept2Name() {
            return dept2_name;
        }

        public String getMedicalTitle() {
            return medical_title;
        }
    }

    /** The pictures of one message of the review. */
    public static class MsgImgBean {
        private String title;
        /**
         * One message may carry several pictures, and the list may be null.
         */
        private List<String> img_url;

        public String getTitle() {
            return title;
        }

        public List<String> getImgUrl() {
            return img_url;
        }
    }
}
