/*
 * Binds one row of the wait-to-modify video list: the shot and review dates, the title, the joined
 * review reasons and a thumbnail with one rounded corner. Taps on ll_all and retake reach the
 * adapter's child-click listener. The reason text is measured after layout to decide whether the
 * ll_all expand control is shown.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.fenvatec.app.R
import cn.fenvatec.app.result.ScriptVideoListResult
import cn.fenvatec.common.AudioUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.CornerTransform
import unnamed.DateUtils

class WaitModifyVideoAdapter :
    BaseQuickAdapter<ScriptVideoListResult.DataBean.ListBean, BaseViewHolder>(R.layout.item_wait_modify_video),
    LoadMoreModule {
    init {
        addChildClickViewIds(R.id.ll_all)
        addChildClickViewIds(R.id.retake)
    }

    /**
     * TextView.lineCount is only valid once the text is laid out, which is why this runs from
     * tv_reason.post rather than directly in convert.
     */
    private fun updateReasonVisibility(tv_reason: TextView, ll_all: LinearLayout) {
        // Show the expand control only when the reason exceeds 10 lines
        if (tv_reason.lineCount > 10) {
            ll_all.visibility = View.VISIBLE
        } else {
            ll_all.visibility = View.GONE
        }
    }

    override fun convert(holder: BaseViewHolder, item: ScriptVideoListResult.DataBean.ListBean) {
        val context = holder.itemView.context

        // Both times are multiplied by 1000 before formatting, for example 1 becomes 1000.
        holder.setText(R.id.tv_date, DateUtils.formatDate(item.shot_time * 1000))
        holder.setText(R.id.tv_audit_date, "审核时间：" + DateUtils.formatTime(item.review_time * 1000))
        holder.setText(R.id.tv_title, item.title)
        val rlReason = holder.getView<RelativeLayout>(R.id.rl_reason)
        val ivAll = holder.getView<ImageView>(R.id.iv_video_bg)
        val tv_reason = holder.getView<TextView>(R.id.tv_reason)
        val ll_all = holder.getView<LinearLayout>(R.id.ll_all)
        // When reason_text is null, the text is cleared and ll_all is hidden so nothing carries over
        // from the recycled row that used this holder before.
        if (item.reason_text != null) {
            // Each reason takes its own line: ["a", "b"] becomes "a\nb", which is at least two
            // lines before wrapping.
            tv_reason.text = item.reason_text?.joinToString("\n")
            tv_reason.post {
                updateReasonVisibility(tv_reason, ll_all)
            }
        } else {
            tv_reason.text = ""
            ll_all.visibility = View.GONE
        }

        // The radius is 5dp converted to pixels. setCorners is called with only its first flag
        // true.
        val cornerTransformation = CornerTransform(context, AudioUtils.dp2px(context, 5f))
        cornerTransformation.setCorners(true, false, false, false)
        val ro = RequestOptions.bitmapTransform(
            cornerTransformation
        )
        // The thumbnail is loaded as a bitmap with the corner transform, and the request is tied
        // to the row's context.
        Glide.with(context).asBitmap().load(item.video_litpic).apply(ro)
            .into(holder.getView<ImageView>(R.id.iv_video_bg))

    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }
}
