/*
 * Shows an IM consultation conversation tied to one outpatient order and lets the user either
 * confirm the order after identity and face checks or decline it with a reason. onCreate reads the
 * order identifiers from the intent, registers the timer and IM status listeners that onDestroy
 * removes, and loads the order detail. The loaded detail is kept in orderDetail, and
 * updateOrderViews uses it to set the input bar, the top tip label and the action buttons, while
 * onTick refreshes the countdown on every timer tick. Both order updates use the same server call
 * with different state codes: confirming reloads the detail, and declining finishes the activity.
 */
package cn.fenvatec.app.workstation.outpatient

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView

import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.base.SP
import cn.fenvatec.app.base.TimeUtil
import cn.fenvatec.app.consultation.ConsultationMessageListAdapter
import cn.fenvatec.app.result.BaseResp
import cn.fenvatec.app.result.OutPatientOrderDetailResp
import cn.fenvatec.bdface.FaceHomeActivity
import cn.fenvatec.common.SimpleWebFragment

import com.dalritec.core.im.BaseConversationDetailActivity
import com.dalritec.core.im.IM
import com.dalritec.core.im.SimpleIMStatusChangedListener

import io.rong.imkit.RongIM
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imlib.model.Message

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import unnamed.ActivityHelper
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.ConsultationTimer
import unnamed.ConsultationTimerListener
import unnamed.Logger2
import unnamed.NoReceiveDialog
import unnamed.WebUrls

class PostDXConsDetailActivity : BaseConversationDetailActivity<ActivityViewModel>(), ConsultationTimerListener {
	private val TAG = "FreeConsDetailActivity"
	private val mainHandler = Handler(Looper.getMainLooper())

	private var patientName: String? = null
	private var orderId: String? = null
	private var orderNo: String? = null
	/**
	 * Null until loadOrderDetail succeeds, and every view update reads from it; while it is null
	 * the views fall back to their default or hidden state.
	 */
	private var orderDetail: OutPatientOrderDetailResp.Data? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Apply theme
		ActivityHelper.setup(this)

		// Get Intent & Params
		val intent = intent
		val extras = intent?.extras
		val data = intent?.data
		// Falls back to an empty string when the launching URI has no targetId query parameter or
		// there is no URI.
		var targetId = data?.getQueryParameter("targetId") ?: ""
		Logger2.log(TAG, "targetId:$targetId")

		val isHistoriable = intent?.getBooleanExtra("Historiable", true) ?: true
		val tabType = intent?.getStringExtra("tabType")

		// Each lookup below reads the intent extra first and falls back to the extras bundle with
		// an empty default, so a missing key gives "" when the intent exists and null only when it
		// does not.
		val from = intent?.getStringExtra("From") ?: extras?.getString("From", "")
		val imUserId = intent?.getStringExtra("IMUserId") ?: extras?.getString("IMUserId", "")

		patientName = intent?.getStringExtra("Name") ?: extras?.getString("Name", "")
		orderId = intent?.getStringExtra("OrderId") ?: extras?.getString("OrderId", "")
		orderNo = intent?.getStringExtra("OrderNo") ?: extras?.getString("OrderNo", "")

		val patientId = intent?.getStringExtra("PatientId") ?: extras?.getString("PatientId", "")
		val gender = intent?.getIntExtra("Gender", 0) ?: extras?.getInt("Gender", 0)
		val ageStr = intent?.getStringExtra("AgeStr") ?: extras?.getString("AgeStr", "")

		showToolbarNavigationIcon()
		// Action Bar
		if (!patientName.isNullOrEmpty()) {
			setToolbarCenterTitle(patientName)
		} else {
			setToolbarCenterTitle(R.string.consultation_detail_title)
		}
		setToolbarBottomLineVisibility(true)

		// Inflate Top Layout
		val topView = setTopContentView(R.layout.view_consultation_detail_top_operator)
		// The top area starts hidden, including the accept/decline actions, until order data
		// arrives and updateTopTipVisibility decides whether the actions apply.
		topView?.visibility = View.INVISIBLE
		val tipAction = topView.findViewById<View>(R.id.consultation_detail_top_tip_action)
		tipAction?.visibility = View.INVISIBLE
		val topHisContainer = topView.findViewById<View>(R.id.consultation_detail_top_history_container)
		topHisContainer?.visibility = View.GONE
		topView.findViewById<View>(R.id.consultation_detail_top_tip_action_no)?.setOnClickListener { onNoReceiveButtonClick(it) }
		topView.findViewById<View>(R.id.consultation_detail_top_tip_action_ok)?.setOnClickListener { onVerifyButtonClick(it) }

		// Input stays disabled until the loaded order is in the RECEIVE state.
		updateConsultationInputBarVisibility(false)

		// These registrations are paired with the removals in onDestroy, so the singletons do not
		// keep calling back into a destroyed activity.
		ConsultationTimer.getInstance().addListener(this)
		IM.getInstance().addStatusChangedListener(imStatusListener)
		// Asks for the current connection status, so the toolbar menu is set right away and does
		// not wait for the next status change.
		IM.getInstance().requestConnectionStatus()

		// Load Data
		loadOrderDetail()

		// Extensions
		registerExtensionModule()
	}

	override fun onDestroy() {
		ConsultationTimer.getInstance().removeListener(this)
		IM.getInstance().removeStatusChangedListener(imStatusListener)

		super.onDestroy()
	}

	override fun onBackPressed() {
		super.onBackPressed()
	}

	/* Consultation Action Bar Menus */

	override fun onMenuItemClick(groupId: Int, itemId: Int) {
		// The reconnection item does not reconnect here: it broadcasts a local request to check
		// the IM connection status.
		if (itemId == R.id.menu_id_cons_help) {
			SP.getInstance().showHelpDialog(this)
		} else if (itemId == R.id.menu_id_reconnection) {
			sendLocalBroadcast("CheckIMConnectionStatus", null)
		}
	}

	private fun resetMenuOnConnected() {
		setToolbarMenu(R.menu.menu_empty)
	}

	private fun resetMenuOnConnecting() {
		setToolbarMenu(R.menu.menu_empty)
	}

	private fun showReconnectionMenuOnDisconnect() {
		setToolbarMenu(R.menu.menu_reconnection_simple)
	}

	private fun showReconnectionMenuOnOffline() {
		setToolbarMenu(R.menu.menu_reconnection_simple)
	}

	/**
	 * IM status callbacks post their menu changes through rootContainer, so the toolbar is changed
	 * on the UI thread; if rootContainer is null the change is skipped. Connected and connecting
	 * clear the menu, and disconnected and offline show the reconnection menu.
	 */
	private val imStatusListener = object : SimpleIMStatusChangedListener() {
		override fun onIMConnected() {
			super.onIMConnected()
			val rootContainer = rootContainer
			Logger2.log(TAG, "onIMConnected")
			rootContainer?.post { resetMenuOnConnected() }
		}

		override fun onIMConnecting() {
			super.onIMConnecting()
			val rootContainer = rootContainer
			Logger2.log(TAG, "onIMConnecting")
			rootContainer?.post { resetMenuOnConnecting() }
		}

		override fun onIMDisConnected() {
			super.onIMDisConnected()
			val rootContainer = rootContainer
			rootContainer?.post { showReconnectionMenuOnDisconnect() }
		}

		override fun onIMOffline() {
			super.onIMOffline()
			val rootContainer = rootContainer
			rootContainer?.post { showReconnectionMenuOnOffline() }
		}
	}

	/* Consultation IMKit Views */

	override fun onIMCreateMessageListAdapter(context: Context): MessageListAdapter? {
		// Uses an empty string when the user has no head image, and the row click callback given
		// to the adapter does nothing.
		val userHeadIcon = SP.getInstance().getUserStatusInfo().headImage ?: ""
		return ConsultationMessageListAdapter(
				context,
				userHeadIcon,
				{ position, patientId -> })
	}

	/* Consultation Order Functions */

	private fun loadOrderDetail() {
		// With no orderId nothing is requested, so orderDetail stays null, although the request
		// itself is keyed by orderNo.
		if (orderId.isNullOrEmpty()) {
			return
		}

		// Makes sure the conversation fragment exists before the response arrives and
		// updateOrderViews looks up its views.
		if (mSimpleConversationDetailFragment == null) {
			renewConversationDetailFragment()
		}

		val fieldMap = mutableMapOf<String, String>()
		fieldMap["order_no"] = orderNo ?: ""
		fieldMap["open_source"] = "IM"
		request(AppCBSApi::class.java, "getOutPatientOrderDetail", fieldMap,
				object : ApiCallback<OutPatientOrderDetailResp> {
					override fun onRequest(call: retrofit2.Call<OutPatientOrderDetailResp>) {
						showSimpleLoadDialog()
					}

					// Waiting is handled the same way as a new request, by showing the loading
					// dialog.
					override fun onWaiting(call: retrofit2.Call<OutPatientOrderDetailResp>) {
						onRequest(call)

					}

					override fun onResponse(call: retrofit2.Call<OutPatientOrderDetailResp>, response: OutPatientOrderDetailResp?) {
						closeSimpleLoadDialog()
						// Only a successful response replaces orderDetail; on failure or no
						// network the previous detail and views stay as they were.
						if (response != null && response.isSuccess()) {
							orderDetail = response.data
							updateOrderViews()
						}
					}

					override fun onNoNetwork(call: retrofit2.Call<OutPatientOrderDetailResp>) {
						closeSimpleLoadDialog()
					}

					override fun onFailure(call: retrofit2.Call<OutPatientOrderDetailResp>, throwable: Throwable) {
						closeSimpleLoadDialog()
					}
				})
	}

	private fun finishOrder() {
		val fieldMap = mutableMapOf<String, String>()
		// State code "2" marks the order as finished; on success the detail is reloaded so the
		// label and buttons show the new state.
		fieldMap["order_state"] = "2"
		fieldMap["order_no"] = orderNo ?: ""
		request(AppCBSApi::class.java, "updateOutPatientOrder", fieldMap,
				object : ApiCallback<BaseResp> {
					override fun onRequest(call: retrofit2.Call<BaseResp>) {
						showSimpleLoadDialog()
					}

					override fun onWaiting(call: retrofit2.Call<BaseResp>) {
						onRequest(call)
					}

					override fun onResponse(call: retrofit2.Call<BaseResp>, response: BaseResp?) {
						closeSimpleLoadDialog()
						if (response != null && response.isSuccess()) {
							loadOrderDetail()
						}
					}

					override fun onNoNetwork(call: retrofit2.Call<BaseResp>) {
						closeSimpleLoadDialog()
					}

					override fun onFailure(call: retrofit2.Call<BaseResp>, throwable: Throwable) {
						closeSimpleLoadDialog()
					}
				})
	}

	private fun closeOrder(reason: String) {
		val fieldMap = mutableMapOf<String, String>()
		// State code "4" together with the user's reason closes the order, and on success the
		// activity finishes instead of reloading.
		fieldMap["order_state"] = "4"
		fieldMap["order_no"] = orderNo ?: ""
		fieldMap["reason"] = reason
		request(AppCBSApi::class.java, "updateOutPatientOrder", fieldMap,
				object : ApiCallback<BaseResp> {
					override fun onRequest(call: retrofit2.Call<BaseResp>) {
						showSimpleLoadDialog()
					}

					override fun onWaiting(call: retrofit2.Call<BaseResp>) {
						onRequest(call)

					}

					override fun onResponse(call: retrofit2.Call<BaseResp>, response: BaseResp?) {
						Logger2.log(TAG, response.toString())
						closeSimpleLoadDialog()
						if (response != null && response.isSuccess()) {
							finish()
						}
					}

					override fun onNoNetwork(call: retrofit2.Call<BaseResp>) {
						closeSimpleLoadDialog()
					}

					override fun onFailure(call: retrofit2.Call<BaseResp>, throwable: Throwable) {
						closeSimpleLoadDialog()
					}
				})
	}

	/* Consultation Extension Module */

	private fun registerExtensionModule() {
		// Registers an empty extension module list, so the conversation input shows no extension
		// items.
		IM.getInstance().updateExtensionModule { mutableListOf() }
	}

	/**
	 * Adds a JSON extra to each outgoing message, for example {"userType":2,"orderNo":"A1"}; if
	 * orderNo is null, org.json drops the key and only userType remains.
	 */
	override fun onCreateIMMessageExtra(message: Message?): String {
		var result = ""
		val jsonObject = JSONObject()
		try {
			jsonObject.put("userType", 2)
			jsonObject.put("orderNo", orderNo)
		} catch (e: JSONException) {
			// Nothing
		}

		result = jsonObject.toString()

		return result
	}

	private fun startFaceVerification(patientName: String, identityCard: String?) {
		Log.i("Cons", "startFaceVerification")
		// Jump To Face Verification
		val intent = Intent(this, FaceHomeActivity::class.java)
		intent.putExtra("user_name", patientName)
		intent.putExtra("id_number", identityCard)
		// Request code 0 is used, but this class does not handle the activity result; the
		// "idCardVerifySuccess" broadcast is handled below instead.
		startActivityForResult(intent, 0)
	}

	private fun showNoReceiveDialog() {
		val dialog = NoReceiveDialog()
		dialog.setDialogType(2)
		// Confirming sends the close request with the entered reason, and cancelling only shows a
		// toast and leaves the order unchanged.
		dialog.setOnNoReceiveListener(object : NoReceiveDialog.NoReceiveListener {
			override fun onConfirm(reason: String) {
				closeOrder(reason)
			}

			override fun onCancel() {
				toast(getString(R.string.consultation_tip4))
			}
		})
		dialog.show(supportFragmentManager, "ConsultationNoReceiveDialog")
	}

	private fun onNoReceiveButtonClick(view: View) {
		showNoReceiveDialog()
	}

	private fun onVerifyButtonClick(view: View) {
		// When face checking is on, a missing ID card or name sends the user to the identity page,
		// an unrecognized face starts face verification, and only after those checks pass is the
		// confirm dialog shown. When checking is off, the dialog is shown straight away.
		val infoResult = SP.getInstance().getUserStatusInfo()
		val identityCard = infoResult.cardId
		val patientName = infoResult.name
		val isCheckFace = infoResult.isCheckFace
		if (isCheckFace) {
			if (identityCard!!.isEmpty()) {
				// Jump To WebPage
				SimpleWebFragment.launchWebPage(this, WebUrls.IDENTITY_AUTH)
				return
			}
			if (patientName!!.isEmpty()) {
				// Jump To WebPage
				SimpleWebFragment.launchWebPage(this, WebUrls.IDENTITY_AUTH)
				return
			}
			val isFaceRecognized = SP.getInstance().isFaceRecognized()
			if (!isFaceRecognized) {
				startFaceVerification(patientName, identityCard)
				return
			}
		}

		showFinishConfirmDialog()
	}

	private fun showFinishConfirmDialog() {
		// Joins three strings and colors the middle one red with a font tag, which Html.fromHtml
		// turns into a styled span.
		val xml = String.format(Locale.CHINESE, "%s<font color='#ff4000'>%s</font>%s",
				getString(R.string.consultation_tip30),
				getString(R.string.consultation_tip31),
				getString(R.string.consultation_tip32)
		)
		val content = Html.fromHtml(xml)
		val cancelText = getString(R.string.consultation_tip34)
		val sureText = getString(R.string.consultation_tip33)
		showConfirmDialog(content, cancelText, sureText, { finishOrder() }, null, null)
	}

	override fun onRootFragmentViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onRootFragmentViewCreated(view, savedInstanceState)

		// The root fragment's views may be created after the order response arrives, so the order
		// views are refreshed again here.
		updateOrderViews()
	}

	private fun updateOrderViews() {
		val order_info = orderDetail?.order_info
		val orderState = order_info?.order_state
		val receive = OrderState.RECEIVE.state
		val topContainer = findViewById<View>(R.id.consultation_detail_top_tip_container)
		topContainer?.visibility = View.VISIBLE

		// The input bar is enabled only when the order state equals RECEIVE, and it is disabled
		// when no detail is loaded.
		updateConsultationInputBarVisibility(orderState != null && orderState == receive)

		updateTopTipLabel()
		updateTopTipVisibility()
	}

	private fun updateTopTipVisibility() {
		val order_info = orderDetail?.order_info
		val tipAction = findViewById<View>(R.id.consultation_detail_top_tip_action)
		// deadline_time is in seconds and is compared with milliseconds. For example, a deadline
		// of 1000100 s at a current time of 1000000000 ms leaves 100000 ms, which is 100 s. With
		// no order info the result is negative, so the actions stay hidden.
		var remainTime = (order_info?.let { it.deadline_time.toLong() * 1000 } ?: 0L) - System.currentTimeMillis()
		remainTime /= 1000
		// Accept and decline are offered only while an unreceived order still has time left.
		if (order_info != null && order_info.order_state == OrderState.UN_RECEIVE.state && remainTime > 0) {
			tipAction?.visibility = View.VISIBLE
		} else {
			tipAction?.visibility = View.GONE
		}
	}

	private fun updateTopTipLabel() {
		val order_info = orderDetail?.order_info
		val orderState = order_info?.order_state
		val tip = findViewById<TextView>(R.id.consultation_detail_top_tip_label)
		// Posting runs the update on the UI thread whichever thread calls onTick, and the
		// remaining time is computed when the post runs, not when it was queued.
		tip?.post {
			tip.visibility = View.VISIBLE
			var remainTime = (order_info?.let { it.deadline_time.toLong() * 1000 } ?: 0L) - System.currentTimeMillis()
			remainTime /= 1000
			// This default "ended" label stays when the state is unknown or when a countdown state
			// has run out of time.
			tip.text = "已结束"
			val unReceive = OrderState.UN_RECEIVE.state
			val receive = OrderState.RECEIVE.state
			val finish = OrderState.FINISH.state
			val close = OrderState.CLOSE.state
			// The nested checks work like a switch on state. UNRECEIVE and RECEIVE show a red
			// countdown while time remains, FINISH shows the over_time, and CLOSE shows the close
			// reason.
			if (orderState == null || orderState != unReceive) {
				if (orderState == null || orderState != receive) {
					if (orderState == null || orderState != finish) {
						if (orderState != null && orderState == close) {
							tip.text = "已关闭，关闭原因：" + order_info?.reason
						}
					} else {
						val content = getString(R.string.consultation_detail_c,
								TimeUtil.formatUnixTime(order_info?.over_time ?: 0L, "yyyy-MM-dd HH:mm:ss"))
						tip.text = Html.fromHtml(content)
					}
				} else {
					if (remainTime > 0) {
						val content = "接诊中,<font color='#ff4000'>${TimeUtil.formatDurationCn(remainTime.toInt())}</font>后结束问诊"
						tip.text = Html.fromHtml(content)
					} else {
						// Nothing
					}
				}
			} else {
				if (remainTime > 0) {
					val content = getString(R.string.consultation_list_time_d,
							"<font color='#ff4000'>${TimeUtil.formatDurationCn(remainTime.toInt())}</font>")
					tip.text = Html.fromHtml(content)
				} else {
					// Nothing
				}
			}
		}
	}

	/**
	 * Called by the shared ConsultationTimer on every tick, so the countdown label stays current
	 * while the screen is registered.
	 */
	override fun onTick() {
		updateTopTipLabel()
	}

	override fun onIMSendMessage(message: Message?) {
		// Send Messages Callback
		sendLocalBroadcast("SendMessageCompleted", null)
	}

	override fun onIMSendMessageCompleted(message: Message?, sentMessageErrorCode: RongIM.SentMessageErrorCode?) {
		Logger2.log(TAG, "onIMSendMessageCompleted: " + sentMessageErrorCode + " ::: " + message)
	}

	override fun onReceiveLocalBroadcastReceiver(action: String?, bundle: Bundle?) {
		// After ID card verification succeeds, the face is marked as recognized before face
		// verification starts with the name and ID card from the broadcast. On the next verify
		// click the face step is skipped.
		if ("idCardVerifySuccess" == action) {
			SP.getInstance().markFaceRecognized()
			val patientName = bundle!!.getString("name")!!
			val identityCard = bundle.getString("idCard")
			startFaceVerification(patientName, identityCard)
		}
	}
}
