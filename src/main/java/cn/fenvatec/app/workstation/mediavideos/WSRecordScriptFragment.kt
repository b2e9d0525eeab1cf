/*
 * Shows a paged list of scripts with pull-to-refresh and load-more, and opens a script in
 * LookScriptFragment when its row is tapped. The page field is shared by the refresh listener, the
 * load-more listener, onFragmentResume and the response callback. Each response is interpreted by
 * the value of page at the moment it arrives: page 1 replaces the list and stops the refresh
 * spinner, and later pages are appended. onFragmentResume resets to page 1, scrolls to the top and
 * reloads, so the list is refreshed whenever the fragment resumes.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.ScriptListResult
import com.dalritec.core.base.BaseFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.Logger2
import java.util.HashMap

class WSRecordScriptFragment : BaseFragment<ActivityViewModel>() {
    private lateinit var swipe_refresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * page is one-based, and pageSize fixes the row count asked for per request.
     */
    private var page = 1
    private var pageSize = 10
    /**
     * The adapter is created on first use in initView, and that one instance is reused for every
     * load.
     */
    private val noteAdapter: ScriptListAdapter by lazy {
        ScriptListAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.record_script_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("录制脚本")
        initView()
    }

    private fun initView() {
        swipe_refresh = findView<View>(R.id.swipe_refresh)!! as SwipeRefreshLayout
        recyclerView = findView<View>(R.id.recyclerView)!! as RecyclerView

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = noteAdapter
        val inflate: View =
            layoutInflater.inflate(R.layout.header_empty_layout, recyclerView, false)
        // The header is added once, before any data arrives.
        noteAdapter.addHeaderView(inflate)

        noteAdapter.loadMoreModule.setOnLoadMoreListener {
            // page is raised before the request and rolled back on failure, so a retry asks for
            // the same page again.
            page++
            loadScriptList()
        }

        // position indexes noteAdapter.data, the rows loaded so far.
        noteAdapter.setOnItemClickListener { adapter, view, position ->
            val item = noteAdapter.data[position]
            //跳转脚本查看
            val nextBundle = Bundle()
            // Only the id is passed on, under the key "id".
            nextBundle.putString("id", item.id)
            startFragment(LookScriptFragment::class.java, nextBundle)
        }

        swipe_refresh.setOnRefreshListener {
            // Resetting to page 1 makes the response replace the whole list instead of appending
            // to it.
            page = 1
            loadScriptList()
        }

    }

    /**
     * This relies on initView having run, because recyclerView is lateinit.
     */
    override fun onFragmentResume(nextArgument: Bundle?) {
        super.onFragmentResume(nextArgument)
        page = 1
        recyclerView.scrollToPosition(0)
        loadScriptList()
    }

    private fun loadScriptList() {
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        params["page_size"] = pageSize.toString()
        request(
            AppCBSApi::class.java,
            "getScriptList",
            params,
            object : ApiCallback<ScriptListResult> {
                override fun onRequest(call: Call<ScriptListResult>) {
                    Logger2.debug("WSRecordScriptFragment", call.toString())
                }

                override fun onWaiting(call: Call<ScriptListResult>) {
                    Logger2.debug("WSRecordScriptFragment", call.toString())
                }

                override fun onNoNetwork(call: Call<ScriptListResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }

                override fun onResponse(
                    call: Call<ScriptListResult?>,
                    result: ScriptListResult?
                ) {
                    // The spinner is stopped for any first-page response, successful or not.
                    if (page == 1) {
                        if (swipe_refresh.isRefreshing) {
                            swipe_refresh.isRefreshing = false
                        }
                    }
                    if (result != null && result.isSuccess()) {
                        if (page == 1) {
                            noteAdapter.setList(result.data.list)
                        } else {
                            noteAdapter.addData(result.data.list)
                        }
                        // Example: with total_page 3, pages 1 and 2 call loadMoreComplete and page
                        // 3 calls loadMoreEnd. Since page is compared for equality only, a
                        // total_page below 1 never reaches loadMoreEnd.
                        if (page == result.data.total_page) {
                            noteAdapter.loadMoreModule.loadMoreEnd()
                        } else {
                            noteAdapter.loadMoreModule.loadMoreComplete()
                        }
                    } else if (page > 1) {
                        // A rejected later page is undone here the same way as in onFailure. A
                        // rejected first page leaves page at 1 and the current rows unchanged.
                        page--
                        noteAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onFailure(
                    call: Call<ScriptListResult?>,
                    throwable: Throwable
                ) {
                    // Transport failures follow the same split as rejected responses: page 1 only
                    // stops the spinner, and later pages roll back.
                    Logger2.debug("WSRecordScriptFragment", call.toString())
                    // On a failed load-more the load-more state is marked as failed.
                    if (page == 1) {
                        if (swipe_refresh.isRefreshing) {
                            swipe_refresh.isRefreshing = false
                        }
                    } else {
                        page--
                        noteAdapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }
}
