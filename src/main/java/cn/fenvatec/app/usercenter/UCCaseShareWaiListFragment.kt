/*
 * Shows a pageable list of case-share items fetched from getCaceShareList with review_status "1"
 * and pages of 20. A refresh resets the page to 1 and replaces caseShareItems. A load-more raises
 * the page and appends, and lowers it again if the call fails. Both successful loads rebroadcast
 * the response's review_statics. CaseShareViewHolder fills each row in a landscape or portrait
 * layout, and every tap on a row is turned into a local broadcast carrying a Bundle.
 * onFragmentResult starts a new refresh when one of three request keys arrives.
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
import com.dalritec.core.base.ApiClient
import com.dalritec.core.ui.BaseSimpleFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ScreenAdapter
import unnamed.BroadcastRegistry
import com.bumptech.glide.Glide
import unnamed.ItemCaseshareWaiBinding
import java.util.ArrayList
import java.util.HashMap

class UCCaseShareWaiListFragment : BaseSimpleFragment<ActivityViewModel, CaseShareListResullt, CaseShareListResullt>() {
    /**
     * Sent as page_size on both refresh and load-more requests.
     */
    val pageSize = 20
    /**
     * Last page requested: 1 after a refresh, raised before each load-more, and lowered again when
     * that load-more fails.
     */
    var page = 1
    /**
     * Backing list for the adapter: getItemCount returns its size and onBindViewHolder indexes
     * into it.
     */
    val caseShareItems: MutableList<CaseShareListResullt.CaseShareBeen> = ArrayList()
    /**
     * Wraps the status as a Parcelable under statusKey and sends it on listStatusAction, so
     * listeners outside this list receive it after every successful load.
     */
    fun broadcastListStatus(listStatus: CaseShareListResullt.ListStatus) {
        val b = Bundle()
        b.putParcelable(BroadcastRegistry.statusKey, listStatus)
        sendLocalBroadcast(BroadcastRegistry.listStatusAction, b)
    }

    override fun onLoadMoreSuccess(call: Call<CaseShareListResullt>?, resullt: CaseShareListResullt?) {
        super.onLoadMoreSuccess(call, resullt)
        // Appends only when both data and list are non-null; otherwise the items stay as they
        // were, but a present review_statics is still broadcast below.
        if (resullt?.data?.list != null) {
            caseShareItems.addAll(resullt.data!!.list!!)
        }
        if (resullt?.data?.review_statics != null) {
            broadcastListStatus(resullt.data!!.review_statics!!)
        }
    }

    override fun onRefreshSuccess(call: Call<CaseShareListResullt>?, resullt: CaseShareListResullt?) {
        super.onRefreshSuccess(call, resullt)
        // Cleared before adding, so a refresh replaces the list; a null data or list leaves it
        // empty.
        caseShareItems.clear()
        if (resullt?.data?.list != null) {
            caseShareItems.addAll(resullt.data!!.list!!)
        }
        if (resullt?.data?.review_statics != null) {
            broadcastListStatus(resullt.data!!.review_statics!!)
        }
    }

    override fun getItemCount(): Int = caseShareItems.size

    override fun onFragmentResult(requestKey: String?, result: Bundle?) {
        // Only these three keys trigger a refresh; any other key is ignored, and the result bundle
        // is never read.
        when (requestKey) {
            BroadcastRegistry.passValue,
            BroadcastRegistry.waiValue,
            BroadcastRegistry.reValue -> {
                startRefresh()
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Other holder types are left unbound; position must be a valid index into caseShareItems.
        if (holder is CaseShareViewHolder) {
            holder.bind(position, caseShareItems[position])
        }
    }

    override fun createLoadMoreCall(): Call<CaseShareListResullt> {
        // Raised before the map is built, so after the initial refresh (page 1) the first
        // load-more asks for page 2.
        page++
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["review_status"] = "1"
        // The filter is read again for every request, so a changed filter takes effect on the next
        // refresh or load-more.
        map["dataselect"] = UCCaseShareListFragment.getFilter()
        map["page_size"] = pageSize.toString()
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java, "getCaceShareList", map, false)
    }

    override fun createRefreshCall(): Call<CaseShareListResullt> {
        // A refresh always restarts from the first page, whatever the earlier load-mores reached.
        page = 1
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["review_status"] = "1"
        map["dataselect"] = UCCaseShareListFragment.getFilter()
        map["page_size"] = pageSize.toString()
        return ApiClient.getInstance().createCBSRequestCall(this, AppCBSApi::class.java, "getCaceShareList", map, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SimpleViewHolder {
        ScreenAdapter.adapt(activity, 375f, true)
        // The row is inflated with parent for layout params but not attached; the RecyclerView
        // attaches it.
        val view = inflater.inflate(R.layout.item_caseshare_wai, parent, false)
        val binding = ItemCaseshareWaiBinding.bind(view)
        return CaseShareViewHolder(view, binding)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        // Refresh, load-more and the empty layout are set before startRefresh, so the first
        // request already runs with them in place.
        setRefreshEnabled(true)
        setLoadMoreEnabled(true)
        setEmptyLayout(R.layout.view_video_record_list_no_data_default)
        startRefresh()
    }

    override fun onLoadMoreFailure(call: Call<CaseShareListResullt>?, t: Throwable?) {
        super.onLoadMoreFailure(call, t)
        // Undoes the increment in createLoadMoreCall: if page 3 fails, page returns to 2 and the
        // next load-more asks for 3 again.
        page--
    }

    /**
     * This and the next two overrides only delegate to the base class.
     */
    override fun onLoadMoreStarted(call: Call<CaseShareListResullt>?) {
        super.onLoadMoreStarted(call)
    }

    override fun onRefreshFailure(call: Call<CaseShareListResullt>?, t: Throwable?) {
        super.onRefreshFailure(call, t)
    }

    override fun onRefreshStarted(call: Call<CaseShareListResullt>?) {
        super.onRefreshStarted(call)
    }

    /**
     * Holds the row's view binding; bind rewrites every view it touches because holders are reused
     * across positions.
     */
    inner class CaseShareViewHolder(itemView: View?, val binding: ItemCaseshareWaiBinding) : SimpleViewHolder(itemView) {
        @SuppressLint("ResourceType")
        fun bind(position: Int, caseShareBeen: CaseShareListResullt.CaseShareBeen) {
            // The top line appears only above the first row.
            if (position == 0) {
                binding.topLine.visibility = View.VISIBLE
            } else {
                binding.topLine.visibility = View.GONE
            }
            // direction 1 selects the landscape layout, and any other value selects portrait. Both
            // branches set the visibility of both layouts and both buttons so that a recycled row
            // keeps nothing from its earlier item.
            if (caseShareBeen.direction == 1) {
                // 横屏
                binding.horizontalLayout.visibility = View.VISIBLE
                binding.verticalLayout.visibility = View.GONE
                binding.horizontalBackButton.visibility = View.VISIBLE
                binding.verticalBackButton.visibility = View.GONE
                binding.verticalAppealCount.visibility = View.GONE
                // context!! throws if the fragment is detached, so binding requires an attached
                // fragment.
                Glide.with(context!!)
                        .load(caseShareBeen.video_litpic)
                        .placeholder(R.drawable.img_video_no)
                        .into(binding.horizontalThumb)
                if (caseShareBeen.appeal_num > 0) {
                    binding.horizontalAppealCount.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the appeal count's space, so the row layout
                    // does not shift.
                    binding.horizontalAppealCount.visibility = View.INVISIBLE
                }
                // withdraw_status 3 hides the button, 0 shows the caseshare_back text and icon,
                // and any other value shows caseshare_backed with icon_already.
                if (caseShareBeen.withdraw_status == 3) {
                    binding.horizontalBackButton.visibility = View.GONE
                } else if (caseShareBeen.withdraw_status == 0) {
                    binding.horizontalBackButton.visibility = View.VISIBLE
                    binding.horizontalBackButton.text = resources.getString(R.string.caseshare_back)
                    val caseShareWithdrawBackDrawable = resources.getDrawable(R.drawable.icon_back)
                    // setCompoundDrawables draws nothing unless the drawable already has bounds,
                    // so the bounds are set to its minimum size first.
                    caseShareWithdrawBackDrawable.setBounds(0, 0, caseShareWithdrawBackDrawable.minimumWidth, caseShareWithdrawBackDrawable.minimumHeight)
                    binding.horizontalBackButton.setCompoundDrawables(caseShareWithdrawBackDrawable, null, null, null)
                } else {
                    binding.horizontalBackButton.visibility = View.VISIBLE
                    binding.horizontalBackButton.text = resources.getString(R.string.caseshare_backed)
                    val caseShareWithdrawBackedDrawable = resources.getDrawable(R.drawable.icon_already)
                    caseShareWithdrawBackedDrawable.setBounds(0, 0, caseShareWithdrawBackedDrawable.minimumWidth, caseShareWithdrawBackedDrawable.minimumHeight)
                    binding.horizontalBackButton.setCompoundDrawables(caseShareWithdrawBackedDrawable, null, null, null)
                }
            } else {
                // 竖屏
                binding.verticalBackButton.visibility = View.VISIBLE
                binding.horizontalLayout.visibility = View.GONE
                binding.verticalLayout.visibility = View.VISIBLE
                binding.horizontalBackButton.visibility = View.GONE
                binding.horizontalAppealCount.visibility = View.GONE
                // Same appeal-count rule as the landscape branch, applied to the portrait view.
                if (caseShareBeen.appeal_num > 0) {
                    binding.verticalAppealCount.visibility = View.VISIBLE
                } else {
                    binding.verticalAppealCount.visibility = View.INVISIBLE
                }
                Glide.with(context!!)
                        .load(caseShareBeen.video_litpic)
                        .placeholder(R.drawable.img_vertical_video_no)
                        .into(binding.verticalThumb)
                // Same three-way withdraw_status rule as the landscape branch, applied to the
                // portrait button.
                if (caseShareBeen.withdraw_status == 3) {
                    binding.verticalBackButton.visibility = View.GONE
                } else if (caseShareBeen.withdraw_status == 0) {
                    binding.verticalBackButton.visibility = View.VISIBLE
                    binding.verticalBackButton.text = resources.getString(R.string.caseshare_back)
                    val caseShareWithdrawBackDrawable = resources.getDrawable(R.drawable.icon_back)
                    caseShareWithdrawBackDrawable.setBounds(0, 0, caseShareWithdrawBackDrawable.minimumWidth, caseShareWithdrawBackDrawable.minimumHeight)
                    binding.verticalBackButton.setCompoundDrawables(caseShareWithdrawBackDrawable, null, null, null)
                } else {
                    binding.verticalBackButton.visibility = View.VISIBLE
                    binding.verticalBackButton.text = resources.getString(R.string.caseshare_backed)
                    val caseShareWithdrawBackedDrawable = resources.getDrawable(R.drawable.icon_already)
                    caseShareWithdrawBackedDrawable.setBounds(0, 0, caseShareWithdrawBackedDrawable.minimumWidth, caseShareWithdrawBackedDrawable.minimumHeight)
                    binding.verticalBackButton.setCompoundDrawables(caseShareWithdrawBackedDrawable, null, null, null)
                }
            }
            binding.startTime.text = caseShareBeen.shot_time_str_start
            binding.endTime.text = caseShareBeen.shot_time_str_end
            // With no title, titleText is hidden and seqTitleText shows video_seq_title. With a
            // title, titleText shows video_seq_title and seqTitleText shows the title.
            if (TextUtils.isEmpty(caseShareBeen.title)) {
                binding.titleText.visibility = View.INVISIBLE
                binding.seqTitleText.text = caseShareBeen.video_seq_title
            } else {
                binding.titleText.visibility = View.VISIBLE
                binding.titleText.text = caseShareBeen.video_seq_title
                binding.seqTitleText.text = caseShareBeen.title
            }
            // Listeners are replaced on every bind, so each click uses the item currently shown in
            // this row.
            binding.horizontalAppealCount.setOnClickListener { v: View -> onAppealCountClick(caseShareBeen, this@UCCaseShareWaiListFragment, v) }
            binding.verticalAppealCount.setOnClickListener { v: View -> onAppealCountClick(caseShareBeen, this@UCCaseShareWaiListFragment, v) }
            binding.horizontalThumb.setOnClickListener { v: View -> onVideoThumbClick(caseShareBeen, this@UCCaseShareWaiListFragment, v) }
            // The portrait thumbnail sends portraitPlayAction, while the landscape one sends
            // videoPlayAction.
            binding.verticalThumb.setOnClickListener { v: View -> onVideoTitleClick(caseShareBeen, this@UCCaseShareWaiListFragment, v) }
            binding.verticalBackButton.setOnClickListener { v: View -> onWithdrawClick(caseShareBeen, this@UCCaseShareWaiListFragment, v) }
            binding.horizontalBackButton.setOnClickListener { v: View -> onWithdrawStatusClick(caseShareBeen, this@UCCaseShareWaiListFragment, v) }
        }

        /**
         * Sends the aid as a string together with appeal_content on appealAction; the clicked view
         * is not used.
         */
        private fun onAppealCountClick(caseShareBeen: CaseShareListResullt.CaseShareBeen, waiFragment: UCCaseShareWaiListFragment, v: View) {
            val b = Bundle()
            b.putString(BroadcastRegistry.aidKey, caseShareBeen.aid.toString())
            b.putString(BroadcastRegistry.appealContentKey, caseShareBeen.appeal_content)
            waiFragment.sendLocalBroadcast(BroadcastRegistry.appealAction, b)
        }

        private fun onVideoThumbClick(caseShareBeen: CaseShareListResullt.CaseShareBeen, waiFragment: UCCaseShareWaiListFragment, v: View) {
            // Falls back to video_seq_title when title is null or empty, so the player always gets
            // a title string.
            var title = caseShareBeen.title
            if (TextUtils.isEmpty(title)) {
                title = caseShareBeen.video_seq_title
            }
            val b = Bundle()
            b.putString(BroadcastRegistry.titleKey, title)
            b.putString(BroadcastRegistry.urlKey, caseShareBeen.native_video_url)
            waiFragment.sendLocalBroadcast(BroadcastRegistry.videoPlayAction, b)
        }

        private fun onVideoTitleClick(caseShareBeen: CaseShareListResullt.CaseShareBeen, waiFragment: UCCaseShareWaiListFragment, v: View) {
            // Same title fallback as onVideoThumbClick; only the broadcast action differs.
            var title = caseShareBeen.title
            if (TextUtils.isEmpty(title)) {
                title = caseShareBeen.video_seq_title
            }
            val b = Bundle()
            b.putString(BroadcastRegistry.titleKey, title)
            b.putString(BroadcastRegistry.urlKey, caseShareBeen.native_video_url)
            waiFragment.sendLocalBroadcast(BroadcastRegistry.portraitPlayAction, b)
        }

        /**
         * Sends aid and withdraw_status as strings, plus reason and refuse text. withdrawTypeKey
         * is set to waiValue, the same constant that onFragmentResult treats as a refresh key.
         */
        private fun onWithdrawClick(caseShareBeen: CaseShareListResullt.CaseShareBeen, waiFragment: UCCaseShareWaiListFragment, v: View) {
            val b = Bundle()
            b.putString(BroadcastRegistry.aidKey, caseShareBeen.aid.toString())
            b.putString(BroadcastRegistry.withdrawStatusKey, caseShareBeen.withdraw_status.toString())
            b.putString(BroadcastRegistry.withdrawReasonKey, caseShareBeen.withdraw_reason)
            b.putString(BroadcastRegistry.withdrawRefuseKey, caseShareBeen.withdraw_refuse)
            b.putString(BroadcastRegistry.withdrawTypeKey, BroadcastRegistry.waiValue)
            waiFragment.sendLocalBroadcast(BroadcastRegistry.withdrawAction, b)
        }

        /**
         * Builds the same bundle and sends the same action as onWithdrawClick; the landscape back
         * button calls this one.
         */
        private fun onWithdrawStatusClick(caseShareBeen: CaseShareListResullt.CaseShareBeen, waiFragment: UCCaseShareWaiListFragment, v: View) {
            val b = Bundle()
            b.putString(BroadcastRegistry.aidKey, caseShareBeen.aid.toString())
            b.putString(BroadcastRegistry.withdrawStatusKey, caseShareBeen.withdraw_status.toString())
            b.putString(BroadcastRegistry.withdrawReasonKey, caseShareBeen.withdraw_reason)
            b.putString(BroadcastRegistry.withdrawRefuseKey, caseShareBeen.withdraw_refuse)
            b.putString(BroadcastRegistry.withdrawTypeKey, BroadcastRegistry.waiValue)
            waiFragment.sendLocalBroadcast(BroadcastRegistry.withdrawAction, b)
        }

    }
}
