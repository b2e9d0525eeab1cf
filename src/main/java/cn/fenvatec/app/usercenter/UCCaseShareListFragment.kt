/*
 * Hosts four case-share status pages in a ViewPager that is kept in step with a TabLayout, and
 * shows a count on each tab, a date filter and a camera button in the toolbar. onCreateContentView
 * inflates the binding. onContentViewCreated then sets up the filter, tabs and pager, and last
 * picks the starting tab from the push type, because selecting a tab moves the pager. Fragment
 * results trigger actions: count updates, opening a player or portrait player, and opening an
 * appeal or recall dialog. The chosen filter lives in the companion object and is exposed through
 * getFilter, and a refresh broadcast is sent each time it changes.
 */
package cn.fenvatec.app.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.fenvatec.app.R
import cn.fenvatec.app.result.CaseShareListResullt
import cn.fenvatec.app.workstation.WSVideoRecordPlayerActivity
import cn.fenvatec.app.workstation.WSVideoRecordPlayerFragment
import cn.fenvatec.app.workstation.WSVideoRecordPlayerPortraitActivity
import cn.fenvatec.app.workstation.WSVideoRecordPlayerPortraitFragment
import com.google.android.material.tabs.TabLayout
import com.dalritec.core.base.BaseFragment
import unnamed.ActivityViewModel
import unnamed.BroadcastRegistry
import unnamed.CaseShareAppealDialog
import unnamed.CaseSharePagerAdapter
import unnamed.ScreenAdapter
import unnamed.FilterPopup
import unnamed.UCCaseShareListBinding
import unnamed.VideoRecordCheckHelper
import unnamed.VideoRecordRecallDialog

class UCCaseShareListFragment : BaseFragment<ActivityViewModel>(),
    TabLayout.OnTabSelectedListener,
    ViewPager.OnPageChangeListener,
    FilterPopup.OnFilterSelectedListener {
    /**
     * These indices are used three ways: as tab tags, as pager page positions and as pageIndex
     * values. selectCurrentTab and selectPagerItem only work while all three agree.
     */
    private val tabIndexRe = 0
    private val tabIndexWai = 1
    private val tabIndexPass = 2
    private val tabIndexOnLine = 3
    /**
     * Set in onCreateContentView. Any method that touches it earlier throws.
     */
    lateinit var binder: UCCaseShareListBinding
    lateinit var tabRe: TabLayout.Tab
    lateinit var tabWai: TabLayout.Tab
    lateinit var tabPass: TabLayout.Tab
    lateinit var tabOnLine: TabLayout.Tab
    /**
     * Taken from each tab's custom view in setupTabs. updateStatusCounts writes to them, so it
     * must not run before setupTabs.
     */
    lateinit var tvNumRe: TextView
    lateinit var tvNumWai: TextView
    lateinit var tvNumPass: TextView
    lateinit var tvNumOnline: TextView
    lateinit var pagerAdapter: CaseSharePagerAdapter
    /**
     * The page that should be shown. It starts at 0, and push types and pager swipes change it.
     */
    private var pageIndex = 0

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        showToolbar()
        setToolbarTitle(R.string.user_caseshare_list_title)
        addCameraButton()
        binder = UCCaseShareListBinding.inflate(layoutInflater)
        return binder.root
    }

    /**
     * Fills the tab_item_number format string with the count. For example, a count of 5 is put in
     * place of the format's placeholder.
     */
    private fun setTabNumber(name: TextView, number: Int) {
        val format = resources.getString(R.string.tab_item_number)
        name.text = String.format(format, number)
    }

    // Opens the tab that belongs to the push message type
    private fun readPushType() {
        // Maps a push type to a page index. For example, "CaseShareOnlineReminder" gives 3, then
        // tabOnLine.select() runs, then onTabSelected moves the pager to page 3. A missing or
        // unknown type leaves pageIndex as it was, and the matching tab is still selected.
        val pushType = arguments?.getString("PushType")
        when (pushType) {
            "CaseShareApproved" -> pageIndex = 2
            "CaseShareAuditFailed" -> pageIndex = 0
            "CaseShareAuditReject" -> pageIndex = 0
            "CaseShareWithdrawalApplicationRejected" -> pageIndex = 1
            "CaseShareOnlineReminder" -> pageIndex = 3
        }
        selectCurrentTab()
    }

    override fun onFragmentResult(requestKey: String?, bundle: Bundle?) {
        super.onFragmentResult(requestKey, bundle)
        // Each request key maps to one action. Any key not listed is ignored here, apart from the
        // count update below.
        when (requestKey) {
            BroadcastRegistry.statusUpdateAction() -> updateStatusCounts(bundle)
            BroadcastRegistry.openVideoAction() -> openVideoPlayer(
                bundle?.getString(BroadcastRegistry.titleKey()),
                bundle?.getString(BroadcastRegistry.videoUrlKey()),
                bundle?.getString(BroadcastRegistry.doneTypeKey()),
                bundle?.getString(BroadcastRegistry.onlineH5UrlKey()),
            )
            BroadcastRegistry.openPortraitAction() -> openPortraitPlayer(
                bundle?.getString(BroadcastRegistry.titleKey()),
                bundle?.getString(BroadcastRegistry.videoUrlKey()),
                bundle?.getString(BroadcastRegistry.doneTypeKey()),
                bundle?.getString(BroadcastRegistry.onlineH5UrlKey()),
            )
            BroadcastRegistry.appealAction() -> {
                openAppealDialog(bundle)
            }
            BroadcastRegistry.recallAction() -> openRecallDialog(bundle)
        }
        // Runs after every result, not only status updates, so a status-update result passes
        // through updateStatusCounts twice. It changes nothing unless the bundle carries the
        // parcelable.
        updateStatusCounts(bundle)
    }

    override fun dismiss() {
        // Clears the selected state that setupFilterView sets on the filter label while the popup
        // is open.
        binder.filterLayout.tvFilter.isSelected = false
    }

    private fun openPortraitPlayer(title: String?, videoUrl: String?, doneType: String?, onlineH5Url: String?) {
        val bundle = Bundle()
        bundle.putString("Title", title)
        bundle.putString("VideoUrl", videoUrl)
        // The done type and H5 URL are passed only as a pair. If either is null, neither is put,
        // and the player gets only the title and video URL.
        if (doneType != null && onlineH5Url != null) {
            bundle.putString("DoneType", doneType)
            bundle.putString("OnlineH5Url", onlineH5Url)
        }
        startFragment(
            WSVideoRecordPlayerPortraitFragment::class.java,
            WSVideoRecordPlayerPortraitActivity::class.java,
            bundle
        )
    }

    /**
     * Builds the same bundle as openPortraitPlayer but starts the non-portrait player fragment and
     * activity.
     */
    private fun openVideoPlayer(title: String?, videoUrl: String?, doneType: String?, onlineH5Url: String?) {
        val bundle = Bundle()
        bundle.putString("Title", title)
        bundle.putString("VideoUrl", videoUrl)
        if (doneType != null && onlineH5Url != null) {
            bundle.putString("DoneType", doneType)
            bundle.putString("OnlineH5Url", onlineH5Url)
        }
        startFragment(
            WSVideoRecordPlayerFragment::class.java,
            WSVideoRecordPlayerActivity::class.java,
            bundle
        )
    }

    /**
     * A tab selection moves the pager. A swipe comes back through onPageSelected and
     * selectCurrentTab, and selecting the tab that is already selected only reaches
     * onTabReselected, which does nothing, so the loop stops.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        selectPagerItem(tab)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        ScreenAdapter.adapt(activity, 375F, true)
        super.onContentViewCreated(view, savedInstanceState)
        setupFilterView()
        setupTabs(binder.tablayoutCaseshare)
        setupViewPager(binder.vpCaseshare)
        // Runs last because it selects a tab, and that needs the tabs and the pager to exist.
        readPushType()
    }

    private fun addCameraButton() {
        val imageView = ImageView(context)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.rightMargin = resources.getDimension(R.dimen.caseshare_topright_right_margin).toInt()
        imageView.layoutParams = layoutParams
        imageView.setImageResource(R.drawable.camera)
        setToolbarRightView(imageView)
        imageView.setOnClickListener {
            // A tap runs the video record check for this fragment and logs the event UGC_BL_004.
            VideoRecordCheckHelper.checkCaseShareVideoRecord(this, null)
            trackEvent("UGC_BL_004")
        }
    }

    // Each tab's tag holds the index of the pager page it shows
    private fun setupTabs(tabLayout: TabLayout) {
        // Fixed mode gives all four tabs equal width, with no scrolling.
        tabLayout.tabMode = TabLayout.MODE_FIXED
        tabRe = tabLayout.newTab()
            .setCustomView(R.layout.tab_caseshare)
            .apply {
                // The !! throws if the tab_caseshare layout has no tv_number view.
                tvNumRe = customView?.findViewById(R.id.tv_number)!!
                customView?.findViewById<TextView>(R.id.tv_name)?.text =
                    resources.getString(R.string.video_record_list_str_5)
            }.setTag(tabIndexRe)
        tabWai = tabLayout.newTab()
            .setCustomView(R.layout.tab_caseshare)
            .apply {
                tvNumWai = customView?.findViewById(R.id.tv_number)!!
                customView?.findViewById<TextView>(R.id.tv_name)?.text =
                    resources.getString(R.string.video_record_list_str_6)
            }.setTag(tabIndexWai)
        tabPass = tabLayout.newTab()
            .setCustomView(R.layout.tab_caseshare)
            .apply {
                tvNumPass = customView?.findViewById(R.id.tv_number)!!
                customView?.findViewById<TextView>(R.id.tv_name)?.text =
                    resources.getString(R.string.video_record_list_str_7)
            }.setTag(tabIndexPass)
        tabOnLine = tabLayout.newTab()
            .setCustomView(R.layout.tab_caseshare)
            .apply {
                tvNumOnline = customView?.findViewById(R.id.tv_number)!!
                customView?.findViewById<TextView>(R.id.tv_name)?.text =
                    resources.getString(R.string.video_record_list_str_8)
            }.setTag(tabIndexOnLine)
        // Tabs are added in index order, so each tab's position matches its tag from 0 to 3.
        tabLayout.addTab(tabRe)
        tabLayout.addTab(tabWai)
        tabLayout.addTab(tabPass)
        tabLayout.addTab(tabOnLine)
        tabLayout.setSelectedTabIndicator(null)
        // The listener is added after the tabs, so the automatic selection of the first added tab
        // does not reach selectPagerItem before the pager has been set up.
        tabLayout.addOnTabSelectedListener(this)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onFilterSelected(text: String) {
        // Matches the label text against four strings. Text that matches none of them leaves
        // currentFilter unchanged, but the refresh broadcast is still sent. For example, picking
        // the str_70 label sets the filter to "today".
        binder.filterLayout.tvFilter.text = text
        when (text) {
            resources.getString(R.string.video_record_list_str_69) -> currentFilter = filterAll
            resources.getString(R.string.video_record_list_str_70) -> currentFilter = filterToday
            resources.getString(R.string.video_record_list_str_71) -> currentFilter = filterYesterday
            resources.getString(R.string.video_record_list_str_72) -> currentFilter = filterMonth
        }
        sendLocalBroadcast(BroadcastRegistry.filterRefreshAction(), null)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Keeps pageIndex in step with swipes so that the matching tab is selected.
        pageIndex = position
        selectCurrentTab()
    }

    private fun setupFilterView() {
        binder.filterLayout.tvFilter.setOnClickListener {
            // The !! throws if the fragment is no longer attached to an activity.
            val popup = FilterPopup(activity!!, this)
            binder.filterLayout.tvFilter.isSelected = true
            // The popup is anchored to the filter bar and is given the current label, so it can
            // show the current choice.
            popup.show(binder.filterBar, binder.filterLayout.tvFilter.text.toString())
        }
    }

    private fun setupViewPager(pager: ViewPager?) {
        // Pages are held by this fragment's child fragment manager, so they follow its view
        // lifecycle.
        childFragmentManager.let { manager ->
            pagerAdapter = CaseSharePagerAdapter(manager)
        }

        pager?.apply {
            adapter = pagerAdapter
            // Clearing listeners first stops duplicate callbacks if setupViewPager runs again on
            // the same pager.
            clearOnPageChangeListeners()
            addOnPageChangeListener(this@UCCaseShareListFragment)
        }
        // The page order must match the tab indices: Re is 0, Wai is 1, Pass is 2 and OnLine is 3.
        pagerAdapter.setFragments(
            UCCaseShareReListFragment(),
            UCCaseShareWaiListFragment(),
            UCCaseSharePassListFragment(),
            UCCaseShareOnlineListFragment()
        )
    }


    private fun openAppealDialog(bundle: Bundle?) {
        val answerId = bundle?.getString(BroadcastRegistry.answerIdKey())
        val appealContent = bundle?.getString(BroadcastRegistry.appealContentKey())
        // The bundle must not be null, because this read throws on null. The index is -1 when its
        // key is absent.
        val adapterPosition = bundle!!.getInt(BroadcastRegistry.appealIndexKey(), -1)
        val appealArguments = Bundle().apply {
            putString("AnswerId", answerId)
            putString("AppealContent", appealContent)
        }
        CaseShareAppealDialog().apply {
            arguments = appealArguments
            // The dialog is shown on the child fragment manager, and the row index is passed to
            // it.
            showAppeal(this@UCCaseShareListFragment.childFragmentManager, "CaseShareAppealDialog", "caseSahreAppeal", adapterPosition)
        }
    }

    private fun openRecallDialog(bundle: Bundle?) {
        val answerId = bundle?.getString(BroadcastRegistry.answerIdKey())
        val status = bundle?.getString(BroadcastRegistry.recallStatusKey())
        val reason = bundle?.getString(BroadcastRegistry.recallReasonKey())
        val refuse = bundle?.getString(BroadcastRegistry.recallRefuseKey())
        // This is read as a String and falls back to defaultRecallId when the key is missing. It
        // is null only when the bundle is null.
        val adapterPosition = bundle?.getString(
            BroadcastRegistry.recallIdKey(),
            BroadcastRegistry.defaultRecallId(),
        )
        val recallArguments = Bundle().apply {
            putString("AnswerId", answerId)
            putString("Status", status)
            putString("Reason", reason)
            putString("Refuse", refuse)
        }
        VideoRecordRecallDialog().apply {
            arguments = recallArguments
            show(
                this@UCCaseShareListFragment.childFragmentManager,
                "VideoRecordRecallDialog",
                "caseSahreWithdraw",
                adapterPosition,
            )
        }
    }

    private fun updateStatusCounts(bundle: Bundle?) {
        // Nothing changes unless the parcelable is present. Each count goes to one tab: deny_num
        // to Re, wait_num to Wai, accept_num to Pass and online_num to OnLine.
        val listStatus = bundle?.getParcelable<CaseShareListResullt.ListStatus>(BroadcastRegistry.parcelableKey())
        if (listStatus != null) {
            setTabNumber(tvNumRe, listStatus.deny_num)
            setTabNumber(tvNumWai, listStatus.wait_num)
            setTabNumber(tvNumPass, listStatus.accept_num)
            setTabNumber(tvNumOnline, listStatus.online_num)
        }
    }

    private fun selectCurrentTab() {
        // A pageIndex outside 0 to 3 selects no tab.
        when (pageIndex) {
            tabIndexRe -> tabRe.select()
            tabIndexWai -> tabWai.select()
            tabIndexPass -> tabPass.select()
            tabIndexOnLine -> tabOnLine.select()
        }
    }

    private fun selectPagerItem(tab: TabLayout.Tab?) {
        // The cast throws if the tab has no Int tag. Every tab gets one in setupTabs.
        binder.vpCaseshare.currentItem = tab?.tag as Int
    }

    companion object {
        private const val filterAll = "all"
        private const val filterToday = "today"
        private const val filterYesterday = "yesterday"
        private const val filterMonth = "month"
        /**
         * This is held in the companion object, so it is shared by all instances and kept after
         * the fragment is destroyed. It starts as "all".
         */
        private var currentFilter = filterAll

        /**
         * Returns the filter value that onFilterSelected last set, or "all" if it has not run yet.
         */
        fun getFilter(): String {
            return currentFilter
        }
    }
}
