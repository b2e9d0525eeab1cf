/*
 * Wraps a YLResult whose data holds outpatient orders alongside count and redCount totals.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class OutPatientOrderListResp(
        val data: Data
) : YLResult() {

    data class Data(
            val redCount: Int,
            val count: Int,
            val list: List<OutPatientOrderInfo>
    )

}
