/*
 * Lists notes from the getPassNoteList call with pull-to-refresh, load-more and a header line with
 * a count, the same way as WSOnLineFragment. The request here carries no type entry, which is what
 * sets it apart from the online list. A refresh resets pageNumber to 1 and replaces items, and a
 * successful load-more appends one page and raises pageNumber. getItemCount and onBindViewHolder
 * read items, and tapping a row opens the note's viewurl in SimpleWebFragment.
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
import cn.fenvatec.app.result.PassNoteResult
import cn.fenvatec.common.AudioUtils
import cn.fenvatec.common.SimpleWebFragment
import com.dalritec.core.base.ApiClient
import com.dalritec.core.ui.BaseSimpleFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ItemWaitPassBinding

class WSPassFragment : BaseSimpleFragment<ActivityViewModel, PassNoteResult, PassNoteResult>() {
    /**
     * Last page loaded, counted from 1; refresh sets it to 1 and only a successful load-more
     * raises it.
     */
    private var pageNumber = 1

    override fun onLoadMoreSuccess(call: Call<PassNoteResult>?, result: PassNoteResult?) {
        super.onLoadMoreSuccess(call, result)
        // A null or failed result adds nothing and leaves the page counter where it was.
        if (result != null && result.isSuccess()) {
            pageNumber++
            items.addAll(result.data.list)
        }
    }

    override fun onRefreshSuccess(call: Call<PassNoteResult>?, result: PassNoteResult?) {
        super.onRefreshSuccess(call, result)
        // Cleared whatever the result, so a null or failed refresh leaves an empty list and the
        // empty layout can show.
        items.clear()
        if (result != null && result.isSuccess()) {
            items.addAll(result.data.list)
            // The header shows data.count from the result, which can differ from the number of
            // rows loaded so far.
            val tv_top_tips = findView<View>(R.id.tv_top_tips) as TextView?
            tv_top_tips?.setText("共" + result.data.count + "篇笔记审核通过")
        }
    }

    private val items: MutableList<PassNoteResult.DataBean.ListBean> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is PassViewHolder) {
            holder.bind(position, items[position])
        }
    }

    override fun createLoadMoreCall(): Call<PassNoteResult> {
        // Asks for the page after the last one loaded: after a refresh the next load-more asks for
        // page 2.
        val map: MutableMap<String, String> = HashMap()
        // Example: after a refresh pageNumber is 1, so this asks for page 2; if that succeeds,
        // pageNumber becomes 2 and the next call asks for page 3.
        map["page"] = (pageNumber + 1).toString()
        map["page_size"] = "10"
        // No type entry is sent, unlike the online list's request, which sends type 2 to the same
        // call.
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java, "getPassNoteList", map, false)
    }

    override fun createRefreshCall(): Call<PassNoteResult> {
        // Reset as the call is built, so a later load-more counts from page 1 even if this refresh
        // fails.
        pageNumber = 1
        val map: MutableMap<String, String> = HashMap()
        map["page"] = pageNumber.toString()
        map["page_size"] = "10"
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java, "getPassNoteList", map, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageNumber = 1
        // The first page loads as the fragment is created, without the pull-to-refresh spinner.
        startRefresh(false)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseSimpleFragment.SimpleViewHolder {
        // attachToRoot false lets RecyclerView attach the row while it still gets the parent's
        // layout params.
        val view = layoutInflater.inflate(R.layout.item_wait_pass, parent, false)
        val binding = ItemWaitPassBinding.bind(view)!!
        return PassViewHolder(view, binding)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        setRefreshEnabled(true)
        setLoadMoreEnabled(true)
        // Shown by the base class when there are no items; each list uses its own empty layout.
        setEmptyLayout(R.layout.view_note_no_data_default_pass)
        getRecyclerView().setBackgroundColor(Color.parseColor("#F3F3F3"))
        setHeaderLayout(R.layout.top_item_wait_layout)
    }

    class PassViewHolder(view: View?, private val mDinding: ItemWaitPassBinding) :
        BaseSimpleFragment.SimpleViewHolder(view) {
        fun bind(position: Int, item: PassNoteResult.DataBean.ListBean) {
            mDinding.tvTitleUp.setText(item.titleup)
            // Both the time and the title come straight from the row's item; the title gets a "#"
            // in front.
            mDinding.tvSubmitTime.setText(item.doctor_submit_time)
            mDinding.tvTitle.setText("#" + item.title)
            mDinding.layoutItem.setOnClickListener { _ ->
                if (AudioUtils.isFastClick()) {
                    return@setOnClickListener
                }
                val bundle = Bundle()
                bundle.putString("BaseWebFragment.LoadUrl", item.viewurl)
                getFragment().startFragment(SimpleWebFragment::class.java, bundle)
            }
        }

    }

}
