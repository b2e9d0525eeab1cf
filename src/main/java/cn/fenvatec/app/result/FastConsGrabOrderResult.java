/*
 * Wraps a grab-order response whose payload is one consultation record, returned as stored or
 * null.
 */
package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

public class FastConsGrabOrderResult extends YLResult {
    private ConsListResult.Consultation data;

    public FastConsGrabOrderResult() {
    }

    public ConsListResult.Consultation getConsultation() {
        return this.data;
    }
}
