/*
 * Shows a paged two-column grid of videos requested with review_status 1, and opens a tapped video
 * in WSVideoPlayFragment. initView runs from onContentViewCreated and must assign the lateinit
 * views and adapter before onActivityCreated or any callback uses them. Three paths move the
 * shared page counter: refresh and onActivityCreated reset it to 1, load-more increments it, and a
 * failed later page steps it back. loadData sends the current page. Its callback uses that page to
 * decide whether to replace the list, append to it or end paging.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.ScriptVideoListResult
import com.dalritec.core.base.BaseFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import androidx.recyclerview.widget.DividerItemDecoration
import unnamed.Logger2

class WaitingForReviewFragment : BaseFragment<ActivityViewModel>() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: WaitVideoAdapter
    private lateinit var swipe_refresh: SwipeRefreshLayout
    /**
     * This is the next page to request, starting at 1. A response for page 1 rebuilds the list,
     * and any later page extends it.
     */
    private var page : Int = 1
    private var pageSize : Int = 10
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.wait_review_layout, container, false)
    }

    fun loadData(){
        // The page is captured here so the callback acts on the page it asked for, even if refresh
        // or load-more changes page while the call is in flight.
        val requestPage = page
        val params: HashMap<String, String> = HashMap()
        params["page"] = requestPage.toString()
        params["page_size"] = pageSize.toString()
        params["review_status"] = "1"
        request(
            AppCBSApi::class.java, "getScriptVideoList",
            params, object : ApiCallback<ScriptVideoListResult> {
                override fun onRequest(call: Call<ScriptVideoListResult>) {
                    Logger2.log("WSRecordScriptFragment", call.toString())
                }

                override fun onResponse(
                    call: Call<ScriptVideoListResult>?,
                    result: ScriptVideoListResult?
                ) {
                    if (requestPage == 1) {
                        if (swipe_refresh.isRefreshing) {
                            swipe_refresh.isRefreshing = false
                        }
                    }
                    // On a null or unsuccessful result the list is kept, and a load-more request is
                    // marked failed.
                    if (result != null && result.isSuccess) {
                        if (requestPage == 1){
                            adapter.setList(result.data.list)
                        }else{
                            adapter.addData(result.data.list)
                        }


                        // Paging stops when the loaded page equals total_page. For example, with
                        // total_page 3, page 3 calls loadMoreEnd, while page 2 calls
                        // loadMoreComplete so another load-more can fire.
                        if (requestPage == result.data.total_page) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                    } else if (requestPage > 1) {
                        // page is stepped back only if nothing moved it since the request. If page
                        // 3 fails while page is still 3, it becomes 2, and the next load-more asks
                        // for page 3 again. If a refresh had reset page to 1, it is left alone.
                        if (page == requestPage) {
                            page--
                        }
                        adapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onWaiting(call: Call<ScriptVideoListResult>) {
                    Logger2.log("WSRecordScriptFragment", call.toString())
                }

                override fun onNoNetwork(call: Call<ScriptVideoListResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }

                override fun onFailure(call: Call<ScriptVideoListResult>, throwable: Throwable) {
                    Logger2.log("WSRecordScriptFragment", call.toString())
                    // A failed first page only stops the refresh spinner, and the list already
                    // shown stays as it was.
                    if (requestPage == 1) {
                        if (swipe_refresh.isRefreshing) {
                            swipe_refresh.isRefreshing = false
                        }
                    } else {
                        if (page == requestPage) {
                            page--
                        }
                        adapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        page = 1
        // Each time this runs, the list scrolls to the top and reloads from page 1.
        recyclerView.scrollToPosition(0)
        loadData()
    }


    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("审核中")
        initView()
    }

    fun initView() {
        swipe_refresh = findView<View>(R.id.swipe_refresh)!! as SwipeRefreshLayout
        recyclerView = findView<View>(R.id.recyclerView)!! as RecyclerView
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = manager
        // The 1 is DividerItemDecoration.VERTICAL.
        recyclerView.addItemDecoration(DividerItemDecoration(
            context,
            1
        ))
        adapter = WaitVideoAdapter()
        recyclerView.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            // This advances to the next page before loading, and the callbacks step it back if
            // that load fails.
            page++
            loadData()
        }
        adapter.setOnItemClickListener { adapter1, view, position ->
            val bean = adapter.data[position] as ScriptVideoListResult.DataBean.ListBean
            val bundle = Bundle()
            bundle.putString("id", bean.id)
            bundle.putString("url", bean.native_video_url)
            // The player receives type 1 with id and url, while WaitingModifyFragment sends 2
            // under the same keys.
            bundle.putString("type", "1")
            startFragment(WSVideoPlayFragment::class.java, bundle)
        }
        swipe_refresh.setOnRefreshListener {
            page = 1
            loadData()
        }
    }

}
