/*
 * Holds the settings for a video recording: duration limits, share and study links, title and
 * message text, and many float face and filter values. Every public getter reads the nested Data
 * object. Some getters fall back to SP.getInstance() values or to empty strings when data is null.
 * The rest read data directly and need it to be non-null. Data converts only a few raw fields: the
 * noise level string becomes an int, and int flags become booleans.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.common.result.YLResult;

public class VideoRecordCheckResult extends YLResult {
    /**
     * Nothing in this class assigns data. The guarded getters below return fallbacks when it is
     * null. The unguarded ones throw NullPointerException in that case, so they need data to be
     * set.
     */
    private Data data;

    /**
     * Returns an empty string only when data itself is null; a null answer_id inside a present
     * data is passed through as null.
     */
    public String getAnswerId() {
        return data == null ? "" : data.getAnswerId();
    }

    /**
     * When data is null, the result is whatever SP.getInstance().getBeautify() returns rather than
     * a fixed literal; the other float getters with a null check follow the same pattern.
     */
    public float getBeautify() {
        return data == null ? SP.getInstance().getBeautify() : data.getBeautify();
    }

    /**
     * Returns the raw int with no mapping to a boolean, unlike beautify_mode_on, which
     * isBeautifyOn reduces to "== 1".
     */
    public int getBeautify_mode_on_new() {
        return data.beautify_mode_on_new;
    }

    /**
     * The min and max pairs for bingli and ugc durations are read as stored; nothing here checks
     * that min is at most max.
     */
    public long getBingliDurationMax() {
        return data.getBingli_duration_max();
    }

    public long getBingliDurationMin() {
        return data.getBingli_duration_min();
    }

    /**
     * This getter and the other direct field reads (face_*, sharpen, runddy, writen,
     * qualitystrength, newwhitenstrength) skip Data getters, which the outer class may do because
     * Data is nested. All of them need data to be non-null.
     */
    public float getBlur() {
        return data.blur;
    }

    public float getEyeIntensity() {
        return data == null ? SP.getInstance().getEyeIntensity() : data.getEyeIntensity();
    }

    public float getFace_canthus() {
        return data.face_canthus;
    }

    public float getFace_chin() {
        return data.face_chin;
    }

    public float getFace_eye_rotate() {
        return data.face_eye_rotate;
    }

    public float getFace_eye_space() {
        return data.face_eye_space;
    }

    public float getFace_eyestrength() {
        return data.face_eyestrength;
    }

    public float getFace_forehead() {
        return data.face_forehead;
    }

    public float getFace_long_nose() {
        return data.face_long_nose;
    }

    public float getFace_mouth() {
        return data.face_mouth;
    }

    public float getFace_narrow() {
        return data.face_narrow;
    }

    public float getFace_nose() {
        return data.face_nose;
    }

    public float getFace_philtrum() {
        return data.face_philtrum;
    }

    public float getFace_small() {
        return data.face_small;
    }

    public float getFace_smile() {
        return data.face_smile;
    }

    public float getFace_thinning() {
        return data.face_thinning;
    }

    public float getFace_v() {
        return data.face_v;
    }

    /**
     * Returns Data.direction unchanged, so the result can be null.
     */
    public String getFlipScreens() {
        return data.getDirection();
    }

    /**
     * Boxes "has_script == 1", so only exactly 1 gives true; 0, 2 or -1 all give false.
     */
    public Boolean getHasScript() {
        return data.has_script == 1;
    }

    /**
     * Data.getId reads the qid field; the empty string appears only when data is null.
     */
    public String getId() {
        return data == null ? "" : data.getId();
    }

    public float getNewwhitenstrength() {
        return data.newwhitenstrength;
    }

    public float getOverallIntensity() {
        return data == null ? SP.getInstance().getOverallIntensity() : data.getOverallIntensity();
    }

    public float getQualitystrength() {
        return data.qualitystrength;
    }

    public float getRedden() {
        return data == null ? SP.getInstance().getRedden() : data.getRedden();
    }

    public float getRunddy() {
        return data.runddy;
    }

    public float getSharpIntensity() {
        return data == null ? SP.getInstance().getSharpIntensity() : data.getSharpIntensity();
    }

    public float getSharpen() {
        return data.sharpen;
    }

    public float getSmoothIntensity() {
        return data == null ? SP.getInstance().getSmoothIntensity() : data.getSmoothIntensity();
    }

    /**
     * Reads Data.msg; a null msg inside a present data comes back as null.
     */
    public String getTipMsg() {
        return data == null ? "" : data.getMsg();
    }

    public String getTitle() {
        return data == null ? "" : data.getTitle();
    }

    public long getVideoMaxTime() {
        return data.getUgc_duration_max();
    }

    public long getVideoMinTime() {
        return data.getUgc_duration_min();
    }

    /**
     * With data present, Data.getVideoNSLevel maps the stored string to 0 through 3; without data,
     * SP.getInstance() supplies the level.
     */
    public int getVideoNSLevel() {
        return data == null ? SP.getInstance().getVideoNSLevel() : data.getVideoNSLevel();
    }

    /**
     * Returns today_format as stored; no date formatting happens here.
     */
    public String getVideoShareTime() {
        return data.getToday_format();
    }

    public String getVideoShareTitle() {
        return data.getVideo_seq_title();
    }

    public String getVideoStudyUrl() {
        return data.getVideo_study_url();
    }

    public String getVideoVerticalStudyUrl() {
        return data.getVideo_vertical_study_url();
    }

    public float getWhiten() {
        return data == null ? SP.getInstance().getWhiten() : data.getWhiten();
    }

    public float getWhitenIntensity() {
        return data == null ? SP.getInstance().getWhitenIntensity() : data.getWhitenIntensity();
    }

    public float getWriten() {
        return data.writen;
    }

    /**
     * Defaults to true when data is null. This is the opposite of isTimeShow, which defaults to
     * false.
     */
    public boolean isBeautifyOn() {
        return data == null || data.isBeautifyOn();
    }

    /**
     * Reads Data.is_switch and needs data to be non-null.
     */
    public boolean isShowScreenBtn() {
        return data.isIs_switch();
    }

    public boolean isTimeShow() {
        return data != null && data.isTimeShow();
    }

    /**
     * Reads Data.video_study_status and needs data to be non-null.
     */
    public boolean videoStudyStatus() {
        return data.isVideo_study_status();
    }

    /**
     * The constructor is private and no code here calls it. Setters exist only for the duration,
     * direction, switch, today_format, share title and study fields. Every other field can only be
     * read once an instance exists.
     */
    public static class Data {
        private String answer_id;
        private float beautify;
        /**
         * Stored as an int; isBeautifyOn counts only the value 1 as on.
         */
        private int beautify_mode_on;
        private int beautify_mode_on_new;
        private long bingli_duration_max;
        private long bingli_duration_min;
        private float blur;
        private String direction;
        private float eye_intensity;
        private float face_canthus;
        private float face_chin;
        private float face_eye_rotate;
        private float face_eye_space;
        private float face_eyestrength;
        private float face_forehead;
        private float face_long_nose;
        private float face_mouth;
        private float face_narrow;
        private float face_nose;
        private float face_philtrum;
        private float face_small;
        private float face_smile;
        private float face_thinning;
        private float face_v;
        /**
         * Stored as an int; the outer getHasScript counts only 1 as true.
         */
        private int has_script;
        private boolean is_switch;
        private String msg;
        private float newwhitenstrength;
        /**
         * Kept as a string; getVideoNSLevel turns it into an int.
         */
        private String noise_reduction_level;
        private float overall_intensity;
        /**
         * Exposed only through getId.
         */
        private String qid;
        private float qualitystrength;
        private float redden;
        private float runddy;
        private float sharp_intensity;
        private float sharpen;
        private float smooth_intensity;
        private boolean time_show;
        private String title;
        private String today_format;
        private long ugc_duration_max;
        private long ugc_duration_min;
        private String video_seq_title;
        private boolean video_study_status;
        private String video_study_url;
        private String video_vertical_study_url;
        private float whiten;
        private float whiten_intensity;
        private float writen;

        private Data() {}

        public String getAnswerId() {
            return answer_id;
        }

        public float getBeautify() {
            return beautify;
        }

        public long getBingli_duration_max() {
            return bingli_duration_max;
        }

        public long getBingli_duration_min() {
            return bingli_duration_min;
        }

        public String getDirection() {
            return direction;
        }

        public float getEyeIntensity() {
            return eye_intensity;
        }

        public String getId() {
            return qid;
        }

        public String getMsg() {
            return msg;
        }

        public float getOverallIntensity() {
            return overall_intensity;
        }

        public float getRedden() {
            return redden;
        }

        public float getSharpIntensity() {
            return sharp_intensity;
        }

        public float getSmoothIntensity() {
            return smooth_intensity;
        }

        public String getTitle() {
            return title;
        }

        public String getToday_format() {
            return today_format;
        }

        public long getUgc_duration_max() {
            return ugc_duration_max;
        }

        public long getUgc_duration_min() {
            return ugc_duration_min;
        }

        /**
         * Each comparison puts the literal first, so a null level falls through to 0 without
         * throwing. Only the exact strings "1", "2" and "3" map to their numbers. Values such as
         * "03", " 2", "4" or "" all give 0.
         */
        public int getVideoNSLevel() {
            if ("3".equals(noise_reduction_level)) {
                return 3;
            }
            if ("2".equals(noise_reduction_level)) {
                return 2;
            }
            if ("1".equals(noise_reduction_level)) {
                return 1;
            }
            return 0;
        }

        public String getVideo_seq_title() {
            return video_seq_title;
        }

        public String getVideo_study_url() {
            return video_study_url;
        }

        public String getVideo_vertical_study_url() {
            return video_vertical_study_url;
        }

        public float getWhiten() {
            return whiten;
        }

        public float getWhitenIntensity() {
            return whiten_intensity;
        }

        /**
         * True only when beautify_mode_on is exactly 1; 0 or any other value means off.
         */
        public boolean isBeautifyOn() {
            return beautify_mode_on == 1;
        }

        public boolean isIs_switch() {
            return is_switch;
        }

        public boolean isTimeShow() {
            return time_show;
        }

        public boolean isVideo_study_status() {
            return video_study_status;
        }

        /**
         * These setters change a Data in place without checks, so a max below the min is stored as
         * given.
         */
        public void setBingli_duration_max(long bingli_duration_max) {
            this.bingli_duration_max = bingli_duration_max;
        }

        public void setBingli_duration_min(long bingli_duration_min) {
            this.bingli_duration_min = bingli_duration_min;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public void setIs_switch(boolean is_switch) {
            this.is_switch = is_switch;
        }

        public void setToday_format(String today_format) {
            this.today_format = today_format;
        }

        public void setUgc_duration_max(long ugc_duration_max) {
            this.ugc_duration_max = ugc_duration_max;
        }

        public void setUgc_duration_min(long ugc_duration_min) {
            this.ugc_duration_min = ugc_duration_min;
        }

        public void setVideo_seq_title(String video_seq_title) {
            this.video_seq_title = video_seq_title;
        }

        public void setVideo_study_status(boolean video_study_status) {
            this.video_study_status = video_study_status;
        }

        public void setVideo_study_url(String video_study_url) {
            this.video_study_url = video_study_url;
        }

        public void setVideo_vertical_study_url(String video_vertical_study_url) {
            this.video_vertical_study_url = video_vertical_study_url;
        }
    }
}
