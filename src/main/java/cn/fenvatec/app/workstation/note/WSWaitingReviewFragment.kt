/*
 * Shows the server's paged list of notes still under review, with a header giving the total count
 * and an empty-state layout when nothing is listed. onCreate starts a refresh that asks for page
 * 1; each load-more asks for pageIndex + 1 and moves pageIndex forward only after a successful
 * reply, while a refresh clears items and fills them again. Tapping a row opens that note's
 * viewurl in SimpleWebFragment.
 */
package cn.fenvatec.app.workstation.note

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.ReviewNoteResult
import cn.fenvatec.app.result.ReviewNoteResult.DataBean.ListBean
import cn.fenvatec.common.AudioUtils
import cn.fenvatec.common.SimpleWebFragment
import com.dalritec.core.base.ApiClient
import com.dalritec.core.ui.BaseSimpleFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ItemWaitReviewBinding

/**
 * Paged list of notes under review; each page holds 10 items, and pageIndex tracks the last page
 * loaded.
 */
class WSWaitingReviewFragment : BaseSimpleFragment<ActivityViewModel, ReviewNoteResult, ReviewNoteResult>() {
    /**
     * Set back to 1 by both onCreate and createRefreshCall, so a refresh always restarts paging.
     */
    private var pageIndex = 1
    val items = ArrayList<ListBean>()

    /**
     * A nested class, not an inner one, so it reaches the fragment through getFragment() rather
     * than through the outer instance.
     */
    class ReviewHolder(view: View?, val binding: ItemWaitReviewBinding) : BaseSimpleFragment.SimpleViewHolder(view) {
        fun bind(position: Int, item: ListBean) {
            binding.tvTitle.text = item.title
            binding.tvSubmitTime.text = item.doctor_submit_time
            binding.layoutItem.setOnClickListener { view ->
                if (AudioUtils.isFastClick()) return@setOnClickListener

                // Rapid repeat taps are dropped by isFastClick first, so a burst of taps opens
                // only one web page.
                val data = Bundle()
                data.putString("BaseWebFragment.LoadUrl", item.viewurl)
                getFragment().startFragment(SimpleWebFragment::class.java, data)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only ReviewHolder instances are bound; position indexes straight into items, so items must
     * match getItemCount when binding happens.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ReviewHolder) {
            holder.bind(position, items[position])
        }
    }

    override fun createLoadMoreCall(): Call<ReviewNoteResult> {
        // Asks for the page after the last one loaded, so after a refresh (page 1) the first
        // load-more asks for page 2.
        val params = HashMap<String, String>()
        params["page"] = (pageIndex + 1).toString()
        params["page_size"] = "10"
        return ApiClient.getInstance().createCBSRequestCall(this@WSWaitingReviewFragment, AppCBSApi::class.java, "getReviewNoteList", params, false)
    }

    override fun onLoadMoreSuccess(api: Call<ReviewNoteResult>?, resp: ReviewNoteResult?) {
        super.onLoadMoreSuccess(api, resp)

        if (resp != null && resp.isSuccess) {
            // Appends the new page to the end; a failed or null response leaves the list
            // and pageIndex unchanged.
            pageIndex++
            items.addAll(resp.data.list)
        }
    }

    override fun onRefreshSuccess(api: Call<ReviewNoteResult>?, resp: ReviewNoteResult?) {
        super.onRefreshSuccess(api, resp)

        // Items are cleared before the success check, so a failed or null refresh leaves an empty
        // list and leaves the header text as it was.
        items.clear()
        if (resp != null && resp.isSuccess) {
            items.addAll(resp.data.list)

            val txt = findView<View>(R.id.tv_top_tips) as TextView?
            if (txt != null)
                // The header shows the server's total, not items.size; with a count of 25, items
                // holds 10 after a refresh while the header says 25.
                txt.text = "共" + resp.data.count + "篇笔记正在审核中"
        }
    }

    override fun createRefreshCall(): Call<ReviewNoteResult> {
        pageIndex = 1
        val params = HashMap<String, String>()
        params["page"] = pageIndex.toString()
        params["page_size"] = "10"
        return ApiClient.getInstance().createCBSRequestCall(this@WSWaitingReviewFragment, AppCBSApi::class.java, "getReviewNoteList", params, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pageIndex = 1
        startRefresh(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseSimpleFragment.SimpleViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_wait_review, parent, false)
        val binding = ItemWaitReviewBinding.bind(itemView)
        return ReviewHolder(itemView, binding)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)

        // Turns on both pull-to-refresh and load-more; the empty layout is shown when the list has
        // no items.
        setRefreshEnabled(true)
        setLoadMoreEnabled(true)
        setEmptyLayout(R.layout.view_note_no_data_default_review)
        getRecyclerView().setBackgroundColor(Color.parseColor("#F3F3F3"))

        //置顶
        setHeaderLayout(R.layout.top_item_wait_layout)
    }
}
