/*
 * Binds each consultation row: up to three info lines, a secondary title, and an action button
 * whose label and enabled state come from the item. The type field picks one of two layouts at
 * bind time. With 0, string_1, string_2 and string_3 sit on separate lines; any other value joins
 * the first two into info_1 and moves string_3 to title_fu. Taps on the action view are registered
 * as child clicks for the adapter's child-click listener.
 */
package cn.fenvatec.app.consultation

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import cn.fenvatec.app.R
import cn.fenvatec.app.result.ConsListResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ConsListJiSuAdapter : BaseQuickAdapter<ConsListResult.Consultation, BaseViewHolder>(R.layout.conslist_jisu_item) {
    /**
     * Read inside convert, so a new value affects only rows bound after it is set.
     */
    private var type = 0

    init {
        addChildClickViewIds(R.id.action)
    }

    fun setType(type: Int) {
        this.type = type
    }

    override fun convert(holder: BaseViewHolder, item: ConsListResult.Consultation) {
        holder.setText(R.id.title, item.title)
        val info1 = holder.getView<TextView>(R.id.info_1)
        val info2 = holder.getView<TextView>(R.id.info_2)
        val info3 = holder.getView<TextView>(R.id.info_3)
        val titleFu = holder.getView<TextView>(R.id.title_fu)
        val action = holder.getView<TextView>(R.id.action)
        if (type == 0) {
            // Visibility is set in both directions because recycled rows would otherwise keep the
            // last item's state.
            if (item.string_1.isNullOrBlank()) {
                info1.visibility = View.GONE
            } else {
                info1.visibility = View.VISIBLE
                info1.text = item.string_1
            }
            if (item.string_2.isNullOrBlank()) {
                // INVISIBLE rather than GONE, so the second line keeps its space when empty.
                info2.visibility = View.INVISIBLE
            } else {
                info2.visibility = View.VISIBLE
                info2.text = item.string_2
            }
            if (item.string_3.isNullOrBlank()) {
                info3.visibility = View.GONE
            } else {
                info3.visibility = View.VISIBLE
                info3.text = item.string_3
            }
            action.text = item.button_show
            // Enabled only when button_can_use is exactly "1"; null or any other value disables
            // the button.
            action.isEnabled = "1" == item.button_can_use
            if (item.string_1_red.isNullOrBlank()) {
                // 无红字
            } else {
                // The span covers the first string_1_red.length characters, so the red text is
                // expected to be a prefix of string_1. A red length beyond the text length makes
                // setSpan throw.
                val s = SpannableStringBuilder(item.string_1)
                s.setSpan(RedSpan(), 0, item.string_1_red.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // LinkMovementMethod routes touches on the text to clickable spans it contains.
                info1.movementMethod = LinkMovementMethod.getInstance()
                info1.text = s
            }
            if (item.string_2_red.isNullOrBlank()) {
                // 无红字
            } else {
                val s = SpannableStringBuilder(item.string_2)
                s.setSpan(RedSpan(), 0, item.string_2_red.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                info2.movementMethod = LinkMovementMethod.getInstance()
                info2.text = s
            }
        } else {
            info2.visibility = View.GONE
            info3.visibility = View.GONE
            if (item.string_1.isNullOrBlank()) {
                info1.visibility = View.GONE
            } else {
                info1.visibility = View.VISIBLE
                if (item.string_2.isNullOrBlank()) {
                    info1.text = item.string_1
                } else {
                    // For example, "A" and "B" display as "A，B" with a full-width comma.
                    info1.text = item.string_1 + "，" + item.string_2
                }
            }
            if (item.string_3.isNullOrBlank()) {
                titleFu.visibility = View.GONE
            } else {
                titleFu.visibility = View.VISIBLE
                titleFu.text = item.string_3
            }
            action.text = item.button_show
            action.isEnabled = "1" == item.button_can_use
            if (item.string_1_red.isNullOrBlank()) {
                // 无红字
            } else {
                // Rebuilt from both strings so the span starts at index 0 of the joined text.
                val s = SpannableStringBuilder(
                    "${item.string_1}，${item.string_2}"
                )
                s.setSpan(RedSpan(), 0, item.string_1_red.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                info1.movementMethod = LinkMovementMethod.getInstance()
                info1.text = s
            }
        }
    }
}
