/*
 * Collects a suggestion and a summary for the order number passed in the launching intent, and
 * sends them through the base activity's request helper. The submit button runs validateAndSubmit,
 * which checks both fields before submitSuggestion builds the request map. A successful result
 * closes the screen. Each field is capped at 200 characters, matching the counters the two text
 * watchers keep in the binding.
 */
package cn.fenvatec.app.consultation

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.ConsReceiveResult
import com.dalritec.core.base.BaseActivity
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.SuggestionBinding

class ConsSuggestionsActivity : BaseActivity<ActivityViewModel>() {
    lateinit var mBinding: SuggestionBinding
    lateinit var mOrderNo: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = SuggestionBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        showToolbarNavigationIcon()
        setToolbarCenterTitle("问诊建议")
        // The string template gives the lateinit field a non-null String whatever the extra holds.
        mOrderNo = "${intent.getStringExtra("order_no")}"
        mBinding.submit.setOnClickListener { view -> validateAndSubmit(view) }
        // The 200 limit matches the "/200" shown by SuggestionTextWatcher and SummaryTextWatcher.
        mBinding.suggestionEdit.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(200)))
        mBinding.summaryEdit.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(200)))
        mBinding.suggestionEdit.addTextChangedListener(SuggestionTextWatcher(mBinding))
        mBinding.summaryEdit.addTextChangedListener(SummaryTextWatcher(mBinding))
    }

    /**
     * The suggestion is checked before the summary, so only the first empty field is reported.
     */
    fun validateAndSubmit(view: View) {
        val suggestion = mBinding.suggestionEdit.getText().toString()
        if (suggestion.isEmpty()) {
            toast("请输入处置建议")
            return
        }
        val summary = mBinding.summaryEdit.getText().toString()
        if (summary.isEmpty()) {
            toast("请输入病历摘要")
            return
        }
        submitSuggestion()
    }

    /**
     * Returns without a request when the order number is empty. Otherwise the keys order_no,
     * suggestion and summary go with the putConsultationSuggest call.
     */
    fun submitSuggestion() {
        val map = HashMap<String, String>()
        if (TextUtils.isEmpty(mOrderNo)) return
        map.put("order_no", mOrderNo)
        map.put("suggestion", mBinding.suggestionEdit.getText().toString())
        map.put("summary", mBinding.summaryEdit.getText().toString())
        request(
            AppCBSApi::class.java,
            "putConsultationSuggest",
            map,
            true,
            object : ApiCallback<ConsReceiveResult?> {
                override fun onRequest(call: Call<ConsReceiveResult?>) {
                }

                override fun onResponse(call: Call<ConsReceiveResult?>, result: ConsReceiveResult?) {
                    if (result != null && result.isSuccess()) {
                        finish()
                    } else {
                        // Reached only when the result is null or not successful; a null result
                        // shows no message.
                        result?.let { toast(it.getMsg()) }
                    }
                }

                // Failure and no-network cases show nothing here, so the screen stays open with
                // the entered text.
                override fun onFailure(call: Call<ConsReceiveResult?>, throwable: Throwable) {
                }

                override fun onNoNetwork(call: Call<ConsReceiveResult?>) {
                }

                override fun onWaiting(call: Call<ConsReceiveResult?>) {
                }
            }
        )
    }

}
