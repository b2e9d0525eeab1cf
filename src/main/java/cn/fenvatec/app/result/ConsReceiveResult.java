/*
 * Exposes the response's data value as a raw string, with no parsing.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * 当前医生是否领取服务单
 */
public class ConsReceiveResult extends YLResult {

    private String data;

    public String getData() {
        return data;
    }
}
