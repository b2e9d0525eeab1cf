/*
 * Shows a paged list of case-share items fetched with review_status "3", with a header tip and a
 * per-row withdraw control. onContentViewCreated adds the header, enables refresh and load-more,
 * starts the first load and finds the tip view. The base class calls createRefreshCall or
 * createLoadMoreCall, and the success callbacks fill shareList, which the adapter methods read.
 * The page counter is shared: refresh resets it, load-more raises it, and a failure lowers it.
 * Rows talk to the rest of the app only through local broadcasts: play requests, withdraw details
 * and list status. A fragment result of case-share-changed or pass-list-changed starts a fresh
 * refresh.
 */
package cn.fenvatec.app.usercenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.CaseShareListResullt
import cn.fenvatec.app.result.CaseShareListResullt.CaseShareBeen
import cn.fenvatec.app.result.CaseShareListResullt.ListStatus
import com.dalritec.core.base.ApiClient
import com.dalritec.core.ui.BaseSimpleFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.BroadcastRegistry
import com.bumptech.glide.Glide
import unnamed.PassItemBinding
import unnamed.ScreenAdapter

class UCCaseSharePassListFragment : BaseSimpleFragment<ActivityViewModel
        , CaseShareListResullt, CaseShareListResullt>() {
    // Header text view found after the header layout is set. It stays null if not found, and
    // refresh writes to it only when tips is non-empty.
    private var tipsView: TextView? = null
    // Sent as page_size with every request, so each page asks for 20 items.
    private val pageSize = 20
    // Refresh resets this to 1, load-more raises it, and a failed load-more lowers it again. For
    // example, 1 becomes 2 on load-more, returns to 1 on failure, and the retry asks for 2.
    private var page = 1
    // Backs the adapter. A refresh success clears and refills it, and a load-more success appends
    // to it.
    private val shareList = mutableListOf<CaseShareBeen>()

    // Packs the ListStatus under the list-status key and broadcasts it with the
    // list-status-changed action after any successful page that carries review_statics.
    private fun sendListStatus(listStatus: ListStatus) {
        val bundle = Bundle()
        bundle.putParcelable(BroadcastRegistry.CloseBroadcast.keyListStatus(), listStatus)
        sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.actionListStatusChanged(), bundle)
    }

    // Holder for one item_caseshare_pass row; binding comes from the view inflated in
    // onCreateViewHolder.
    inner class PassItemHolder(view: View?, val binding: PassItemBinding) : SimpleViewHolder(view) {

        @SuppressLint("ResourceType")
        fun bind(position: Int, itemBeen: CaseShareBeen) {

            binding.shotTimeStart.text = itemBeen.shot_time_str_start
            binding.shotTimeEnd.text = itemBeen.shot_time_str_end
            // With an empty title, video_seq_title becomes the main text and seqTitle turns
            // INVISIBLE, keeping its space. Otherwise both are shown.
            if (TextUtils.isEmpty(itemBeen.title)) {
                binding.seqTitle.visibility = View.INVISIBLE
                binding.titleText.text = itemBeen.video_seq_title
            } else {
                binding.seqTitle.visibility = View.VISIBLE
                binding.seqTitle.text = itemBeen.video_seq_title
                binding.titleText.text = itemBeen.title
            }


            // A direction of 1 uses the horizontal layout and its withdraw control, and any other
            // value uses the vertical ones. Every visibility is set on each bind because holders
            // are recycled between rows of both directions.
            if (itemBeen.direction == 1) {
                binding.horizontalLayout.visibility = View.VISIBLE
                binding.verticalLayout.visibility = View.GONE
                // These defaults are then overridden by the withdraw_status check below, which
                // decides the final look of the horizontal control.
                binding.horizontalWithdraw.visibility = View.VISIBLE
                binding.verticalWithdraw.visibility = View.GONE

                Glide.with(context!!)
                    .load(itemBeen.video_litpic)
                    .placeholder(R.drawable.img_video_no)
                    .into(binding.horizontalCover)
                // A withdraw_status of 3 hides the control but keeps its space, 0 shows the back
                // text with icon_back, and any other value shows the backed text with
                // icon_already. For example, status 1 shows the backed label.
                if (itemBeen.withdraw_status == 3) {
                    binding.horizontalWithdraw.visibility = View.INVISIBLE
                } else if (itemBeen.withdraw_status == 0) {
                    binding.horizontalWithdraw.visibility = View.VISIBLE
                    binding.horizontalWithdraw.text = resources.getString(R.string.caseshare_back)
                    // setCompoundDrawables draws a drawable at its current bounds, so the bounds
                    // are set to its minimum size first. Without this the icon would draw at zero
                    // size.
                    val vectorDrawableCompat = resources.getDrawable(R.drawable.icon_back)
                    vectorDrawableCompat.setBounds(0, 0,
                        vectorDrawableCompat.minimumWidth, vectorDrawableCompat.minimumHeight)
                    binding.horizontalWithdraw.setCompoundDrawables(vectorDrawableCompat, null, null, null)
                } else {
                    binding.horizontalWithdraw.visibility = View.VISIBLE
                    binding.horizontalWithdraw.text = resources.getString(R.string.caseshare_backed)
                    val vectorDrawableCompat = resources.getDrawable(R.drawable.icon_already)
                    vectorDrawableCompat.setBounds(0, 0,
                        vectorDrawableCompat.minimumWidth, vectorDrawableCompat.minimumHeight)
                    binding.horizontalWithdraw.setCompoundDrawables(vectorDrawableCompat, null, null, null)
                }
            } else {
                // Mirrors the horizontal branch: the vertical withdraw control is shown by
                // default, then set by withdraw_status.
                binding.verticalWithdraw.visibility = View.VISIBLE
                binding.horizontalLayout.visibility = View.GONE
                binding.verticalLayout.visibility = View.VISIBLE
                binding.horizontalWithdraw.visibility = View.GONE

                Glide.with(context!!)
                    .load(itemBeen.video_litpic)
                    .placeholder(R.drawable.img_vertical_video_no)
                    .into(binding.verticalCover)
                // Same three cases as the horizontal control: 3 means INVISIBLE, 0 means the back
                // label and icon, anything else means the backed label and icon.
                if (itemBeen.withdraw_status == 3) {
                    binding.verticalWithdraw.visibility = View.INVISIBLE
                } else if (itemBeen.withdraw_status == 0) {
                    binding.verticalWithdraw.visibility = View.VISIBLE
                    binding.verticalWithdraw.text = resources.getString(R.string.caseshare_back)
                    val vectorDrawableCompat = resources.getDrawable(R.drawable.icon_back)
                    vectorDrawableCompat.setBounds(0, 0,
                        vectorDrawableCompat.minimumWidth, vectorDrawableCompat.minimumHeight)
                    binding.verticalWithdraw.setCompoundDrawables(vectorDrawableCompat, null, null, null)
                } else {
                    binding.verticalWithdraw.visibility = View.VISIBLE
                    binding.verticalWithdraw.text = resources.getString(R.string.caseshare_backed)
                    val vectorDrawableCompat = resources.getDrawable(R.drawable.icon_already)
                    vectorDrawableCompat.setBounds(0, 0,
                        vectorDrawableCompat.minimumWidth, vectorDrawableCompat.minimumHeight)
                    binding.verticalWithdraw.setCompoundDrawables(vectorDrawableCompat, null, null, null)
                }
            }
            // Listeners are set again on every bind, so each click uses the item now bound to this
            // recycled row.
            binding.horizontalCover.setOnClickListener {
                playPassVideo(itemBeen, this@UCCaseSharePassListFragment, it)
            }
            binding.verticalCover.setOnClickListener {
                openPassVideo(itemBeen, this@UCCaseSharePassListFragment, it)
            }
            // Both withdraw controls send the same open-withdraw broadcast for the current item.
            binding.verticalWithdraw.setOnClickListener {
                openWithdrawDetail(itemBeen, this@UCCaseSharePassListFragment, it)
            }
            binding.horizontalWithdraw.setOnClickListener {
                openWithdrawDetailAlt(itemBeen, this@UCCaseSharePassListFragment, it)
            }
        }

        /**
         * Sends the horizontal-play action. The title falls back to video_seq_title when title is
         * empty, and native_video_url is the only URL put in the bundle.
         */
        private fun playPassVideo(
            itemBeen: CaseShareBeen
            , fragment: UCCaseSharePassListFragment
            , view: View
        ) {
            val title = itemBeen.title
            val subTitle = if (TextUtils.isEmpty(title))
                itemBeen.video_seq_title
            else
                title
            fragment.sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.actionPlayHorizontalVideo(), Bundle().apply {
                putString(BroadcastRegistry.CloseBroadcast.keyVideoTitle(), subTitle)
                putString(BroadcastRegistry.CloseBroadcast.keyVideoUrl(), itemBeen.native_video_url)
            })
        }

        /**
         * Same bundle as playPassVideo, sent with the vertical-play action so the receiver can
         * tell the orientation.
         */
        private fun openPassVideo(
            itemBeen: CaseShareBeen
            , fragment: UCCaseSharePassListFragment
            , view: View
        ) {
            val title = itemBeen.title
            val subTitle = if (TextUtils.isEmpty(title))
                itemBeen.video_seq_title
            else
                title
            fragment.sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.actionPlayVerticalVideo(), Bundle().apply {
                putString(BroadcastRegistry.CloseBroadcast.keyVideoTitle(), subTitle)
                putString(BroadcastRegistry.CloseBroadcast.keyVideoUrl(), itemBeen.native_video_url)
            })
        }

        /**
         * Broadcasts aid and withdraw_status as strings, plus withdraw_reason and withdraw_refuse.
         * The source is set to the pass-list-changed action, the same string onFragmentResult
         * treats as a reason to refresh this list.
         */
        private fun openWithdrawDetail(
            itemBeen: CaseShareBeen
            , fragment: UCCaseSharePassListFragment
            , view: View
        ) {
            fragment.sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.actionOpenWithdraw(), Bundle().apply {
                putString(BroadcastRegistry.CloseBroadcast.keyAid(), itemBeen.aid.toString())
                putString(BroadcastRegistry.CloseBroadcast.keyWithdrawStatus(), itemBeen.withdraw_status.toString())
                putString(BroadcastRegistry.CloseBroadcast.keyWithdrawReason(), itemBeen.withdraw_reason)
                putString(BroadcastRegistry.CloseBroadcast.keyWithdrawRefuse(), itemBeen.withdraw_refuse)
                putString(BroadcastRegistry.CloseBroadcast.keySource(), BroadcastRegistry.CloseBroadcast.actionPassListChanged())
            })
        }
        /**
         * Builds the same open-withdraw bundle as openWithdrawDetail; it is wired to the
         * horizontal withdraw control.
         */
        private fun openWithdrawDetailAlt(
            itemBeen: CaseShareBeen
            , fragment: UCCaseSharePassListFragment
            , view: View
        ) {
            fragment.sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.actionOpenWithdraw(), Bundle().apply {
                putString(BroadcastRegistry.CloseBroadcast.keyAid(), itemBeen.aid.toString())
                putString(BroadcastRegistry.CloseBroadcast.keyWithdrawStatus(), itemBeen.withdraw_status.toString())
                putString(BroadcastRegistry.CloseBroadcast.keyWithdrawReason(), itemBeen.withdraw_reason)
                putString(BroadcastRegistry.CloseBroadcast.keyWithdrawRefuse(), itemBeen.withdraw_refuse)
                putString(BroadcastRegistry.CloseBroadcast.keySource(), BroadcastRegistry.CloseBroadcast.actionPassListChanged())
            })
        }

    }

    override fun getItemCount() = shareList.size

    // ScreenAdapter.adapt runs before each inflation. The row is inflated unattached, and !!
    // throws if the binding is null.
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SimpleViewHolder {
        ScreenAdapter.adapt(activity, 375f, true)
        val view = inflater.inflate(R.layout.item_caseshare_pass, parent, false)
        val binding = PassItemBinding.bind(view)!!
        return PassItemHolder(view, binding)
    }

    // Only PassItemHolder rows are filled, and holders of any other type are left as they are.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

        if (holder is PassItemHolder)
            holder.bind(position, shareList[position])
    }

    // The header is set before the other setup and before startRefresh. tipsView is looked up only
    // after setHeaderLayout, and the as TextView? cast fails if the found view is not a TextView.
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        setHeaderLayout(R.layout.top_item_caseshare_message)
        setRefreshEnabled(true)
        setLoadMoreEnabled(true)
        setEmptyLayout(R.layout.view_video_record_list_no_data_default)
        startRefresh()
        tipsView = findView<View>(R.id.tv_caseshare_topmessage) as TextView?
    }

    // Resets paging to page 1 and builds the query from page, review_status "3", the shared filter
    // from UCCaseShareListFragment.getFilter() and page_size.
    override fun createRefreshCall(): Call<CaseShareListResullt> {
        page = 1
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["review_status"] = "3"
        map["dataselect"] = UCCaseShareListFragment.getFilter()
        map["page_size"] = pageSize.toString()
        val apiCall: Call<CaseShareListResullt> = ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java,
            "getCaceShareList", map, false)
        return apiCall
    }

    override fun onRefreshStarted(call: Call<CaseShareListResullt>?) {
        super.onRefreshStarted(call)
    }

    // Replaces the list and forwards review_statics. The header tip is updated only for a
    // non-empty tips value, so an empty one keeps the previous text.
    override fun onRefreshSuccess(
        call: Call<CaseShareListResullt>?
        , resullt: CaseShareListResullt?
    ) {
        super.onRefreshSuccess(call, resullt)
        shareList.clear()
        resullt?.data?.list?.let { shareList.addAll(it) }
        resullt?.data?.review_statics?.let { sendListStatus(it) }
        if (!TextUtils.isEmpty(resullt?.data?.tips)) {
            tipsView?.text = resullt?.data?.tips
        }
    }

    override fun onRefreshFailure(call: Call<CaseShareListResullt>?, e: Throwable?) {
        super.onRefreshFailure(call, e)
    }

    // Advances page before building the query, so the first load-more after a refresh asks for
    // page 2 with review_status "3".
    override fun createLoadMoreCall(): Call<CaseShareListResullt> {
        page++
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["review_status"] = "3"
        map["dataselect"] = UCCaseShareListFragment.getFilter()
        map["page_size"] = pageSize.toString()
        val apiCall: Call<CaseShareListResullt> = ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java,
            "getCaceShareList", map, false)
        return apiCall
    }

    override fun onLoadMoreStarted(call: Call<CaseShareListResullt>?) {
        super.onLoadMoreStarted(call)
    }

    // Appends the new page after the rows already loaded. A null list adds nothing, and the header
    // tip is not touched here.
    override fun onLoadMoreSuccess(
        call: Call<CaseShareListResullt>?
        , resullt: CaseShareListResullt?
    ) {
        super.onLoadMoreSuccess(call, resullt)
        resullt?.data?.list?.let { shareList.addAll(it) }
        resullt?.data?.review_statics?.let { sendListStatus(it) }
    }

    // Reverts the increment from createLoadMoreCall so the next load-more asks for the same page
    // again.
    override fun onLoadMoreFailure(call: Call<CaseShareListResullt>?, e: Throwable?) {
        super.onLoadMoreFailure(call, e)
        page--
    }

    // Either key starts a full refresh from page 1, and any other request key is ignored.
    override fun onFragmentResult(requestKey: String?, result: Bundle?) {
        if (requestKey == BroadcastRegistry.CloseBroadcast.actionCaseShareChanged()) {
            startRefresh()
        } else if (requestKey == BroadcastRegistry.CloseBroadcast.actionPassListChanged()) {
            startRefresh()
        }
    }
}
