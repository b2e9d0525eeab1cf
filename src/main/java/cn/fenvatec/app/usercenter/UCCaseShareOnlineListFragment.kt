/*
 * Shows a paged list of case-share items fetched with review_status "4" and lets each row start
 * playback through local broadcasts. On start, onContentViewCreated turns on refresh and load-more
 * and calls startRefresh. The base class then calls createRefreshCall or createLoadMoreCall, and
 * the matching success callback fills shareList, which getItemCount and onBindViewHolder read. The
 * page counter ties the calls together: refresh resets it, load-more advances it, and a failed
 * load-more steps it back. Each successful page also broadcasts its review_statics, and the two
 * fragment-result keys checked in onFragmentResult start a fresh load from page 1.
 */
package cn.fenvatec.app.usercenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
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
import unnamed.OnlineItemBinding
import unnamed.ScreenAdapter

class UCCaseShareOnlineListFragment : BaseSimpleFragment<ActivityViewModel
        , CaseShareListResullt, CaseShareListResullt>() {

    // Sent as page_size with every request, so each page asks for 20 items.
    private val pageSize = 20
    // Refresh sets this to 1, load-more raises it first, and a failed load-more lowers it. For
    // example, after a refresh it is 1, a load-more asks for 2, a failure brings it back to 1, and
    // the next load-more asks for 2 again.
    private var page = 1
    // Backs the adapter. A refresh success clears and refills it, and a load-more success appends
    // to it.
    private val shareList = mutableListOf<CaseShareBeen>()

    // Packs the server's ListStatus under the list-status key and sends it with the
    // list-status-changed action. It runs after any successful page whose data carries
    // review_statics.
    private fun sendListStatus(listStatus: ListStatus) {
        val bundle = Bundle()
        bundle.putParcelable(BroadcastRegistry.CloseBroadcast.keyListStatus(), listStatus)
        sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.actionListStatusChanged(), bundle)
    }

    // Holder for one item_caseshare_online row; binding is created from the same view in
    // onCreateViewHolder.
    inner class OnlineItemHolder(view: View?, val binding: OnlineItemBinding) : SimpleViewHolder(view) {

        @SuppressLint("ResourceType")
        fun bind(position: Int, itemBeen: CaseShareBeen) {
            // Holders are recycled, so the spacer is set on every bind. A holder first used at
            // position 0 and reused at position 5 would otherwise keep its top space.
            if(position==0){
                binding.topSpace.visibility=View.VISIBLE
            }else
                binding.topSpace.visibility=View.GONE
            // A direction of 1 picks the horizontal layout and wide placeholder, and any other
            // value picks the vertical one. Both layouts are set each time so a recycled row never
            // shows both. context!! throws if the fragment is detached while binding.
            if (itemBeen.direction == 1) {
                binding.horizontalLayout.visibility = View.VISIBLE
                binding.verticalLayout.visibility = View.GONE
                Glide.with(context!!)
                    .load(itemBeen.video_litpic)
                    .placeholder(R.drawable.img_video_no)
                    .into(binding.horizontalCover)
            } else {
                binding.horizontalLayout.visibility = View.GONE
                binding.verticalLayout.visibility = View.VISIBLE
                Glide.with(context!!)
                    .load(itemBeen.video_litpic)
                    .placeholder(R.drawable.img_vertical_video_no)
                    .into(binding.verticalCover)
            }
            binding.shotTimeStart.text = itemBeen.shot_time_str_start
            binding.shotTimeEnd.text = itemBeen.shot_time_str_end
            // With an empty title, the sequence title becomes the main text and seqTitle is hidden
            // with INVISIBLE, which keeps its space in the layout.
            if (TextUtils.isEmpty(itemBeen.title)) {
                binding.seqTitle.visibility = View.INVISIBLE
                binding.titleText.text = itemBeen.video_seq_title
            } else {
                binding.seqTitle.visibility = View.VISIBLE
                binding.seqTitle.text = itemBeen.video_seq_title
                binding.titleText.text = itemBeen.title
            }
            // Listeners are replaced on each bind, so they always use the item now shown in this
            // row, not an earlier one.
            binding.horizontalCover.setOnClickListener {
                playOnlineVideo(itemBeen, this@UCCaseShareOnlineListFragment, it)
            }
            binding.verticalCover.setOnClickListener {
                openOnlineVideo(itemBeen, this@UCCaseShareOnlineListFragment, it)
            }
        }

        /**
         * Sends the horizontal-play action. The title is video_seq_title when title is empty, and
         * online_video_url goes under both URL keys with review status "4", the same status this
         * list requests.
         */
        private fun playOnlineVideo(
            itemBeen: CaseShareBeen
            , fragment: UCCaseShareOnlineListFragment
            , view: View
        ) {
            val title = itemBeen.title
            val subTitle = if (TextUtils.isEmpty(title))
                itemBeen.video_seq_title
            else
                title
            fragment.sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.actionPlayHorizontalVideo(), Bundle().apply {
                putString(BroadcastRegistry.CloseBroadcast.keyVideoTitle(), subTitle)
                putString(BroadcastRegistry.CloseBroadcast.keyVideoUrl(), itemBeen.online_video_url)
                putString(BroadcastRegistry.CloseBroadcast.keyReviewStatus(), "4")
                putString(BroadcastRegistry.CloseBroadcast.keyOnlineVideoUrl(), itemBeen.online_video_url)
            })
        }

        /**
         * Same bundle as playOnlineVideo but sent with the vertical-play action, so the receiver
         * picks the orientation from the action alone.
         */
        private fun openOnlineVideo(
            itemBeen: CaseShareBeen
            , fragment: UCCaseShareOnlineListFragment
            , view: View
        ) {
            val title = itemBeen.title
            val subTitle = if (TextUtils.isEmpty(title))
                itemBeen.video_seq_title
            else
                title
            fragment.sendLocalBroadcast(BroadcastRegistry.CloseBroadcast.actionPlayVerticalVideo(), Bundle().apply {
                putString(BroadcastRegistry.CloseBroadcast.keyVideoTitle(), subTitle)
                putString(BroadcastRegistry.CloseBroadcast.keyVideoUrl(), itemBeen.online_video_url)
                putString(BroadcastRegistry.CloseBroadcast.keyReviewStatus(), "4")
                putString(BroadcastRegistry.CloseBroadcast.keyOnlineVideoUrl(), itemBeen.online_video_url)
            })
        }
    }

    override fun getItemCount() = shareList.size

    // ScreenAdapter.adapt runs before every inflation. The row is inflated without attaching to
    // parent, and the !! throws if the binding comes back null.
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SimpleViewHolder {
        ScreenAdapter.adapt(activity, 375f, true)
        val view = inflater.inflate(R.layout.item_caseshare_online, parent, false)
        val binding = OnlineItemBinding.bind(view)!!
        return OnlineItemHolder(view, binding)
    }

    // Only OnlineItemHolder rows are filled, and holders of any other type are left as they are.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is OnlineItemHolder)
            holder.bind(position, shareList[position])
    }

    // Refresh, load-more and the empty layout are set before startRefresh, so the first load
    // already runs with them in place.
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        setRefreshEnabled(true)
        setLoadMoreEnabled(true)
        setEmptyLayout(R.layout.view_video_record_list_no_data_default)
        startRefresh()
    }

    // Resets paging to page 1 and builds the query from page, review_status "4", the shared filter
    // from UCCaseShareListFragment.getFilter() and page_size.
    override fun createRefreshCall(): Call<CaseShareListResullt> {
        page = 1
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["review_status"] = "4"
        map["dataselect"] = UCCaseShareListFragment.getFilter()
        map["page_size"] = pageSize.toString()
        val apiCall: Call<CaseShareListResullt> = ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java,
            "getCaceShareList", map, false)
        return apiCall
    }

    override fun onRefreshStarted(call: Call<CaseShareListResullt>?) {
        super.onRefreshStarted(call)
    }

    // Replaces the whole list. If the result, its data or its list is null, the list stays empty.
    override fun onRefreshSuccess(
        call: Call<CaseShareListResullt>?
        , resullt: CaseShareListResullt?
    ) {
        super.onRefreshSuccess(call, resullt)
        shareList.clear()
        resullt?.data?.list?.let { shareList.addAll(it) }
        resullt?.data?.review_statics?.let { sendListStatus(it) }
    }

    override fun onRefreshFailure(call: Call<CaseShareListResullt>?, e: Throwable?) {
        super.onRefreshFailure(call, e)
    }

    // Advances page before building the query, so the first load-more after a refresh asks for
    // page 2. The parameters are otherwise the same as the refresh.
    override fun createLoadMoreCall(): Call<CaseShareListResullt> {
        page++
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["review_status"] = "4"
        map["dataselect"] = UCCaseShareListFragment.getFilter()
        map["page_size"] = pageSize.toString()
        val apiCall: Call<CaseShareListResullt> = ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java,
            "getCaceShareList", map, false)
        return apiCall
    }

    override fun onLoadMoreStarted(call: Call<CaseShareListResullt>?) {
        super.onLoadMoreStarted(call)
    }

    // Appends the new page after the rows already loaded. A null list adds nothing.
    override fun onLoadMoreSuccess(
        call: Call<CaseShareListResullt>?
        , resullt: CaseShareListResullt?
    ) {
        super.onLoadMoreSuccess(call, resullt)
        resullt?.data?.list?.let { shareList.addAll(it) }
        resullt?.data?.review_statics?.let { sendListStatus(it) }
    }

    // Undoes the increment from createLoadMoreCall so a retry asks for the same page.
    override fun onLoadMoreFailure(call: Call<CaseShareListResullt>?, e: Throwable?) {
        super.onLoadMoreFailure(call, e)
        page--
    }

    // Either key starts a full refresh from page 1, and any other key is ignored.
    override fun onFragmentResult(requestKey: String?, result: Bundle?) {
        if (requestKey == BroadcastRegistry.CloseBroadcast.actionCaseShareChanged()) {
            startRefresh()
        } else if (requestKey == BroadcastRegistry.CloseBroadcast.actionOnlineListChanged()) {
            startRefresh()
        }
    }
}
