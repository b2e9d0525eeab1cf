package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

/**
 * The doctor's entries chosen by the editors: title, upload time and the page of each.
 */
public class MyEditorResult extends YLResult {
    private DataBean data;

    /**
     * Null without data, and getList may be null as well, so each step needs a check.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String title;
            private String upload_time;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUpload_time() {
                return upload_time;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
