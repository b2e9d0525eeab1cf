/*
 * Lists the notes assigned for writing, each with a countdown to expiry, and offers per-row
 * actions to open the editor or delete the note. Paging works as in the review list, while count
 * holds the server's total and goes down locally on each delete or expiry to keep the header text
 * current. A shared ConsultationTimer calls onTick, which on the UI thread lowers each item's
 * allot_end_time by one and drops items that fall below zero. The listener is added in
 * onContentViewCreated and removed in onDestroyView. When the list empties, an empty layout offers
 * a button that opens WSGetNotesFragment and closes this screen.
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
import cn.fenvatec.app.base.TimeUtil
import cn.fenvatec.app.result.DeleteWaitWriteResult
import cn.fenvatec.app.result.WaitWriteNoteResult
import cn.fenvatec.app.result.WaitWriteNoteResult.DataBean.ListBean
import cn.fenvatec.common.AudioUtils
import com.dalritec.core.base.ApiClient
import com.dalritec.core.ui.BaseSimpleFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.ConsultationTimer
import unnamed.ConsultationTimerListener
import unnamed.ItemWaitWriteBinding
import unnamed.Logger2
import unnamed.NoteCheckDialogFragment
import unnamed.NoteDeleteItemDialogFragment

class WSWaitingWriteFragment : BaseSimpleFragment<ActivityViewModel, WaitWriteNoteResult, WaitWriteNoteResult>(), ConsultationTimerListener {
    private var pageIndex = 1
    /**
     * The server total from the last successful refresh, lowered by deletes and expiries; it can
     * differ from items.size because items holds only the pages loaded so far.
     */
    var count :Int = 0
    val items = ArrayList<WaitWriteNoteResult.DataBean.ListBean>()

    //领取按钮事件
    private var claimButton: TextView? = null

    /**
     * 删除条目
     */
    private fun deleteItem(position: Int) {
        // The item is captured now and later removed by identity, so the right note is still
        // removed if positions shift while the request is in flight.
        val item = items[position]

        val params = HashMap<String, String>()
        params["bindid"] = item.id
        request(AppCBSApi::class.java, "deleteWaitWriteItem", params, object : ApiCallback<DeleteWaitWriteResult> {
            override fun onRequest(api: Call<DeleteWaitWriteResult>) {
                Logger2.debug("WSGetNotesFragment", api.toString())
            }

            override fun onWaiting(api: Call<DeleteWaitWriteResult>) {
                Logger2.debug("WSGetNotesFragment", api.toString())
            }

            override fun onResponse(api: Call<DeleteWaitWriteResult>?, resp: DeleteWaitWriteResult?) {
                if (resp == null) return

                // On success the header count drops by one and the row is removed; if the list is
                // now empty, a refresh pulls in any notes from later pages.
                if (resp.isSuccess) {
                    val txt = findView<View>(R.id.tv_top_tips) as TextView?
                    count--
                    if (txt != null) txt.text = "共" + count + "篇笔记可编辑"
                    items.remove(item)
                    notifyDataChanged()
                    toast("删除成功")
                    if (items.size == 0) {
                        startRefresh()
                    }
                } else {
                    // When the server refuses the delete, the list is reloaded so it matches the
                    // server again.
                    toast(resp.msg)
                    startRefresh()
                }

            }

            // Transport failures are only logged, and the list stays as it is.
            override fun onFailure(api: Call<DeleteWaitWriteResult>, t: Throwable) {
                Logger2.debug("WSGetNotesFragment", api.toString())
            }

            override fun onNoNetwork(api: Call<DeleteWaitWriteResult>) {
                toast(getResString(R.string.error_no_network_tip))
            }
        })
    }

    /**
     * An inner class so its click handlers can call request, startFragment and deleteItem and read
     * items on the fragment.
     */
    inner class WriteHolder(view: View?, val binding: ItemWaitWriteBinding) : BaseSimpleFragment.SimpleViewHolder(view) {
        fun bind(position: Int, item: ListBean) {
            val data = item as ListBean
            binding.tvTitle.text = data.title
            // allot_end_time is a remaining duration that updateExpireTimes lowers by one on each
            // tick, so this text changes whenever the rows are bound again.
            binding.tvExpireTime.text = TimeUtil.formatDurationCn(data.allot_end_time) + "后过期"

            binding.layoutWrite.setOnClickListener { view ->
                if (AudioUtils.isFastClick("itemBtnWrite")) return@setOnClickListener

                val params = HashMap<String, String>()
                params["bindid"] = data.id
                params["qid"] = data.qid
                // Asks the server whether the note may be edited before the editor is opened.
                request(AppCBSApi::class.java, "checkIsedit", params, object : ApiCallback<DeleteWaitWriteResult> {
                    override fun onRequest(api: Call<DeleteWaitWriteResult>) {
                        Logger2.debug("WSGetNotesFragment", api.toString())
                    }

                    override fun onWaiting(api: Call<DeleteWaitWriteResult>) {
                        Logger2.debug("WSGetNotesFragment", api.toString())
                    }

                    override fun onResponse(api: Call<DeleteWaitWriteResult>?, resp: DeleteWaitWriteResult?) {
                        if (resp == null) return

                        if (resp.isSuccess) {
                            // Both branches open WSNoteWritingFragment with type "edit"; the
                            // status argument is added only when status is "1".
                            if(data.status == "1") {
                                val b = Bundle()
                                b.putString("bindid", data.id)
                                b.putString("qid", data.qid)
                                b.putString("title", data.title)
                                b.putString("status", data.status)
                                b.putString("type", "edit")
                                startFragment(WSNoteWritingFragment::class.java, b)
                            }else {
                                val b = Bundle()
                                b.putString("bindid", data.id)
                                b.putString("qid", data.qid)
                                b.putString("title", data.title)
                                b.putString("type", "edit")
                                startFragment(WSNoteWritingFragment::class.java, b)
                            }
                        } else {
                            // A 721 reply shows a confirm dialog titled with the server message,
                            // and confirming deletes this row through deleteItem.
                            if (resp.code == 721) {
                                val dialog = NoteCheckDialogFragment()
                                val args = Bundle()
                                args.putString("Title", resp.msg)
                                dialog.setArguments(args)
                                dialog.setOnConfirmListener {
                                    deleteItem(position)
                                }
                                dialog.show(childFragmentManager, "NoteCheckDialog")
                            } else {
                                toast(resp.msg)
                            }

                        }

                    }

                    override fun onFailure(api: Call<DeleteWaitWriteResult>, t: Throwable) {
                        Logger2.debug("WSGetNotesFragment", api.toString())
                    }

                    override fun onNoNetwork(api: Call<DeleteWaitWriteResult>) {
                        toast(getResString(R.string.error_no_network_tip))
                    }
                })
            }

            binding.tvDelete.setOnClickListener { v ->
                if (AudioUtils.isFastClick("itemBtnDelete")) return@setOnClickListener
                val dialog = NoteDeleteItemDialogFragment()
                val args = Bundle()
                args.putString("Title", data.title)
                dialog.setArguments(args)
                dialog.setOnConfirmListener {
                    // The index is looked up when the dialog is confirmed, because ticks or other
                    // deletes may have moved or removed the row since; an index of -1 means the
                    // note is gone and nothing is sent.
                    val current = items.indexOf(data)
                    if (current >= 0) deleteItem(current)
                }
                dialog.show(getFragment().getChildFragmentManager(), "NoteDeleteItemDialog")
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is WriteHolder) {
            holder.bind(position, items[position])
        }
    }

    override fun createLoadMoreCall(): Call<WaitWriteNoteResult> {
        // Same paging scheme as the review list: 10 per page, with the page advanced once the
        // page has loaded.
        val params = HashMap<String, String>()
        params["page"] = (pageIndex + 1).toString()
        params["page_size"] = "10"
        return ApiClient.getInstance().createCBSRequestCall(this@WSWaitingWriteFragment, AppCBSApi::class.java, "getWaitWriteDataList", params, false)
    }

    override fun onLoadMoreSuccess(api: Call<WaitWriteNoteResult>?, resp: WaitWriteNoteResult?) {
        super.onLoadMoreSuccess(api, resp)

        if (resp != null && resp.isSuccess) {
            pageIndex++
            items.addAll(resp.data.list)
        }
    }

    override fun onRefreshSuccess(api: Call<WaitWriteNoteResult>?, resp: WaitWriteNoteResult?) {
        super.onRefreshSuccess(api, resp)

        // Cleared before the success check, so a failed refresh shows an empty list.
        items.clear()
        if (resp != null && resp.isSuccess) {
            items.addAll(resp.data.list)

            val txt = findView<View>(R.id.tv_top_tips) as TextView?
            count = resp.data.count
            if (txt != null)
                txt.text = "共" + resp.data.count + "篇笔记可编辑"
            //笔记为空
            if (resp.data.list.size == 0) {
                // Only a successful empty first page installs the claim layout; its button opens
                // WSGetNotesFragment in WSGetNotesActivity and then finishes this screen.
                val noDataView = setEmptyLayout(R.layout.note_list_no_data_write)
                claimButton = noDataView?.findViewById<TextView>(R.id.tv_btn_claim)
                claimButton?.setOnClickListener { view ->
                    startFragment(WSGetNotesFragment::class.java, WSGetNotesActivity::class.java)
                    finish()
                }
            } else {
                setEmptyLayout(0)
            }
        }
    }

    override fun createRefreshCall(): Call<WaitWriteNoteResult> {
        pageIndex = 1
        val params = HashMap<String, String>()
        params["page"] = pageIndex.toString()
        params["page_size"] = "10"
        return ApiClient.getInstance().createCBSRequestCall(this@WSWaitingWriteFragment, AppCBSApi::class.java, "getWaitWriteDataList", params, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pageIndex = 1
        startRefresh(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BaseSimpleFragment.SimpleViewHolder {
        val itemView = inflater.inflate(R.layout.item_wait_write, parent, false)
        val binding = ItemWaitWriteBinding.bind(itemView)
        return WriteHolder(itemView, binding)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)

        setRefreshEnabled(true)
        setLoadMoreEnabled(true)

        //置顶
        setHeaderLayout(R.layout.top_item_wait_layout)
        getRecyclerView().setBackgroundColor(Color.parseColor("#F3F3F3"))
        // Registered here and removed in onDestroyView, so ticks reach the fragment only while its
        // view exists.
        val bus = ConsultationTimer.getInstance()
        bus.addListener(this)
    }


    /**
     * 剩余时间递减，移除已过期的笔记
     */
    @Synchronized
    fun updateExpireTimes() {
        // Runs on the UI thread through the post in onTick; the iterator lets expired items be
        // removed during the loop without breaking iteration.
        val iter = items.iterator()
        while (iter.hasNext()) {
            val item = iter.next()

            // Example: an item at 1 becomes 0 and stays; on the next tick 0 gives -1, so it is
            // removed, one tick after it reached zero.
            val et = item.allot_end_time - 1
            if (et < 0) {
                iter.remove()
                // The header and list updates are posted and run after this loop ends; count drops
                // once for each removed item.
                val txt = findView<View>(R.id.tv_top_tips) as TextView?
                if (txt != null) txt.post {
                    count--
                    txt.text = "共" + count + "篇笔记可编辑"
                }
                getRecyclerView().post {
                    notifyDataChanged()
                    // By the time this posted block runs, items reflects the whole pass, so the
                    // claim layout appears once the last item has expired.
                    if (items.size == 0) {
                        val noDataView = setEmptyLayout(R.layout.note_list_no_data_write)
                        claimButton = noDataView?.findViewById<TextView>(R.id.tv_btn_claim)
                        claimButton?.setOnClickListener { view ->
                            startFragment(WSGetNotesFragment::class.java, WSGetNotesActivity::class.java)
                            finish()
                        }
                    }
                }
            } else {
                item.allot_end_time = et
            }
        }
        // Posted after every pass so the countdown text of the remaining rows is drawn again.
        getRecyclerView().post {
            notifyDataChanged()
        }
    }

    override fun onTick() {
        getRecyclerView().post {
            // The size check skips the pass when nothing is listed; posting keeps access to items
            // on the UI thread.
            if (items.size > 0) updateExpireTimes()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ConsultationTimer.getInstance().removeListener(this)
    }
}
