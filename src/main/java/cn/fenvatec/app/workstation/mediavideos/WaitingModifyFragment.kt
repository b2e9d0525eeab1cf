/*
 * Lists videos requested with review_status 2 in a single column, paged the same way as
 * WaitingForReviewFragment. Refresh and onActivityCreated reload page 1 into a replaced list,
 * load-more appends the next page, and a failed later page steps the counter back. A row tap opens
 * WSVideoPlayFragment. Two child views are also handled: one shows the row's reasons as text in
 * WSExpandAllFragment, and the other opens LookScriptFragment for the row's id. initView, called
 * from onContentViewCreated, must assign the lateinit views and adapter before onActivityCreated
 * uses them.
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
import cn.fenvatec.app.result.ScriptVideoListResult
import com.dalritec.core.base.BaseFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.Logger2

class WaitingModifyFragment : BaseFragment<ActivityViewModel>() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: WaitModifyVideoAdapter
    private lateinit var swipe_refresh: SwipeRefreshLayout
    private var page : Int = 1
    private var pageSize : Int = 10

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This reuses the review list's layout, so that layout must supply both the swipe_refresh
        // and recyclerView ids.
        return inflater.inflate(R.layout.wait_review_layout, container, false)
    }

    fun loadData(){
        // The page is captured so the callback compares against the page this call asked for, not
        // whatever page holds when the response arrives.
        val requestPage = page
        val params: HashMap<String, String> = HashMap()
        params["page"] = page.toString()
        params["page_size"] = pageSize.toString()
        // Status 2 selects this list's rows, while the review list sends 1 with otherwise
        // identical parameters.
        params["review_status"] = "2"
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
                    // A null or unsuccessful result leaves the list as it was; a later page marks
                    // load-more failed and steps page back.
                    if (result != null && result.isSuccess) {
                        if (requestPage == 1){
                            adapter.setList(result.data.list)
                        }else{
                            adapter.addData(result.data.list)
                        }


                        // A response for the last page calls loadMoreEnd, for example page 4 when
                        // total_page is 4. Any other page calls loadMoreComplete and leaves
                        // load-more active.
                        if (requestPage == result.data.total_page) {
                            adapter.loadMoreModule.loadMoreEnd()
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                    } else if (requestPage > 1) {
                        // page is rolled back only while it still equals the failed page, so a
                        // refresh that reset it to 1 during the call is not undone.
                        if (page == requestPage) page--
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
                    // A transport failure on page 1 stops the spinner and keeps the old list. On a
                    // later page it repeats the unsuccessful-response branch.
                    if (requestPage == 1) {
                        if (swipe_refresh.isRefreshing) {
                            swipe_refresh.isRefreshing = false
                        }
                    } else {
                        if (page == requestPage) page--
                        adapter.loadMoreModule.loadMoreFail()
                    }
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        page = 1
        // The list scrolls to the top and reloads page 1 each time the host activity is created.
        recyclerView.scrollToPosition(0)
        loadData()
    }


    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("待修改")
        initView()
    }

    fun initView() {
        swipe_refresh = findView<View>(R.id.swipe_refresh)!! as SwipeRefreshLayout
        recyclerView = findView<View>(R.id.recyclerView)!! as RecyclerView
        val manager = LinearLayoutManager(context)
        recyclerView.layoutManager = manager
        adapter = WaitModifyVideoAdapter()
        recyclerView.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener {
            // Load-more raises page and requests it, and the callbacks lower it again if the load
            // fails.
            page++
            loadData()
        }
        adapter.setOnItemClickListener { adapter1, view, position ->
            val bean = adapter.data[position] as ScriptVideoListResult.DataBean.ListBean
                val bundle = Bundle()
                bundle.putString("id", bean.id)
                bundle.putString("url", bean.native_video_url)
                // The player receives type 2 together with id and url, where the review list sends
                // 1.
                bundle.putString("type", "2")
                startFragment(WSVideoPlayFragment::class.java, bundle)

        }
        // Child clicks are told apart by view id, and any other id does nothing.
        adapter.setOnItemChildClickListener { adapter1, view, position ->
            val bean = adapter.data[position] as ScriptVideoListResult.DataBean.ListBean
            if(view.id == R.id.ll_all){
                val fragment = WSExpandAllFragment()
                val bundle = Bundle()
                // Each entry of reason_text goes on its own line, so two reasons a and b become a,
                // a newline, then b.
                bundle.putString("text", (adapter.data[position] as ScriptVideoListResult.DataBean.ListBean).reason_text.joinToString("\n"))
                fragment.arguments = bundle
                showFragment(fragment)
            }else if(view.id == R.id.retake){
                val bundle = Bundle()
                bundle.putString("id", bean.id)
                // Only the video id is passed to LookScriptFragment.
                startFragment(LookScriptFragment::class.java, bundle)
            }
        }
        swipe_refresh.setOnRefreshListener {
            page = 1
            loadData()
        }
    }

}
