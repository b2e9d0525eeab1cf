/*
 * Shows a paged list of case shares requested with review_status "2", loaded through ApiClient's
 * "getCaceShareList" call. Refresh reloads from page 1 and replaces the list, while load more asks
 * for the next page and appends to it. The items list backs getItemCount and onBindViewHolder, and
 * pageIndex is the only paging state, moved by the two call builders and the load-more failure
 * hook. Both success hooks forward the response's review_statics by local broadcast, and appeal,
 * withdraw or review fragment results start a fresh refresh. Each row picks one of two card
 * layouts and sends local broadcasts to open appeal or player pages.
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
import unnamed.BroadcastRegistry
import com.bumptech.glide.Glide
import unnamed.ItemCaseshareBinding
import unnamed.ScreenAdapter
import unnamed.VideoRecordCheckHelper

/**
 * 驳回的病例分享列表 Fragment（Case Share Rejected List Fragment）
 */
class UCCaseShareReListFragment : BaseSimpleFragment<ActivityViewModel,
        CaseShareListResullt, CaseShareListResullt>() {
    /**
     * Sent as page_size on every request, refresh and load more alike.
     */
    private val pageSize = 20
    /**
     * One-based page counter; refresh sets it to 1, and each load more raises it before the
     * request is built.
     */
    private var pageIndex = 1
    /**
     * Holds every row shown so far; getItemCount and onBindViewHolder both read it, so it must
     * only change in the success hooks.
     */
    private val items = ArrayList<CaseShareListResullt.CaseShareBeen>()

    /**
     * Puts the status under the registry's status key and broadcasts it to the status page; both
     * success hooks call it only when review_statics is non-null.
     */
    fun openStatus(status: CaseShareListResullt.ListStatus?){
        val statusKey = BroadcastRegistry.closeBroadcast.statusKey()
        val b = Bundle()
        b.putParcelable(statusKey, status)
        val statusPage = BroadcastRegistry.closeBroadcast.statusPage()
        sendLocalBroadcast(statusPage, b)
    }

    override fun getItemCount(): Int {
        return items.size;
    }

    /**
     * All three event keys lead to the same full reload from page 1, and any other key is ignored.
     */
    override fun onFragmentResult(key: String?, result: Bundle?) {
        if (key == BroadcastRegistry.closeBroadcast.appealEvent()) {
            // appeal
            startRefresh()
        } else if (key == BroadcastRegistry.closeBroadcast.withdrawEvent()) {
            // withdraw
            startRefresh()
        } else if (key == BroadcastRegistry.closeBroadcast.reviewEvent()) {
            // review
            startRefresh()
        }
    }

    /**
     * Only CaseShareViewHolder rows are bound, since onCreateViewHolder creates no other type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is CaseShareViewHolder) {
            holder.bind(position, items[position])
        }
    }

    /**
     * Example: after a refresh pageIndex is 1, so this sends page=2; if that request fails,
     * onLoadMoreFailure puts it back to 1 so the next attempt asks for page 2 again.
     */
    override fun createLoadMoreCall(): Call<CaseShareListResullt> {
        pageIndex += 1
        val params = HashMap<String, String>()
        params["page"] = pageIndex.toString()
        params["review_status"] = "2"
        // The filter is read each time a call is built, so a changed filter takes effect on the
        // next refresh or load more.
        params["dataselect"] = UCCaseShareListFragment.getFilter()
        params["page_size"] = pageSize.toString()
        return ApiClient.getInstance().createCBSRequestCall(
            this,
            AppCBSApi::class.java,
            "getCaceShareList",
            params,
            false
        )
    }

    /**
     * Resets paging so that a later load more continues from page 2.
     */
    override fun createRefreshCall(): Call<CaseShareListResullt> {
        pageIndex = 1
        val params = HashMap<String, String>()
        params["page"] = pageIndex.toString()
        params["review_status"] = "2"
        params["dataselect"] = UCCaseShareListFragment.getFilter()
        params["page_size"] = pageSize.toString()
        return ApiClient.getInstance().createCBSRequestCall(
            this,
            AppCBSApi::class.java,
            "getCaceShareList",
            params,
            false
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SimpleViewHolder {
        ScreenAdapter.adapt(activity, 375f, true)
        val view = inflater.inflate(R.layout.item_caseshare_re, parent, false)
        // The !! throws at once if binding returns null, rather than failing later on a row.
        val binding = ItemCaseshareBinding.bind(view)!!
        return CaseShareViewHolder(view, binding)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        setRefreshEnabled(true)
        setLoadMoreEnabled(true)
        setEmptyLayout(R.layout.view_video_record_list_no_data_default)
        // Starts the first load as soon as the content view exists, with the empty layout already
        // set.
        startRefresh()
    }

    override fun onLoadMoreFailure(call: Call<CaseShareListResullt>?, e: Throwable?) {
        super.onLoadMoreFailure(call, e)
        // Undoes the increment made in createLoadMoreCall, keeping pageIndex on the last page that
        // loaded.
        pageIndex--
    }

    override fun onLoadMoreComplete(call: Call<CaseShareListResullt>?) {
        super.onLoadMoreComplete(call)
    }

    override fun onLoadMoreSuccess(call: Call<CaseShareListResullt>?, body: CaseShareListResullt?) {
        super.onLoadMoreSuccess(call, body)
        // Appends the new page; a null body or list leaves items unchanged.
        body?.data?.list?.let { items.addAll(it) }
        val status = body?.data?.review_statics
        if (status != null) {
            openStatus(status)
        }
    }

    override fun onRefreshFailure(call: Call<CaseShareListResullt>?, t: Throwable?) {
        super.onRefreshFailure(call, t)
    }

    override fun onRefreshComplete(call: Call<CaseShareListResullt>?) {
        super.onRefreshComplete(call)
    }

    override fun onRefreshSuccess(call: Call<CaseShareListResullt>?, body: CaseShareListResullt?) {
        super.onRefreshSuccess(call, body)
        // Clears before adding, so a successful response with no list leaves the list empty.
        items.clear()
        body?.data?.list?.let { items.addAll(it) }
        val status = body?.data?.review_statics
        if (status != null) {
            openStatus(status)
        }
    }

    inner class CaseShareViewHolder(view: View, val binding: ItemCaseshareBinding) :
        SimpleViewHolder(view) {

        @SuppressLint("ResourceType")
        fun bind(position: Int, bean: CaseShareListResullt.CaseShareBeen) {
            // spacer
            if (position == 0) {
                binding.spacer.visibility = View.VISIBLE
            } else {
                binding.spacer.visibility = View.GONE
            }
            // image, 横向视频与竖向视频两种卡片；
            if (bean.direction == 1) {
                binding.cardPrimary.visibility = View.VISIBLE
                binding.cardSecondary.visibility = View.GONE

                // INVISIBLE rather than GONE keeps the space of the appeal text when appeal_status
                // is false.
                if (bean.appeal_status) {
                    binding.titleText.visibility = View.VISIBLE
                } else {
                    binding.titleText.visibility = View.INVISIBLE
                }

                // context!! throws if the fragment is no longer attached when a row is bound.
                Glide.with(context!!)
                    .load(bean.video_litpic)
                    .placeholder(R.drawable.img_video_no)
                    .into(binding.imageLeft)
            } else {
                binding.cardPrimary.visibility = View.GONE
                binding.cardSecondary.visibility = View.VISIBLE

                if (bean.appeal_status) {
                    binding.titleText.visibility = View.VISIBLE
                } else {
                    binding.titleText.visibility = View.INVISIBLE
                }

                Glide.with(context!!)
                    .load(bean.video_litpic)
                    .placeholder(R.drawable.img_vertical_video_no)
                    .into(binding.imageRight)
            }
            // timeText
            binding.timeText.text = bean.shot_time_str_start
            // tagText
            binding.tagText.text = bean.shot_time_str_end
            // name, title
            if (TextUtils.isEmpty(bean.title)) {
                binding.nameText.visibility = View.INVISIBLE
                binding.statusText.text = bean.video_seq_title
            } else {
                binding.nameText.visibility = View.VISIBLE
                binding.nameText.text = bean.video_seq_title
                binding.statusText.text = bean.title
            }

            // 驳回原因；
            binding.priceText.text = bean.check_reason

            //listener
            binding.titleText.setOnClickListener { view ->
                if (bean.appeal_status && 3 == bean.withdraw_status) {
                    toast(getFragment().getResString(R.string.tip_text_44))
                } else {
                    val b = Bundle()
                    b.putString(BroadcastRegistry.closeBroadcast.aidKey(), bean.aid.toString())
                    b.putString(
                        BroadcastRegistry.closeBroadcast.appealContentKey(),
                        bean.appeal_content
                    )
                    b.putInt(BroadcastRegistry.closeBroadcast.positionKey(), position)
                    sendLocalBroadcast(
                        BroadcastRegistry.closeBroadcast.appealPage(),
                        b
                    )
                }
            }
            // Uses the same title fallback as the row text and opens the regular player page for
            // horizontal cards.
            binding.imageLeft.setOnClickListener { view ->
                val title = if (TextUtils.isEmpty(bean.title)) bean.video_seq_title else bean.title
                val b = Bundle()
                b.putString(BroadcastRegistry.closeBroadcast.titleKey(), title)
                b.putString(BroadcastRegistry.closeBroadcast.videoUrlKey(), bean.native_video_url)
                sendLocalBroadcast(
                    BroadcastRegistry.closeBroadcast.videoPlayerPage(),
                    b
                )
            }
            // Same as imageLeft, but opens the portrait player page, matching the vertical card.
            binding.imageRight.setOnClickListener { view ->
                val title = if (TextUtils.isEmpty(bean.title)) bean.video_seq_title else bean.title
                val b = Bundle()
                b.putString(BroadcastRegistry.closeBroadcast.titleKey(), title)
                b.putString(BroadcastRegistry.closeBroadcast.videoUrlKey(), bean.native_video_url)
                sendLocalBroadcast(
                    BroadcastRegistry.closeBroadcast.portraitPlayerPage(),
                    b
                )
            }
            // Passes the row's aid, as a string, to the record check helper, then records the
            // tracking event.
            binding.contentText.setOnClickListener { view ->
                VideoRecordCheckHelper.checkCaseShareVideoRecord(
                    this@UCCaseShareReListFragment, bean.aid.toString()
                )
                trackEvent("UGC_BL_005")
            }
        }

    }

}
