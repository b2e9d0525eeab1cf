/*
 * Shows each audit-rejection reason on one line. When the first two characters match a known
 * section name, that leading label is bolded and underlined; unmatched reasons are shown
 * unchanged.
 */
package cn.fenvatec.app.workstation.note

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import cn.fenvatec.app.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

//审核未通过原因
class PassReasonAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.note_no_reason){
	private val sectionNames = arrayListOf("摘要","基本","初次","治疗","治疗","注意","个人","全篇")
	override fun convert(holder: BaseViewHolder, item: String) {
		// substring throws for items shorter than two characters, and matched prefixes other than
		// 摘要 also need four characters for their spans.
		val reason = item.substring(0,2)
		if (sectionNames.contains(reason)){
			var text = SpannableString(item)
			val boldSpan = StyleSpan(android.graphics.Typeface.BOLD)
			val underlineSpan = UnderlineSpan()

			// 摘要 is a two-character label, so its spans cover 0 to 2. Every other matched prefix
			// is styled over the first four characters.
			if (reason == "摘要"){
				text.setSpan(boldSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				text.setSpan(underlineSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			}else{
				text.setSpan(boldSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
				text.setSpan(underlineSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
			holder.setText(R.id.tv_note_reason,text)
		}else{
			holder.setText(R.id.tv_note_reason,item)
		}

	}
}
