/*
 * Result type whose data payload carries a doctor's recommendation and share details. The outer
 * getters return an empty string only when the whole payload is absent. Share's own getters return
 * fields exactly as parsed, which may be null. Share.getUrl prefers sharelink and falls back to
 * yjyllink.
 */
package cn.fenvatec.common.result;

import android.text.TextUtils;

public class ShareResult extends YLResult {

    /**
     * Null when the response carried no payload, which is why every outer getter checks it first.
     */
    private Share data;

    public Share getShare() {
        return data;
    }

    public String getRecommendEr() {
        // If the payload is present but recommend_er is null, null is returned, not an empty
        // string.
        return data == null ? "" : data.recommend_er;
    }

    public String getRecommend() {
        return data == null ? "" : data.recommend;
    }

    public String getDoctorId() {
        return data == null ? "" : data.doctor_id;
    }

    public String getHeadImage() {
        return data == null ? "" : data.head_image;
    }

    public String getName() {
        return data == null ? "" : data.name;
    }

    /**
     * Field names such as head_image and recommend_er are kept as they are, since they appear to
     * match the payload's keys. Getters expose them under camel-case names.
     */
    public static class Share {

        private String name;
        private String head_image;
        private String doctor_id;
        private String recommend;
        private String recommend_er;

        private String title;
        private String desc;
        private String imgUrl;
        private String timelineTitle;
        private String frameTitle;

        private String sharelink;
        private String yjyllink;

        public String getName() {
            return name;
        }

        public String getHeadImage() {
            return head_image;
        }

        public String getDoctorId() {
            return doctor_id;
        }

        public String getRecommend() {
            return recommend;
        }

        public String getRecommendEr() {
            return recommend_er;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTimeLineTitle() {
            return timelineTitle;
        }

        public String getFrameTitle() {
            return frameTitle;
        }

        public String getUrl() {
            // If sharelink is null or "", yjyllink is returned as it stands, even when it is also
            // empty. For example, sharelink "" and yjyllink set gives yjyllink.
            return TextUtils.isEmpty(sharelink) ? yjyllink : sharelink;
        }
    }
}
