/*
 * Wraps a YLResult with two integer counts, waiting-to-handle and processing.
 */
package cn.fenvatec.app.result

import cn.fenvatec.common.result.YLResult

data class RedCountResp(val data: Data) : YLResult() {

    data class Data(
            val wait_handle_num: Int,
            val processing_num: Int
    )
}
