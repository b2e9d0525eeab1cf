/*
 * Lists notes waiting for the user's changes, taken from getModifyNoteList, with refresh,
 * load-more and a header count, and counts down a remaining time on each note. Once the content
 * view exists the fragment registers with the shared ConsultationTimer. Each onTick posts to the
 * RecyclerView, so countdownAndExpire runs on the main thread, lowers every note's allot_end_time
 * by one and removes the notes that drop below zero. pendingCount starts from the refresh result's
 * count and falls by one for each removed note, keeping the header text in step. The listener is
 * removed in onDestroyView, paired with the add in onContentViewCreated.
 */
package cn.fenvatec.app.workstation.note

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.base.TimeUtil
import cn.fenvatec.app.result.ModifyNoteResult
import cn.fenvatec.common.AudioUtils
import com.dalritec.core.base.ApiClient
import com.dalritec.core.ui.BaseSimpleFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ConsultationTimer
import unnamed.ConsultationTimerListener
import unnamed.ItemWaitModifyBinding

class WSWaitModifyFragment : BaseSimpleFragment<ActivityViewModel, ModifyNoteResult, ModifyNoteResult>(),
    ConsultationTimerListener {

    /**
     * Last page loaded, counted from 1; refresh resets it and a successful load-more raises it by
     * one.
     */
    private var pageNumber = 1

    override fun onLoadMoreSuccess(call: Call<ModifyNoteResult>?, result: ModifyNoteResult?) {
        super.onLoadMoreSuccess(call, result)
        // A null or failed result leaves pageNumber as it is, so the next load-more asks for the
        // same page again.
        if (result != null && result.isSuccess()) {
            pageNumber++
            items.addAll(result.data.list)
        }
    }

    override fun onRefreshSuccess(call: Call<ModifyNoteResult>?, result: ModifyNoteResult?) {
        super.onRefreshSuccess(call, result)
        // Cleared before the check, so a failed refresh shows the empty layout instead of stale
        // rows.
        items.clear()
        if (result != null && result.isSuccess()) {
            items.addAll(result.data.list)
            val tv_top_tips: TextView? = findView<View>(R.id.tv_top_tips) as TextView?
            pendingCount = result.data.count
            tv_top_tips?.setText("共" + result.data.count + "篇笔记需要您修改")
        }
    }

    private val items: MutableList<ModifyNoteResult.DataBean.ListBean> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is WaitModifyViewHolder) {
            holder.bind(position, items.get(position))
        }
    }

    override fun createLoadMoreCall(): Call<ModifyNoteResult> {
        val map: MutableMap<String, String> = HashMap()
        // Always the page after the last one loaded: page 2 after a refresh.
        map.put("page", (pageNumber + 1).toString())
        map.put("page_size", "10")
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java, "getModifyNoteList", map, false)
    }

    override fun createRefreshCall(): Call<ModifyNoteResult> {
        pageNumber = 1
        val map: MutableMap<String, String> = HashMap()
        map.put("page", pageNumber.toString())
        map.put("page_size", "10")
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java, "getModifyNoteList", map, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageNumber = 1
        // The first page loads as the fragment is created, without the refresh spinner.
        startRefresh(false)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseSimpleFragment.SimpleViewHolder {
        val view = layoutInflater.inflate(R.layout.item_wait_modify, parent, false)
        val binding = ItemWaitModifyBinding.bind(view)!!
        return WaitModifyViewHolder(view, binding)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        setRefreshEnabled(true)
        setLoadMoreEnabled(true)
        setEmptyLayout(R.layout.view_note_no_data_default)
        getRecyclerView().setBackgroundColor(Color.parseColor("#F3F3F3"))
        setHeaderLayout(R.layout.top_item_wait_layout)
        // Registered only once the view exists, since onTick works on the RecyclerView; removed in
        // onDestroyView.
        ConsultationTimer.getInstance().addListener(this)
    }

    /**
     * Header count, kept apart from items.size: it starts from the server's count and loses one
     * for each note that expires.
     */
    private var pendingCount = 0

    override fun onTick() {
        // Posting runs the countdown on the main thread through the RecyclerView's queue, whatever
        // thread calls onTick; with no items nothing is done.
        getRecyclerView().post(Runnable {
            if (items.size > 0) {
                countdownAndExpire()
            }
        })
    }


    // Counts every note's remaining time down by one and drops the notes that have run out.
    @Synchronized
    private fun countdownAndExpire() {
        val iterator: MutableIterator<ModifyNoteResult.DataBean.ListBean> = items.iterator()
        while (iterator.hasNext()) {
            val next: ModifyNoteResult.DataBean.ListBean = iterator.next()
            // Example: a note at 1 becomes 0 and stays in the list; a note at 0 would go to -1 and
            // is removed, so a note stays one tick after reaching 0.
            val time = next.allot_end_time - 1
            if (time < 0) {
                // Removing through the iterator is what allows dropping entries mid-loop;
                // items.remove here would make the next iterator.next() throw
                // ConcurrentModificationException.
                iterator.remove()
                val tv_top_tips: TextView? = findView<View>(R.id.tv_top_tips) as TextView?
                tv_top_tips?.post(Runnable {
                    // Lowered inside the posted block, so the count and the header text change
                    // together, once for each removed note.
                    pendingCount--
                    tv_top_tips?.setText("共" + pendingCount + "篇笔记需要您修改")
                })
                getRecyclerView().post(Runnable {
                    // Each removal posts a full adapter refresh, and once the list is empty
                    // notifyDataChanged is also called on the base class.
                    getRecyclerView().getAdapter()!!.notifyDataSetChanged()
                    if (items.size == 0) {
                        notifyDataChanged()
                    }
                })
                // Skips the write-back below, since the removed entry is no longer in the list.
                continue
            }
            next.allot_end_time = time
        }
        // One more full redraw after the loop, so every row shows its new remaining time.
        getRecyclerView().post(Runnable { getRecyclerView().getAdapter()!!.notifyDataSetChanged() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ConsultationTimer.getInstance().removeListener(this)
    }

    class WaitModifyViewHolder(
        view: View?,
        private val mBinding: ItemWaitModifyBinding
    ) : BaseSimpleFragment.SimpleViewHolder(view) {
        fun bind(position: Int, item: ModifyNoteResult.DataBean.ListBean) {
            // The nested list of refuse_remark reasons is rebuilt on every bind, with a new layout
            // manager and a new PassReasonAdapter.
            val rv = mBinding.recycleItemPass
            rv.setLayoutManager(LinearLayoutManager(itemView.getContext()))
            val adapter = PassReasonAdapter()
            rv.setAdapter(adapter)
            adapter.setList(item.refuse_remark)
            // A tap on a reason acts like a tap on the row: the same fast-click and network checks
            // and the same arguments.
            adapter.setOnItemClickListener { _, _, _ ->
                if (AudioUtils.isFastClick()) {
                    return@setOnItemClickListener
                }
                // Without a network connection a toast is shown and the writing fragment is not
                // opened.
                if (getFragment().hasConnectedNetwork() == false) {
                    getFragment().toast(getFragment().getResString(R.string.dialog_text_m2))
                    return@setOnItemClickListener
                }
                val bundle = Bundle()
                // status is passed on only when it is "1"; otherwise the bundle carries the same
                // bindid, title and type, without status.
                if (!TextUtils.isEmpty(item.status) && item.status == "1") {
                    bundle.putString("status", item.status)
                    bundle.putString("bindid", item.id)
                    bundle.putString("title", item.title)
                    bundle.putString("type", "modify")
                } else {
                    bundle.putString("bindid", item.id)
                    bundle.putString("title", item.title)
                    bundle.putString("type", "modify")
                }
                getFragment().startFragment(WSNoteWritingFragment::class.java, bundle)
            }
            mBinding.tvTitle.setText(item.title)
            mBinding.tvSubmitTime.setText(item.doctor_submit_time)
            // Formats the current allot_end_time; the countdown's redraws rebind the row, so the
            // text falls with each tick.
            mBinding.tvExpireTime.setText(TimeUtil.formatDurationCn(item.allot_end_time) + "后过期")
            mBinding.layoutItem.setOnClickListener { _ ->
                if (AudioUtils.isFastClick()) {
                    return@setOnClickListener
                }
                if (getFragment().hasConnectedNetwork() == false) {
                    getFragment().toast(getFragment().getResString(R.string.dialog_text_m2))
                    return@setOnClickListener
                }
                val bundle = Bundle()
                if (!TextUtils.isEmpty(item.status) && item.status == "1") {
                    bundle.putString("status", item.status)
                    bundle.putString("bindid", item.id)
                    bundle.putString("title", item.title)
                    bundle.putString("type", "modify")
                } else {
                    bundle.putString("bindid", item.id)
                    bundle.putString("title", item.title)
                    bundle.putString("type", "modify")
                }
                getFragment().startFragment(WSNoteWritingFragment::class.java, bundle)
            }
        }

    }
}
