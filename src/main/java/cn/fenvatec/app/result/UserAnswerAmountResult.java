/*
 * getAmount gives "" when data is missing, but null when data exists without an amount.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 返回大夫的回复金额
 */

public class UserAnswerAmountResult extends YLResult {
    private Amount data;

    public String getAmount() {
        return data == null ? "" : data.amount;
    }

    public static class Amount {
        private String amount;

        private Amount() {}
    }
}
