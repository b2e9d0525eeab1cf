/*
 * Keeps the suggestion field's counter in step with its text, counting raw characters against the
 * 200 cap that ConsSuggestionsActivity sets.
 */
package cn.fenvatec.app.consultation

import android.text.Editable
import android.text.TextWatcher
import unnamed.SuggestionBinding

class SuggestionTextWatcher(private val binding: SuggestionBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Runs on every edit: empty text shows "0/200", and 15 typed characters show "15/200".
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val content = s.toString()
        if (content.isEmpty()) {
            binding.suggestionCount.setText("0/200")
        } else {
            binding.suggestionCount.setText("${content.length}/200")
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
