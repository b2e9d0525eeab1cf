/*
 * Holds a share response whose "data" object maps onto Share. The top-level getters read through
 * data and fall back to 0 or "" when it is absent, while getShare returns data as is, possibly
 * null. The link field is exposed only through Share.getUrl. A string field inside a present data
 * object can still come back null.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * Returned Json format
 * <pre>
 * {
 *     "data": {
 *         "yjyllink": "1",
 *         "doctor_id": 1,
 *         "name": "s",
 *         "head_image": "string",
 *         "recommend": "s",
 *         "recommend_er": "s"
 *     }
 * }
 * </pre>
 */
public class ShareResult extends YLResult {

    private ShareResult.Share data;

    public Share getShare() {
        return data;
    }

    public int getDoctorId() {
        return data == null ? 0 : data.doctor_id;
    }

    public String getName() {
        return data == null ? "" : data.name;
    }

    public String getHeadImage() {
        return data == null ? "" : data.head_image;
    }

    public String getRecommend() {
        return data == null ? "" : data.recommend;
    }

    public String getRecommendEr() {
        return data == null ? "" : data.recommend_er;
    }

    /**
     * The field names match the JSON keys shown above, and yjyllink is read back through getUrl.
     */
    public static class Share {

        private int doctor_id;
        private String name;
        private String head_image;
        private String recommend;
        private String recommend_er;
        private String yjyllink;

        public int getDoctorId() {
            return doctor_id;
        }

        public String getName() {
            return name;
        }

        public String getHeadImage() {
            return head_image;
        }

        public String getRecommend() {
            return recommend;
        }

        public String getRecommendEr() {
            return recommend_er;
        }

        public String getUrl() {
            return yjyllink;
        }

    }

}
