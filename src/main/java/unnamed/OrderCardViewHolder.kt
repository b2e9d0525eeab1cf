/*
 * Binds one consultation order card in a RecyclerView and handles two taps. Tapping the card opens
 * the order details screen, a consultation detail fragment, or the order's history web page.
 * Tapping the update button fetches the times that can be booked, shows a day/hour/minute wheel
 * picker and submits the chosen time. The host fragment is held through a SoftReference and is
 * used to send requests, show toasts and reload the list after a successful change. Both click
 * handlers read the order from the view tag stored under KEY_CONSULTATION, so that tag must be set
 * on the card and on the button before any tap.
 */
package unnamed

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.consultation.OrderDetailsActivity
import cn.fenvatec.app.result.ConsListItem
import cn.fenvatec.app.result.TimeResult
import cn.fenvatec.app.result.TimeResult.DataBean
import cn.fenvatec.app.result.TimeResult.DataBean.DayBean
import cn.fenvatec.app.workstation.WSOnlineConsListFragment
import cn.fenvatec.common.SimpleWebFragment
import com.contrarywind.view.WheelView
import com.dalritec.core.base.BaseActivity
import com.dalritec.core.base.BaseFragment
import com.dalritec.core.im.IM
import retrofit2.Call
import java.lang.ref.SoftReference

/**
 * 条目与修改时间按钮保存于tag中的key
 */
const val KEY_CONSULTATION = R.id.id_consultation

class OrderCardViewHolder(itemView: View, reference: SoftReference<BaseFragment<*>?>) :
        RecyclerView.ViewHolder(itemView) {

    // 类型
    val type: TextView = itemView.findViewById(R.id.tv_type)!!

    // 类型icon
    val typeIcon: ImageView = itemView.findViewById(R.id.iv_type_icon)!!

    // 时间
    val time: TextView = itemView.findViewById(R.id.tv_time)!!

    // 病情描述
    val description: TextView = itemView.findViewById(R.id.tv_description)!!

    // 用户姓名
    val userName: TextView = itemView.findViewById(R.id.tv_user_name)!!

    // 用户性别
    val gender: TextView = itemView.findViewById(R.id.tv_user_gender)!!

    // 用户年龄
    val age: TextView = itemView.findViewById(R.id.tv_user_age)!!

    // 倒计时
    val countdown: TextView = itemView.findViewById(R.id.tv_countdown)!!

    // 订单状态
    val orderStatus: TextView = itemView.findViewById(R.id.tv_order_status)!!

    // 超时时长
    val overtime: TextView = itemView.findViewById(R.id.tv_overtime)!!

    // 未读消息
    val unread: TextView = itemView.findViewById(R.id.tv_un_read)!!

    // 修改问诊时间
    val updateButton: TextView = itemView.findViewById(R.id.btn_update)!!

    /**
     * get() can return null once the fragment has been reclaimed. The card click then does
     * nothing, while requestConsultationTime and submitConsultationTime assert that the fragment
     * is non-null.
     */
    val fragmentRef = reference

    init {
        // The update button starts hidden, and this class never makes it visible.
        updateButton.visibility = View.GONE
        itemView.setOnClickListener { v ->
            if (!IM.isConnected()) {
                fragmentRef.get()?.sendLocalBroadcast("CheckIMConnectionStatus", null)
            }

            val fragment = fragmentRef.get()
            val activity = fragment?.activity
            // Navigation needs a BaseActivity host. If the fragment is gone or its activity is of
            // another type, the tap is ignored.
            if (activity is BaseActivity<*>) {
                // This cast fails if the tag under KEY_CONSULTATION is missing or is not a
                // ConsListItem.
                val item = v.getTag(KEY_CONSULTATION) as ConsListItem
                Logger2.info("TAG", "点击了订单：" + item.order_no)
                // 历史订单
                val history = item.history_url
                // An order with an empty or null history_url opens a live screen; an order that
                // has one opens that URL in a web page instead.
                if (TextUtils.isEmpty(history)) {
                    // The ids, name and order number go in as strings, while gender and age go in
                    // as ints.
                    val bundle = Bundle()
                    bundle.putString("IMUserId", item.to_uid)
                    bundle.putString("Name", item.name)
                    bundle.putString("OrderId", item.id.toString())
                    bundle.putString("OrderNo", item.order_no)
                    bundle.putString("PatientId", item.patient_id.toString())
                    bundle.putInt("Gender", item.sex)
                    bundle.putInt("Age", item.age)
                    // Only order_type 8 with accepts_state 1 opens OrderDetailsActivity. Every
                    // other combination passes the same bundle to startIMConsDetailFragment.
                    if (item.order_type == 8 && item.accepts_state == 1) {
                        val intent = Intent(itemView.context, OrderDetailsActivity::class.java)
                        intent.putExtras(bundle)
                        itemView.context.startActivity(intent)
                    } else {
                        IM.getInstance().startIMConsDetailFragment(activity, item.to_uid, bundle)
                    }
                } else {
                    SimpleWebFragment.launchWebPage(activity as BaseActivity<ActivityViewModel>, history)
                }
            }
        }
        // 点击修改时间按钮
        updateButton.setOnClickListener { v ->
            val item = v.getTag(KEY_CONSULTATION) as ConsListItem
            val order_no = item.order_no.toString()
            // The button always asks for type 7, so both the fetch and the later submit use the
            // non-video endpoints.
            requestConsultationTime(order_no,7)
        }
    }

    /**
     * Only logs wheel movements; the final selection is handled in onUpdateOptionSelected.
     */
    private fun logPickerOptions(options1: Int, options2: Int, options3: Int) {
        Logger2.debug("TAg", "options1---+$options1+----+options2+$options2+----+options3+$options3")
    }

    /**
     * Fetches the day, hour and minute lists for an order and opens the picker on success. Type 7
     * calls getConsultationTime and any other type calls getConsultationVideoTime. Only type 8
     * passes true as the request's fourth argument.
     */
    fun requestConsultationTime(orderNo:String, type:Int) {
        var apiMethod = ""
        val fragment = fragmentRef.get()
        val params = HashMap<String, String>()
        params["order_no"] = orderNo

        apiMethod = if (type == 7) {
            "getConsultationTime"
        } else {
            // 视频咨询 8
            "getConsultationVideoTime"
        }

        // The callback captures type, so the picker's later submit uses the same type as this
        // fetch.
        fragment!!.request(AppCBSApi::class.java, apiMethod, params, type == 8,
                object : ApiCallback<TimeResult?> {
                    override fun onRequest(call: Call<TimeResult?>) {
                        Logger2.info("ConsultationListFragment", call.toString())
                    }

                    override fun onWaiting(call: Call<TimeResult?>) {
                        onRequest(call)
                    }

                    override fun onResponse(call: Call<TimeResult?>,
                                            result: TimeResult?) {
                        Logger2.info("ConsultationListFragment", call.toString())
                        // A null or unsuccessful result shows the server message as a toast,
                        // falling back to an empty string when the result or its msg is null.
                        if (result != null && result.isSuccess) {
                           showTimePicker(result.data,orderNo,type.toString())
                        } else {
                            fragment.toast(result?.msg.orEmpty())
                        }
                    }

                    // Failures are only logged and a missing network is ignored, so the user sees
                    // nothing in those cases.
                    override fun onFailure(call: Call<TimeResult?>,
                                           t: Throwable) {
                        Logger2.info("ConsultationListFragment", call.toString())
                    }

                    override fun onNoNetwork(call: Call<TimeResult?>) {
                    }
                })
    }

    /**
     * dayShow feeds the wheel and dayTimes holds the value sent back to the server. Both are
     * filled in the same order, so a picked wheel index maps straight to the day string that is
     * submitted.
     */
    fun showTimePicker(bean: DataBean, orderNo:String,type:String) {
        val day: MutableList<DayBean> = bean.day
        val dayTimes = ArrayList<String>()//返回给接口的字符串日期
        val dayShow = ArrayList<String>()//显示使用
        val hours: List<String> = bean.hour
        val minutes: List<String> = bean.minute
        var selectedDayIndex = 0
        var selectedHourIndex = 0
        var selectedMinutesIndex = 0
        // Each preselected index is the entry equal to select_day, select_hour or select_minute.
        // If nothing matches, the index stays 0; with duplicates, the last match wins.
        for (i in day.indices) {
            val dayShowNames = day[i].day_show
            dayShow.add(dayShowNames)
            val dayTimesName = day[i].day_time
            dayTimes.add(dayTimesName)
            if (bean.select_day == day[i].day_time) {
                selectedDayIndex = i
            }
        }
        for (i in hours.indices) {
            if (bean.select_hour == hours[i]) {
                selectedHourIndex = i
            }
        }
        for (i in minutes.indices) {
            if (bean.select_minute == minutes[i]) {
                selectedMinutesIndex = i
            }
        }
        val lineColor : Int
        val lineVisibility : Int

        // When can_update is 0, the confirm button is greyed and the notice is shown. Any other
        // value uses the blue confirm colour and hides the notice.
        if (bean.can_update == 0) {
            lineColor = Color.parseColor("#33000000")
            lineVisibility = View.VISIBLE
        } else {
            lineColor = Color.parseColor("#598df1")
            lineVisibility = View.GONE
        }

        // The listener receives the three wheel indices and passes them, together with the lists
        // and this holder, to onUpdateOptionSelected.
        val pvOptions = OptionPickerBuilder(itemView.context,
                OnTimeSelectListener { options1, options2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    onUpdateOptionSelected(dayTimes, hours, minutes, bean, this, orderNo, type,
                            options1, options2, options3, v)
                }
        )
                .setOptionsChangeListener { options1, options2, options3 -> logPickerOptions(options1, options2, options3) }
                .setItemsVisibleCount(5)
                .setTitleText("设置问诊时间")
                .setTitleColor(Color.parseColor("#000000"))
                .setSubmitColor(lineColor)
                .setCancelColor(Color.parseColor("#000000"))
                .setBgColor(Color.parseColor("#ffffff"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setDividerType(WheelView.DividerType.RECT)
                .setNoticeVisibility(lineVisibility)
                .setNotice(bean.notice)
                .build()

        pvOptions.setPicker(dayShow, hours, minutes)
        pvOptions.show()
        // The selection is set after setPicker, once the wheels hold the lists that the indices
        // point into.
        pvOptions.setSelectOptions( selectedDayIndex, selectedHourIndex, selectedMinutesIndex)
    }

    /**
     * Maps the picker indices back to values. For example, day 1, hour 0 and minute 2 picks
     * dayTimes[1], hours[0] and minutes[2]. When can_update is 0, confirming sends no request.
     */
    private fun onUpdateOptionSelected(
            dayTimes: List<String>,
            hours: List<String>,
            minutes: List<String>,
            data: DataBean,
            holder: OrderCardViewHolder,
            orderNo: String,
            type: String,
            day: Int,
            hour: Int,
            minute: Int,
            v: View): Unit {
            val dayTime = dayTimes[day]
            val hour = hours[hour]
            val minute = minutes[minute]
            if (data.can_update != 0) {
                holder.submitConsultationTime(dayTime, hour, minute, orderNo, type)
            }
    }

    /**
     * Sends the chosen day, hour and minute for the order. Type "7" calls modifyConsultationTime
     * with isVideo false, and "8" calls setConsultationVideoTime with isVideo true. Any other type
     * leaves apiMethod as an empty string.
     */
    fun submitConsultationTime(day: String, hour: String, minute: String, orderNo: String, type: String) {
        val fragment = fragmentRef.get()
        val params = HashMap<String, String>()
        params["order_no"] = orderNo
        params["day"] = day
        params["hour"] = hour
        params["minute"] = minute
        var apiMethod = ""
        var isVideo = false
        if (type == "7") { // 问诊时间
            isVideo = false
            apiMethod = "modifyConsultationTime"
        } else if (type == "8") { // 视频问诊时间
            isVideo = true
            apiMethod = "setConsultationVideoTime"
        }

        fragment!!.request(AppCBSApi::class.java, apiMethod, params, isVideo,
                ReloadCallback(fragment))
    }

    /**
     * Callback for the time submit. On success it reloads the first page of the host list, and the
     * cast requires the host to be a WSOnlineConsListFragment. Otherwise it shows the server
     * message as a toast.
     */
    class ReloadCallback(val fragment: BaseFragment<*>?) : ApiCallback<TimeResult?> {
        override fun onRequest(call: Call<TimeResult?>) {
            Logger2.info("ConsultationListFragment", call.toString())
        }

        /**
         * Waiting is treated the same as a new request and is only logged.
         */
        override fun onWaiting(call: Call<TimeResult?>) {
            onRequest(call)
        }

        override fun onResponse(call: Call<TimeResult?>,
                                result: TimeResult?) {
            Logger2.info("ConsultationListFragment", call.toString())
            if (result != null && result.isSuccess) {
                val fragment = fragment as WSOnlineConsListFragment?
                fragment!!.reloadFirstPage()
            } else {
                fragment!!.toast(result?.msg.orEmpty())
            }
        }

        /**
         * A failed submit is only logged, and a missing network is ignored, so the list is not
         * reloaded in either case.
         */
        override fun onFailure(call: Call<TimeResult?>,
                               t: Throwable) {
            Logger2.info("ConsultationListFragment", call.toString())
        }

        override fun onNoNetwork(call: Call<TimeResult?>) {
        }
    }
}
