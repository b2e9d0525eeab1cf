/*
 * Holds four integer counters in DataBean, with plain getters and setters at both levels; getData
 * returns null when no payload was set.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class MediaVideoMainResult extends YLResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * An unset counter reads 0, which cannot be told apart from a real zero; the setters store
     * values as given, with no range checks.
     */
    public static class DataBean {

        private int review_num;
        private int over_num;
        private int refuse_num;
        private int script_num;

        public int getOver_num() {
            return over_num;
        }

        public int getRefuse_num() {
            return refuse_num;
        }

        public int getReview_num() {
            return review_num;
        }

        public int getScript_num() {
            return script_num;
        }

        public void setOver_num(int over_num) {
            this.over_num = over_num;
        }

        public void setRefuse_num(int refuse_num) {
            this.refuse_num = refuse_num;
        }

        public void setReview_num(int review_num) {
            this.review_num = review_num;
        }

        public void setScript_num(int script_num) {
            this.script_num = script_num;
        }
    }
}
