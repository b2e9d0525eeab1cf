/*
 * Handles the result of one exam-list page request made by HistoryReport, driving its list view
 * and page counter. Each instance carries the page it asked for and whether it was a
 * pull-to-refresh. onRequest picks between the full loading view and none, onResponse hands data
 * to the adapter and decides whether more pages may load, and onFailure and onNoNetwork undo the
 * page bump of a failed load-more.
 */
package cn.fenvatec.app.workstation.outpatient

import android.util.Log
import cn.fenvatec.app.result.ExamListResp
import retrofit2.Call
import unnamed.ApiCallback

class ExamListCallback(
        private val page: Int,
        private val report: HistoryReport,
        private val refresh: Boolean
) :
        ApiCallback<ExamListResp> {
    override fun onResponse(call: Call<ExamListResp>, resp: ExamListResp?) {
        // The success flag only gates this log line; data below is handled either way.
        if (resp != null && resp.isSuccess) {
            Log.d(report.logTag, "onResponse: " + resp)
        }
        val resd = resp?.data
        if (resd == null) {
            report.recyclerView?.showNoDataView()
            report.recyclerView?.setLoadMoreable(false)
        } else {
            // A refresh counts from zero, since the adapter still holds the old list. Example:
            // count 25, 10 items shown, 10 received gives 10 < 25 and 10 < 25, so load-more stays
            // on.
            val itemCount = if (refresh) 0 else report.adapter!!.itemCount
            if (itemCount < resd.count && resd.list.size < resd.count) {
                report.recyclerView?.setLoadMoreable(true)
            } else {
                report.recyclerView?.setLoadAlled()
                report.recyclerView?.setLoadMoreable(false)
            }
        }
        report.adapter?.setData(resd)
        report.recyclerView?.hideLoadingView()
        if (refresh) {
            report.recyclerView?.finishRefresh()
        } else {
            report.recyclerView?.finishLoadMore()
        }
    }

    override fun onFailure(call: Call<ExamListResp>, statusCode: Throwable) {
        report.recyclerView?.hideLoadingView()
        if (refresh) {
            report.recyclerView?.finishRefresh()
        } else {
            report.page = page - 1
            report.recyclerView?.finishLoadMore()
        }
    }

    override fun onNoNetwork(call: Call<ExamListResp>) {
        // Unlike onFailure, this leaves the view indicators untouched.
        if (!refresh) report.page = page - 1
    }

    override fun onRequest(call: Call<ExamListResp>) {
        var first = false
        // The full loading view appears only for page 1 on an empty list with loading enabled. If
        // recyclerView or its adapter is null, itemCount is null and this check fails.
        if (1 == page) {
            val itemCount = report.recyclerView?.adapter?.itemCount
            if (0 == itemCount) {
                val empty = report.recyclerView?.isLoadingEnabled() == true
                if (empty) {
                    first = true
                }
            }
        }
        if (first) {
            report.recyclerView?.showLoadingView()
        } else {
            report.recyclerView?.hideLoadingView()
        }
    }

    override fun onWaiting(call: Call<ExamListResp>) {
        onRequest(call)
    }
}
