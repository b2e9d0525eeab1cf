/*
 * Screen listing exams for one order, ten per page, with pull-to-refresh and automatic load-more.
 * onCreate reads the order number from the intent, wires the refresh and load-more listeners to
 * onRefreshPage and onLoadMorePage, then requests the first page. Each request in this class goes
 * through loadPage, which passes an ExamListCallback that reads and writes this activity's
 * recyclerView, adapter and page fields, so those stay public and mutable.
 */
package cn.fenvatec.app.workstation.outpatient

import android.os.Bundle
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import com.dalritec.core.base.BaseActivity
import com.dalritec.core.ui.UIRecyclerView
import unnamed.ActivityViewModel
import unnamed.ExamListAdapter

class HistoryReport : BaseActivity<ActivityViewModel>() {
    val logTag = HistoryReport::class.java.simpleName
    var recyclerView: UIRecyclerView? = null
    var adapter: ExamListAdapter? = null

    /**
     * Null when the intent lacks the extra; loadPage then sends an empty string.
     */
    private var orderNo: String? = ""
    var page = 1

    /**
     * The page argument, not the field, decides which page is requested, and the callback gets
     * that same number.
     */
    fun loadPage(page: Int = 1, refresh: Boolean = false) {
        request(
                AppCBSApi::class.java,
                "getExamList",
                hashMapOf(
                        "order_no" to (orderNo ?: ""),
                        "page_str" to page.toString(),
                        "page_size_str" to "10"
                ),
                ExamListCallback(page, this, refresh)
        )
    }

    private fun onRefreshPage() {
        // Restart paging so that later load-more requests continue from page 2
        page = 1
        loadPage(1, true)
    }

    /**
     * Pre-increments, so the first load-more after page 1 asks for page 2 and the field holds the
     * last requested page; ExamListCallback sets it back when that load-more fails.
     */
    private fun onLoadMorePage() = loadPage(++page, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化界面
        setToolbarCenterTitle("就诊报告")
        showToolbarNavigationIcon()
        setContentView(R.layout.activity_history_report)

        // Must be read before the first loadPage at the end of onCreate.
        orderNo = intent.getStringExtra("order_no")

        // 初始化变量
        recyclerView = findViewById<UIRecyclerView>(R.id.recycler_view)
        adapter = ExamListAdapter(this)

        // 初始化列表
        recyclerView?.addOnScrollListener(HistoryScrollListener())
        recyclerView?.setAutoLoadMore(true)
        recyclerView?.setRefreshable(true)
        recyclerView?.setRefreshView(R.layout.view_recycler_refresh)
        recyclerView?.setOnRefreshListener { onRefreshPage() }
        recyclerView?.setLoadMoreable(true)
        recyclerView?.setLoadMoreView(R.layout.view_recycler_loadmore)
        recyclerView?.setOnLoadMoreListener { onLoadMorePage() }
        recyclerView?.setLoadAlledViewId(R.layout.view_uirecycler_load_all_tip)
        // Attached before the first request so that onRequest sees an item count of 0 and shows
        // the loading view.
        recyclerView?.adapter = adapter

        // Load Page
        loadPage(page)
    }
}
