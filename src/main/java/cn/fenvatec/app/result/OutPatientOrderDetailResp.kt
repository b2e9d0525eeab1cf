/*
 * Wraps a YLResult whose data pairs one outpatient order with its examination info.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class OutPatientOrderDetailResp(
        val data: Data
) : YLResult() {

    data class Data(
            val order_info: OutPatientOrderInfo,
            val exam_info: Any
    )

}
