/*
 * Keeps the summary field's counter in step with its text. It is registered on summaryEdit in
 * ConsSuggestionsActivity and shown against that field's 200 cap.
 */
package cn.fenvatec.app.consultation

import android.text.Editable
import android.text.TextWatcher
import com.dalritec.core.base.NUtils
import unnamed.SuggestionBinding

class SummaryTextWatcher(private val binding: SuggestionBinding
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Empty text shows "0/200" directly, without calling NUtils.countLength.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val content = s.toString()
        if (content.isEmpty()) {
            binding.summaryCount.setText("0/200")
        } else {
            // Unlike the suggestion counter, this count goes through NUtils.countLength instead of using
            // content.length.
            binding.summaryCount.setText("${NUtils.countLength(content)}/200")
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
