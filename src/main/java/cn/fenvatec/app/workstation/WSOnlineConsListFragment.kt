/*
 * Shows a doctor's online consultation orders as two lists in one recycler view: a waiting list
 * fetched whole and an accepted list fetched page by page. Both lists are loaded through AppCBSApi
 * and handed to OnlineConsAdapter. Two popup menus and setUnreadFilter change shared filter
 * fields, reset page to 1 and reload, so every request reads whatever filters are set at that
 * moment. Incoming IM messages and ConsultationTimer ticks update the adapter on the UI thread.
 * The listeners for both are registered when the view is created and removed when it is destroyed.
 */
package cn.fenvatec.app.workstation

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.ConsListResp

import com.dalritec.core.base.BaseFragment
import com.dalritec.core.im.IM
import com.dalritec.core.im.IMReceiveMessageListener
import com.dalritec.core.im.TextMessage
import com.dalritec.core.im.TipMessage
import com.dalritec.core.ui.UIRecyclerView

import io.rong.imlib.model.Message

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.ConsultationTimer
import unnamed.ConsultationTimerListener
import unnamed.Logger2
import unnamed.OnlineConsAdapter

class WSOnlineConsListFragment : BaseFragment<ActivityViewModel>(),
    ConsultationTimerListener, IMReceiveMessageListener {
    /**
     * Log tag passed to Logger2 when message extras are inspected.
     */
    private val tag = "WSOnlineConsList"
    private var recyclerView: UIRecyclerView? = null
    private var adapter: OnlineConsAdapter? = null
    private var typePopup: PopupWindow? = null
    private var statusPopup: PopupWindow? = null
    /**
     * True while an accepted-list request is in flight, so the load-more listener does not start a
     * second page request on top of it.
     */
    private var loading: Boolean = false
    /**
     * Last accepted-list page requested, starting at 1. Load-more increments it and every filter
     * change or refresh sets it back to 1.
     */
    private var page: Int = 1
    /**
     * Sent as the List's toString form, so emptyList() goes out as "[]" and listOf(7) as "[7]".
     */
    private var orderTypes: List<Int> = emptyList() // [] 表示全部类型
    private var statusFilter: Int = 0 // 0=全部, 2=当前订单, 3=已完成订单
    /**
     * Sent as noread_select with the accepted list only. The waiting list ignores it.
     */
    private var unreadFilter: Int = 0

    /**
     * 设置未读状态筛选并刷新列表
     */
    fun setUnreadFilter(unread: Int) {
        unreadFilter = unread
        // Always reloads from page 1 and resets the page field to match.
        page = 1
        loadAcceptList(page)
    }

    /**
     * 从第一页重新加载待诊列表和已接诊列表
     */
    fun reloadFirstPage() {
        page = 1
        loadWaitList(true)
        loadAcceptList(page)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_online_cons_list, container, false)
    }

    override fun onMenuItemClick(groupId: Int, itemId: Int) {
        // The type popup opens under the filter menu item while the activity window is dimmed to
        // half alpha. The popup's dismiss listener sets the alpha back to 1.
        if (itemId == R.id.menu_id_filter) {
            val window = activity!!.window
            val windowMainLayoutParams = activity!!.window.attributes
            typePopup?.showAsDropDown(findView(R.id.menu_id_filter))
            windowMainLayoutParams.alpha = 0.5f
            window.attributes = windowMainLayoutParams
        }
    }

    override fun onReload() {
        page = 1
        loadWaitList(true)
        loadAcceptList(page)
    }

    /**
     * Starts both loads before any view exists. The adapter and recycler view are still null here,
     * so their results reach the screen only if they arrive after initRecyclerView has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        page = 1
        loadWaitList(true)
        loadAcceptList(page)
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle(R.string.ws_menu_action_online_cons)
        setToolbarMenu(R.menu.menu_filter)
        // The recycler view and adapter must be built before the popups and listeners, because
        // every load and callback writes into them.
        initRecyclerView()
        initTypePopup()
        initStatusPopup()
        // These listeners are removed again in onDestroyView, so each view creation registers once.
        ConsultationTimer.getInstance().addListener(this)
        IM.getInstance().addReceiveMessageListener(this)
        notifyViewReady()
        // Loads again with the current page value, so a recreated view is filled without waiting
        // for a pull-to-refresh.
        loadWaitList(true)
        loadAcceptList(page)
    }

    override fun onDestroyView() {
        // Removes the listeners added in onContentViewCreated. Without this, the singletons would
        // keep calling into a fragment whose views are gone.
        ConsultationTimer.getInstance().removeListener(this)
        IM.getInstance().removeReceiveMessageListener(this)
        super.onDestroyView()
    }

    override fun onRongMessageReceived(message: Message?) {
        // Messages whose extra marks both userType and adminType as 3 are dropped before they
        // affect the unread state or the waiting list.
        if (shouldIgnoreMessage(message)) return
        val targetId = message?.targetId
        if (targetId != null) {
            // The adapter is updated through runOnUiThread. If the fragment is no longer attached,
            // activity is null and the update is skipped.
            activity?.runOnUiThread {
                adapter?.onMessageReceived(targetId)
            }
        }
        // A message of this object name reloads the waiting list. Passing false makes the reload
        // close the load-more indicator instead of the refresh one.
        if (message?.objectName == "YL:VideoCallConsultInfoMsg") {
            loadWaitList(false)
        }
    }

    /**
     * 判断IM消息是否应忽略（扩展信息中 userType 与 adminType 均为 3）
     */
    fun shouldIgnoreMessage(message: Message?): Boolean {
        // Reads the extra string only from TextMessage or TipMessage content. Any other content
        // type, an empty extra or malformed JSON returns false. For example,
        // {"userType":3,"adminType":3} returns true, while {"userType":3} returns false because
        // adminType defaults to 0.
        if (message == null) return false
        var extra = ""
        val messageContent = message.content
        if (messageContent != null) {
            if (messageContent is TextMessage) extra = messageContent.extra
            if (messageContent is TipMessage) extra = messageContent.extra
        }
        Logger2.debug(tag, "Message Extra is $extra")
        var ext: JSONObject? = null
        if (!TextUtils.isEmpty(extra)) {
            try {
                ext = JSONObject(extra)
            } catch (e: JSONException) {}
        }
        if (ext != null) {
            val userType = ext.optInt("userType", 0)
            val adminType = ext.optInt("adminType", 0)
            return userType == 3 && adminType == 3
        }
        return false
    }

    /**
     * Connects pull-to-refresh to reloadFirstPage and scroll-to-end to the next accepted-list
     * page. The fragment is registered as the adapter's listener.
     */
    fun initRecyclerView() {
        recyclerView = findView<View>(R.id.recycler_online_cons) as UIRecyclerView?
        recyclerView?.setAutoLoadMore(true)
        recyclerView?.setRefreshable(true)
        recyclerView?.setRefreshView(R.layout.view_recycler_refresh)
        recyclerView?.setOnRefreshListener { reloadFirstPage() }
        recyclerView?.setLoadMoreable(true)
        recyclerView?.setLoadMoreView(R.layout.view_recycler_loadmore)
        recyclerView?.setOnLoadMoreListener {
            // Skips load-more while a request is running. Otherwise the pre-increment would step
            // page forward once for each extra trigger.
            if (!loading) {
                loadAcceptList(++page)
            }
        }
        recyclerView?.setLoadAlledViewId(R.layout.view_uirecycler_load_all_tip)
        adapter = OnlineConsAdapter(requireContext())
        adapter!!.setListener(this)
        recyclerView?.setAdapter(adapter)
    }

    /**
     * 加载已接诊列表（分页）
     */
    fun loadAcceptList(pageNo: Int) {
        // Cleared again in onResponse, onNoNetwork and onFailure, so every finished request ends
        // with loading false.
        loading = true
        val param: MutableMap<String, String> = HashMap()
        param["page"] = pageNo.toString()
        param["accepts"] = statusFilter.toString()
        param["order_type"] = orderTypes.toString()
        param["noread_select"] = unreadFilter.toString()
        // Only the first page shows the blocking loading indicator; later pages rely on the
        // recycler's load-more view.
        val firstPage = pageNo == 1
        request(AppCBSApi::class.java, "getOrderAcceptList", param, object : ApiCallback<ConsListResp> {
            override fun onResponse(call: Call<ConsListResp>, response: ConsListResp?) {
                // An unsuccessful response leaves the list and the refresh or load-more indicator
                // as they were. Only the loading dialog and the flag are cleared below.
                if (response != null && response.isSuccess) {
                    val isLoadMore = pageNo > 1
                    // isLoadMore tells the adapter whether to append this page or replace the
                    // accepted list, and decides which recycler indicator to close.
                    adapter?.setAcceptList(response.data.list, response.data.noread_count, isLoadMore)
                    if (isLoadMore) recyclerView?.finishLoadMore() else recyclerView?.finishRefresh()

                    val adapterOrderList = adapter?.getAcceptCount()!!
                    val orderCount: Int = response.data.count

                    // 本页为空、本页已达总数，或加载更多后列表已达总数时，视为已全部加载
                    val allLoaded = (adapterOrderList >= orderCount && isLoadMore || response.data.list.isEmpty() || response.data.list.size >= orderCount)

                    if (allLoaded) {
                        recyclerView?.setLoadAlled()
                    } else {
                        recyclerView?.enableLoadMore()
                    }
                }
                hideLoading()
                loading = false
            }

            override fun onWaiting(call: Call<ConsListResp>) {
                // A queued request is treated like one that has started, so it shows the same
                // first-page loading indicator.
                onRequest(call)
            }

            override fun onNoNetwork(call: Call<ConsListResp>) {
                // Both indicators are closed because the callback does not know whether a refresh
                // or a load-more started the request.
                recyclerView?.finishLoadMore()
                recyclerView?.finishRefresh()
                hideLoading()
                loading = false
            }

            override fun onRequest(call: Call<ConsListResp>) {
                if (firstPage) showLoading()
            }

            override fun onFailure(call: Call<ConsListResp>, throwable: Throwable?) {
                recyclerView?.finishLoadMore()
                recyclerView?.finishRefresh()
                hideLoading()
                loading = false
            }
        })
    }

    /**
     * 加载待诊列表（不分页）
     */
    fun loadWaitList(refresh: Boolean) {
        val param: MutableMap<String, String> = HashMap()
        // Sends only the type filter. The status and unread filters do not apply to the waiting
        // list, and there is no paging.
        param["order_type"] = orderTypes.toString()
        request(AppCBSApi::class.java, "getOrderWaitList", param, object : ApiCallback<ConsListResp> {
            override fun onResponse(call: Call<ConsListResp>, response: ConsListResp?) {
                if (response != null && response.isSuccess) {
                    // The response's tip value is handed to the adapter together with the waiting
                    // list.
                    adapter?.setWaitList(response.data.list, response.data.tip)
                    if (refresh) recyclerView?.finishRefresh() else recyclerView?.finishLoadMore()
                }
            }

            override fun onWaiting(call: Call<ConsListResp>) {
                onRequest(call)
            }

            override fun onNoNetwork(call: Call<ConsListResp>) {}

            override fun onRequest(call: Call<ConsListResp>) {}

            override fun onFailure(call: Call<ConsListResp>, throwable: Throwable?) {
                // A failed waiting-list request shows the recycler's error view. The refresh
                // argument chooses which indicator to close.
                recyclerView?.showErrorView()
                if (refresh) recyclerView?.finishRefresh() else recyclerView?.finishLoadMore()
            }
        })
    }

    /**
     * 初始化筛选类型弹出菜单（全部/图文/电话/视频）
     */
    fun initTypePopup() {
        val popupView: View = LayoutInflater.from(requireContext()).inflate(R.layout.popup_menu_cons_type, null)
        // The fourth argument makes the popup focusable, so it takes touch and key input while
        // open. The fully transparent background leaves the popup layout's own drawing visible.
        typePopup = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        typePopup?.setBackgroundDrawable(ColorDrawable(0x00000000))
        typePopup?.setOutsideTouchable(false)
        typePopup?.setOnDismissListener { restoreTypeWindowAlpha(this) }
        val menuAllOrders: TextView = popupView.findViewById(R.id.menu_all_orders)!!
        val menuTextOrders: TextView = popupView.findViewById(R.id.menu_text_orders)!!
        val menuPhoneOrders: TextView = popupView.findViewById(R.id.menu_phone_orders)!!
        val menuVideoOrders: TextView = popupView.findViewById(R.id.menu_video_orders)!!
        // The popup opens with "all types" in bold to match the initial empty orderTypes.
        resetTypeTypefaces(menuAllOrders, menuTextOrders, menuPhoneOrders, menuVideoOrders)
        menuAllOrders.typeface = Typeface.DEFAULT_BOLD
        menuAllOrders.setOnClickListener { onTypeAllClick(menuAllOrders, this, menuTextOrders, menuPhoneOrders, menuVideoOrders, it) }
        menuTextOrders.setOnClickListener { onTypeFirstClick(menuTextOrders, this, menuAllOrders, menuPhoneOrders, menuVideoOrders, it) }
        menuPhoneOrders.setOnClickListener { onTypeSeventhClick(menuPhoneOrders, this, menuAllOrders, menuTextOrders, menuVideoOrders, it) }
        menuVideoOrders.setOnClickListener { onTypeEighthClick(menuVideoOrders, this, menuAllOrders, menuTextOrders, menuPhoneOrders, it) }
    }

    /**
     * Clears the bold style on all four options so only the one bolded afterwards stands out as
     * the active filter.
     */
    private fun resetTypeTypefaces(a: TextView, b: TextView, c: TextView, d: TextView) {
        a.typeface = Typeface.DEFAULT
        b.typeface = Typeface.DEFAULT
        c.typeface = Typeface.DEFAULT
        d.typeface = Typeface.DEFAULT
    }

    private fun restoreTypeWindowAlpha(fragment: WSOnlineConsListFragment) {
        val window = fragment.activity!!.window
        val windowMainLayoutParams = fragment.activity!!.window.attributes
        windowMainLayoutParams.alpha = 1f
        window.attributes = windowMainLayoutParams
    }

    /**
     * Each type handler follows the same order: bold the chosen item, reset page to 1, set
     * orderTypes, reload both lists, then dismiss. Dismissing last lets the dismiss listener
     * restore the window alpha after the reload has started.
     */
    private fun onTypeAllClick(menuAllOrders: TextView, fragment: WSOnlineConsListFragment, menuTextOrders: TextView, menuPhoneOrders: TextView, menuVideoOrders: TextView, view: View) {
        resetTypeTypefaces(menuAllOrders, menuTextOrders, menuPhoneOrders, menuVideoOrders)
        menuAllOrders.typeface = Typeface.DEFAULT_BOLD
        fragment.page = 1
        fragment.orderTypes = emptyList() // 全部
        fragment.loadWaitList(true)
        fragment.loadAcceptList(fragment.page)
        typePopup?.dismiss()
    }

    private fun onTypeFirstClick(menuTextOrders: TextView, fragment: WSOnlineConsListFragment, menuAllOrders: TextView, menuPhoneOrders: TextView, menuVideoOrders: TextView, view: View) {
        resetTypeTypefaces(menuTextOrders, menuAllOrders, menuPhoneOrders, menuVideoOrders)
        menuTextOrders.typeface = Typeface.DEFAULT_BOLD
        fragment.page = 1
        // The handler sends [1] as order_type; the phone and video handlers send [7] and [8].
        fragment.orderTypes = listOf(1) // 图文
        fragment.loadWaitList(true)
        fragment.loadAcceptList(fragment.page)
        typePopup?.dismiss()
    }

    private fun onTypeSeventhClick(menuPhoneOrders: TextView, fragment: WSOnlineConsListFragment, menuAllOrders: TextView, menuTextOrders: TextView, menuVideoOrders: TextView, view: View) {
        resetTypeTypefaces(menuPhoneOrders, menuAllOrders, menuTextOrders, menuVideoOrders)
        menuPhoneOrders.typeface = Typeface.DEFAULT_BOLD
        fragment.page = 1
        fragment.orderTypes = listOf(7) // 电话
        fragment.loadWaitList(true)
        fragment.loadAcceptList(fragment.page)
        typePopup?.dismiss()
    }

    private fun onTypeEighthClick(menuVideoOrders: TextView, fragment: WSOnlineConsListFragment, menuAllOrders: TextView, menuTextOrders: TextView, menuPhoneOrders: TextView, view: View) {
        resetTypeTypefaces(menuVideoOrders, menuAllOrders, menuTextOrders, menuPhoneOrders)
        menuVideoOrders.typeface = Typeface.DEFAULT_BOLD
        fragment.page = 1
        fragment.orderTypes = listOf(8) // 视频
        fragment.loadWaitList(true)
        fragment.loadAcceptList(fragment.page)
        typePopup?.dismiss()
    }

    /**
     * 初始化状态筛选弹出菜单（全部/当前订单/已完成订单）
     */
    fun initStatusPopup() {
        val popupView: View = LayoutInflater.from(requireContext()).inflate(R.layout.popup_menu_cons_status, null)
        statusPopup = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        statusPopup?.setBackgroundDrawable(ColorDrawable(0x00000000))
        statusPopup?.setOutsideTouchable(false)
        // Same setup as the type popup, but for the status filter, which reaches only the
        // accepted-list request as accepts.
        statusPopup?.setOnDismissListener { restoreStatusWindowAlpha(this) }
        val menuAll: TextView = popupView.findViewById(R.id.menu_all)!!
        val menuActiveOrders: TextView = popupView.findViewById(R.id.menu_active_orders)!!
        val menuCompletedOrders: TextView = popupView.findViewById(R.id.menu_completed_orders)!!
        resetStatusTypefaces(menuAll, menuActiveOrders, menuCompletedOrders)
        menuAll.typeface = Typeface.DEFAULT_BOLD
        menuAll.setOnClickListener { onStatusAllClick(menuAll, this, menuActiveOrders, menuCompletedOrders, it) }
        menuActiveOrders.setOnClickListener { onStatusActiveClick(menuActiveOrders, this, menuAll, menuCompletedOrders, it) }
        menuCompletedOrders.setOnClickListener { onStatusCompletedClick(menuCompletedOrders, this, menuAll, menuActiveOrders, it) }
    }

    private fun resetStatusTypefaces(a: TextView, b: TextView, c: TextView) {
        a.typeface = Typeface.DEFAULT
        b.typeface = Typeface.DEFAULT
        c.typeface = Typeface.DEFAULT
    }

    private fun restoreStatusWindowAlpha(fragment: WSOnlineConsListFragment) {
        val window = fragment.activity!!.window
        val windowMainLayoutParams = fragment.activity!!.window.attributes
        windowMainLayoutParams.alpha = 1f
        window.attributes = windowMainLayoutParams
    }

    private fun onStatusAllClick(menuAll: TextView, fragment: WSOnlineConsListFragment, menuActiveOrders: TextView, menuCompletedOrders: TextView, view: View) {
        resetStatusTypefaces(menuAll, menuActiveOrders, menuCompletedOrders)
        menuAll.typeface = Typeface.DEFAULT_BOLD
        fragment.page = 1
        // Status codes sent as accepts: 0, 2 and 3, as noted on statusFilter.
        fragment.statusFilter = 0 // 全部
        fragment.loadWaitList(true)
        fragment.loadAcceptList(fragment.page)
        statusPopup?.dismiss()
    }

    private fun onStatusActiveClick(menuActiveOrders: TextView, fragment: WSOnlineConsListFragment, menuAll: TextView, menuCompletedOrders: TextView, view: View) {
        resetStatusTypefaces(menuActiveOrders, menuAll, menuCompletedOrders)
        menuActiveOrders.typeface = Typeface.DEFAULT_BOLD
        fragment.page = 1
        fragment.statusFilter = 2 // 当前订单
        fragment.loadWaitList(true)
        fragment.loadAcceptList(fragment.page)
        statusPopup?.dismiss()
    }

    private fun onStatusCompletedClick(menuCompletedOrders: TextView, fragment: WSOnlineConsListFragment, menuAll: TextView, menuActiveOrders: TextView, view: View) {
        resetStatusTypefaces(menuCompletedOrders, menuAll, menuActiveOrders)
        menuCompletedOrders.typeface = Typeface.DEFAULT_BOLD
        fragment.page = 1
        fragment.statusFilter = 3 // 已完成订单
        fragment.loadWaitList(true)
        fragment.loadAcceptList(fragment.page)
        statusPopup?.dismiss()
    }

    /**
     * Opens the status popup under the given view and dims the window. restoreStatusWindowAlpha
     * sets the alpha back to 1 when the popup is dismissed.
     */
    fun showStatusPopup(view: View) {
        val window = activity!!.window
        val windowMainLayoutParams = activity!!.window.attributes
        statusPopup?.showAsDropDown(view)
        windowMainLayoutParams.alpha = 0.5f
        window.attributes = windowMainLayoutParams
    }

    override fun onTick() {
        // Posted through the recycler view so the adapter refresh runs on the UI thread. If the
        // view has not been created, nothing is refreshed.
        recyclerView?.post { adapter?.refresh() }
    }
}
