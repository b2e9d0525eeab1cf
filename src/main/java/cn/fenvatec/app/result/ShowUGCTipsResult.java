/*
 * Carries a response whose DataBean holds a description, an int sign, a special string and a list
 * of entries, each pairing a question title with an int id. Every field has a plain getter and
 * setter.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.io.Serializable;
import java.util.List;

public class ShowUGCTipsResult extends YLResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Serializable, so it can go through Java serialization. That works only if the list object
     * and every ListBean in it are serializable too, so ListBean must stay Serializable.
     */
    public static class DataBean implements Serializable {

        private String desc;
        /**
         * Reads 0 when never set.
         */
        private int sign;
        private String special;
        private List<ListBean> list;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getSign() {
            return sign;
        }

        public void setSign(int sign) {
            this.sign = sign;
        }

        public String getSpecial() {
            return special;
        }

        public void setSpecial(String special) {
            this.special = special;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean implements Serializable {

            private String ugc_question_title;
            private int id;

            public String getUgc_question_title() {
                return ugc_question_title;
            }

            public void setUgc_question_title(String ugc_question_title) {
                this.ugc_question_title = ugc_question_title;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
