/*
 * Shows two status rows built from cached user status info: adding a bank card, and signing an
 * authorization. Each row gets a label, a green or blue color, an arrow icon tinted to match and a
 * click action that opens a web page. initView reads SP again each time it runs, so onCreate calls
 * it and the local broadcast handler calls it again after a status update. This re-applies texts,
 * colors, icons and listeners. The click handlers sit in the companion object and take the
 * activity as a parameter.
 */
package cn.fenvatec.app.workstation

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.fenvatec.app.R
import cn.fenvatec.app.base.SP
import cn.fenvatec.app.result.UserInfoResult
import cn.fenvatec.common.SimpleWebFragment
import com.dalritec.core.base.BaseActivity
import unnamed.ActivityViewModel
import unnamed.WebUrls

class SetBankActivity : BaseActivity<ActivityViewModel>() {
    companion object {
        /**
         * Opens the page only when the status is not 1 or no info is cached, so clicking an
         * already-added card does nothing.
         */
        private fun onSupplementClick(info: UserInfoResult.UserStatusInfo?, activity: SetBankActivity, view: View?) {
            if (info == null || info.getCardBankStatus() != 1) {
                SimpleWebFragment.launchWebPageAndRefreshUser(activity, WebUrls.supplementBankCardUrl)
            }
        }

        /**
         * Opens the signing page on every click, whatever the current signing status.
         */
        private fun onSignClick(activity: SetBankActivity, view: View?) {
            SimpleWebFragment.launchWebPageAndRefreshUser(activity, WebUrls.signAuthorizationUrl)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun initView() {
        val info = SP.getInstance().getUserStatusInfo()

        // Sets the label's top margin to zero; the safe cast skips this if its layout params carry
        // no margins.
        findViewById<View>(R.id.label)?.let { view ->
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { mlps ->
                mlps.apply { topMargin = 0 }.also { view.layoutParams = it }
            }
        }

        // 绿色
        val green = "#149A0D"
        // 蓝色
        val blue = "#43adc8"

        // 补充银行卡
        val supplementBtn = findViewById<TextView>(R.id.btn_supplement)
        // 状态 1 为已添加
        val supplementStatus = info?.getCardBankStatus() ?: 0
        // Missing info defaults to 0, so it takes the blue "supplement" branch. Only status 1
        // gives the green "already added" text.
        val supplementColor = if (supplementStatus == 1) {
            supplementBtn?.setText(R.string.tip_text_already_supplement)
            green
        } else {
            supplementBtn?.setText(R.string.tip_text_supplement)
            blue
        }
        supplementBtn?.setTextColor(Color.parseColor(supplementColor))
        supplementBtn?.setOnClickListener { onSupplementClick(info, this, it) }

        // The same color string tints this arrow, so the icon always matches the button text.
        val drawable = resources.getDrawable(R.drawable.ic_arrow_vector, theme)
        drawable.setTint(Color.parseColor(supplementColor))
        findViewById<ImageView>(R.id.icon_supplement)?.setImageDrawable(drawable)

        // 签章
        val signBtn = findViewById<TextView>(R.id.btn_sign)
        // 状态 1 为已签章
        val signed = info?.getDkDjAuthorizationStatus() ?: -1
        // Only status 1 counts as signed; every other value, 0 included, keeps the blue prompt.
        val signColor = if (signed == 1) {
            signBtn?.setText(R.string.tip_text_already_sign)
            green
        } else {
            signBtn?.setText(R.string.tip_text_go_sign)
            blue
        }
        signBtn?.setTextColor(Color.parseColor(signColor))
        signBtn?.setOnClickListener { onSignClick(this, it) }

        // 单独的 Drawable，着色不影响上面的图标
        val signDrawable = resources.getDrawable(R.drawable.ic_arrow_vector, theme).mutate()
        signDrawable.setTint(Color.parseColor(signColor))
        findViewById<ImageView>(R.id.icon_sign)?.setImageDrawable(signDrawable)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override Base
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_set_bank_card)
        showToolbarNavigationIcon()
        setToolbarCenterTitle("补充信息")
        setToolbarBottomLineVisibility(true)

        initView()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override
    ///////////////////////////////////////////////////////////////////////////

    override fun onReceiveLocalBroadcastReceiver(action: String?, intent: Bundle?) {
        super.onReceiveLocalBroadcastReceiver(action, intent)
        // Putting the literal first keeps the comparison valid when action is null. A match
        // re-runs initView, which reads the refreshed status from SP.
        if ("UpdateUserStatusInfoSuccess" == action) {
            // 更新成功，刷新界面
            initView()
        }
    }
}
