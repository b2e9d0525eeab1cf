package unnamed

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.app.R
import cn.fenvatec.app.base.TimeUtil
import cn.fenvatec.app.result.ConsListItem
import cn.fenvatec.app.workstation.WSOnlineConsListFragment
import com.dalritec.core.base.BaseFragment
import java.lang.ref.SoftReference

/**
 * The online consultations (WSOnlineConsListFragment): the tip over the list, the orders waiting
 * to be taken, then the accepted ones page by page (under a header whose status chooser and
 * unread-only box call the fragment's filters), each shown by an OrderCardViewHolder. The waiting
 * orders count their time left down on each refresh (once a second); a message from a
 * patient marks that patient's orders unread.
 */
class OnlineConsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The soft reference keeps the adapter from holding the fragment alive. get() may be null, and
     * every use goes through "as?" and "?.", so taps then do nothing.
     */
    private var fragmentRef: SoftReference<BaseFragment<*>?> = SoftReference(null)
    private var tip: String = ""
    private val waitList = ArrayList<ConsListItem>()
    private val acceptList = ArrayList<ConsListItem>()
    private var noreadCount = 0
    private var unreadOnly = false

    /** Seconds left per order id, counted down by refresh. */
    private val countdowns = HashMap<Int, Int>()

    /** The fragment the cards open screens and make requests from. */
    fun setListener(fragment: BaseFragment<*>?) {
        fragmentRef = SoftReference(fragment)
    }

    fun setWaitList(list: List<ConsListItem>?, tip: String?) {
        this.tip = tip ?: ""
        waitList.clear()
        if (list != null) waitList.addAll(list)
        for (item in waitList) countdowns[item.id] = item.surplus_second
        notifyDataSetChanged()
    }

    /** Page 1 replaces the accepted orders, a later page (isLoadMore) adds to them. */
    fun setAcceptList(list: List<ConsListItem>?, noreadCount: Int, isLoadMore: Boolean) {
        this.noreadCount = noreadCount
        if (!isLoadMore) acceptList.clear()
        if (list != null) {
            for (item in list) {
                // An order already shown keeps its first copy, but its countdown is still reset
                // from the new copy.
                if (acceptList.none { it.id == item.id }) acceptList.add(item)
                countdowns[item.id] = item.surplus_second
            }
        }
        notifyDataSetChanged()
    }

    fun getAcceptCount(): Int = acceptList.size

    /** A patient (targetId) wrote: their orders show one more unread message. */
    fun onMessageReceived(targetId: String) {
        var changed = false
        // The sum is a new list holding the same item objects. Every order of that patient in
        // either list gains one unread message.
        for (item in waitList + acceptList) {
            if (item.to_uid == targetId) {
                item.doctor_noread_count += 1
                changed = true
            }
        }
        if (changed) notifyDataSetChanged()
    }

    /** One second passed: the times left go down and the cards are redrawn. */
    fun refresh() {
        for ((id, seconds) in countdowns) {
            // Stops at 0 and never goes negative. Replacing the value of an existing key is no
            // structural change, so the loop may write into the map it iterates.
            if (seconds > 0) countdowns[id] = seconds - 1
        }
        notifyDataSetChanged()
    }

    // ---- rows: [tip] waiting orders, [accepted header] accepted orders

    private fun hasTip() = !TextUtils.isEmpty(tip)

    /**
     * The accepted header always exists, even with no accepted orders. With a tip and 2 waiting
     * orders it sits at position 3.
     */
    private fun acceptHeaderPosition() = (if (hasTip()) 1 else 0) + waitList.size

    /**
     * Tip, 2 waiting and 4 accepted orders make 1 + 2 + 1 + 4 = 8 rows.
     */
    override fun getItemCount(): Int = (if (hasTip()) 1 else 0) + waitList.size + 1 + acceptList.size

    override fun getItemViewType(position: Int): Int {
        // The tip row is a TYPE_HEADER too; onBindViewHolder tells it apart by position 0.
        if (hasTip() && position == 0) return TYPE_HEADER
        return if (position == acceptHeaderPosition()) TYPE_HEADER else TYPE_ORDER
    }

    private fun itemAt(position: Int): ConsListItem? {
        val waitStart = if (hasTip()) 1 else 0
        val header = acceptHeaderPosition()
        return when {
            position in waitStart until header -> waitList[position - waitStart]
            // With the header at 3, position 4 is acceptList[0].
            position > header -> acceptList.getOrNull(position - header - 1)
            else -> null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_HEADER) {
            return HeaderHolder(inflater.inflate(R.layout.item_online_cons_header, parent, false)).apply {
                // Listeners are set once per holder. unreadOnly lives in the adapter, so a rebound
                // header gets its box state back.
                status.setOnClickListener { (fragmentRef.get() as? WSOnlineConsListFragment)?.showStatusPopup(it) }
                unread.setOnClickListener {
                    // The box has already toggled when the click arrives, so isChecked is the new
                    // state.
                    unreadOnly = unread.isChecked
                    (fragmentRef.get() as? WSOnlineConsListFragment)?.setUnreadFilter(if (unreadOnly) 1 else 0)
                }
            }
        }
        return OrderCardViewHolder(inflater.inflate(R.layout.item_online_cons_card, parent, false), fragmentRef)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            val isTip = hasTip() && position == 0
            holder.text.text = if (isTip) tip
            else if (noreadCount > 0) "已接诊（${noreadCount}条未读）" else "已接诊"
            // The tip row shares the header's layout but not its filters.
            holder.status.visibility = if (isTip) View.GONE else View.VISIBLE
            holder.unread.visibility = holder.status.visibility
            holder.unread.isChecked = unreadOnly
            return
        }
        val item = itemAt(position) ?: return
        if (holder is OrderCardViewHolder) bindCard(holder, item)
    }

    private fun bindCard(holder: OrderCardViewHolder, item: ConsListItem) {
        // The card and its button carry the order under KEY_CONSULTATION, so it can be read back
        // from the view.
        holder.itemView.setTag(KEY_CONSULTATION, item)
        holder.updateButton.setTag(KEY_CONSULTATION, item)
        holder.type.text = when (item.order_type) {
            1 -> "图文咨询"
            7 -> "电话咨询"
            8 -> "视频咨询"
            else -> "在线咨询"
        }
        holder.userName.text = item.name
        holder.gender.text = context.getString(if (item.sex == 2) R.string.consultation_tip51 else R.string.consultation_tip50)
        holder.age.text = if (TextUtils.isEmpty(item.age_str)) context.getString(R.string.consultation_tip52, item.age.toString()) else item.age_str
        holder.description.text = item.ill_desc
        val lastReply = item.last_replay_time_format
        holder.time.text = if (TextUtils.isEmpty(lastReply)) item.create_time_format
        else context.getString(R.string.consultation_list_time_e, lastReply)
        holder.orderStatus.text = when (item.accepts_state) {
            1 -> "待接诊"
            2 -> "进行中"
            3 -> "已完成"
            else -> ""
        }
        // Falls back to the server's seconds when the order has no entry.
        val left = countdowns[item.id] ?: item.surplus_second
        // Only a waiting order (state 1) with time left shows the countdown. It hides on reaching
        // 0.
        if (item.accepts_state == 1 && left > 0) {
            holder.countdown.visibility = View.VISIBLE
            holder.countdown.text = Html.fromHtml(context.getString(R.string.consultation_list_time_d, TimeUtil.formatDurationHtml(left)))
        } else {
            holder.countdown.visibility = View.GONE
        }
        if (TextUtils.isEmpty(item.timeout_notice)) {
            holder.overtime.visibility = View.GONE
        } else {
            holder.overtime.visibility = View.VISIBLE
            holder.overtime.text = item.timeout_notice
        }
        if (item.doctor_noread_count > 0) {
            holder.unread.visibility = View.VISIBLE
            // Counts over 99 show as "99+".
            holder.unread.text = if (item.doctor_noread_count > 99) "99+" else item.doctor_noread_count.toString()
        } else {
            holder.unread.visibility = View.GONE
        }
        // Only a phone consultation in progress whose time may still change offers the button.
        holder.updateButton.visibility =
                if (item.order_type == 7 && item.accepts_state == 2 && item.can_update_time == 1) View.VISIBLE else View.GONE
    }

    private class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a layout without these ids fail when the holder is made, not later on bind.
         */
        val text: TextView = itemView.findViewById(R.id.tv_online_cons_header)!!
        val status: View = itemView.findViewById(R.id.online_cons_status)!!
        val unread: CheckBox = itemView.findViewById(R.id.online_cons_unread)!!
    }

    companion object {
        /**
         * The tip row and the accepted header share TYPE_HEADER and so share HeaderHolder.
         */
        private const val TYPE_HEADER = 1
        private const val TYPE_ORDER = 2
    }
}
