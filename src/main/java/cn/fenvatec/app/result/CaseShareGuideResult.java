package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 病例分享录制说明（getCaseShareMoney）：示例视频地址.
 */
public class CaseShareGuideResult extends YLResult {

    private Guide data;

    /**
     * May be null when the response carries no data; check it before calling getExample_link.
     */
    public Guide getData() {
        return data;
    }

    public static class Guide {
        private String example_link;

        public String getExample_link() {
            return example_link;
        }
    }
}
