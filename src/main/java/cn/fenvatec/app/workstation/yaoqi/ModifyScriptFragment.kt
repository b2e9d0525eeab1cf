package cn.fenvatec.app.workstation.yaoqi

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.ScriptDetailResult
import com.dalritec.core.base.BaseFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback

class ModifyScriptFragment : BaseFragment<ActivityViewModel>() {
    
    private lateinit var scriptEditText: EditText
    private lateinit var btnSave: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvTime: TextView
    private var scriptId = ""
    private var type = ""

    private val isUgc: Boolean
        get() = type == "ugc"

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.modify_script_layout, container, false)
    
    /**
     * Needs initView() to have run first, because the callback writes into the bound views.
     */
    private fun loadScriptDetail() {
        val apiType = if (isUgc) {
            "ugcGetScriptDetail"
        } else {
            "yaoQigetScriptDetail"
        }
        val params = HashMap<String, String>()
        params["qid"] = scriptId
        request(
            AppCBSApi::class.java, apiType, params,
            object : ApiCallback<ScriptDetailResult> {
                override fun onRequest(call: Call<ScriptDetailResult>) {
                }

                override fun onWaiting(call: Call<ScriptDetailResult>) {

                }

                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<ScriptDetailResult>?, response: ScriptDetailResult?) {
                    if (response != null) {
                        if (response.isSuccess) {
                            if (isUgc) {
                                // UGC edits script_content, while other types edit media_script,
                                // so the text loaded here can differ from the one shown on the
                                // view screen.
                                scriptEditText.setText(response.data.script_content)
                                // UGC更新时间
                                tvTime.text = "更新时间：${response.data.updated}"
                            } else {
                                scriptEditText.setText(response.data.media_script)
                                // 脚本更新时间
                                tvTime.text = "更新时间：${response.data.script_time}"
                            }

                            // 脚本名称
                            tvTitle.text = response.data.title

                        } else {
                            // Unlike the view screen, a server error here shows the server
                            // message.
                            toast(response.msg)
                        }
                    }
                }

                override fun onFailure(call: Call<ScriptDetailResult>, throwable: Throwable) {

                }

                override fun onNoNetwork(call: Call<ScriptDetailResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }
            }
        )
    }
    
    private fun bindClickListeners() {
        btnSave.setOnClickListener { onSaveClick(it) }
    }
    
    private fun onSaveClick(view: View?) {
        saveScript()
    }
    
    private fun saveScript() {
        // Only UGC content is checked for blank input; other types may save an empty script.
        if (isUgc) {
            // Trimming is used only for the check; the text sent below is the untrimmed original.
            val content = scriptEditText.text.trim()
            if (content.isEmpty()) {
                toast("脚本内容不能为空")
                return
            }
        }
        val params = HashMap<String, String>()
        params["qid"] = scriptId
        // Both endpoints receive the edit under "script_content", even when it was loaded from
        // media_script.
        params["script_content"] = scriptEditText.text.toString()
        val apiType = if (isUgc){
            "ugcModifyScriptDetail"
        }else{
            "yaoQimodifyScriptDetail"
        }

        request(AppCBSApi::class.java, apiType, params,
            object : ApiCallback<ScriptDetailResult> {
                override fun onResponse(call: Call<ScriptDetailResult>?, response: ScriptDetailResult?) {
                    if (response != null) {
                        // The screen closes only on success; a failure leaves the edit in place so
                        // it can be tried again.
                        if (response.isSuccess) {
                            toast("修改成功")
                            finish()
                        }
                    }
                }

                override fun onFailure(call: Call<ScriptDetailResult>, throwable: Throwable) {

                }

                override fun onRequest(call: Call<ScriptDetailResult>) {

                }

                override fun onWaiting(call: Call<ScriptDetailResult>) {

                }

                override fun onNoNetwork(call: Call<ScriptDetailResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }
            })
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("修改脚本")
        scriptId = arguments?.get("id").toString()
        type = arguments?.get("type").toString()
        initView()
        bindClickListeners()
        // Runs after the views are bound and the id and type are read, since the request uses
        // scriptId and the callback fills the views.
        loadScriptDetail()
    }

    private fun initView() {
        scriptEditText = findView<View>(R.id.script_edittext)!! as EditText
        tvTitle = findView<View>(R.id.tv_title)!! as TextView
        tvTime = findView<View>(R.id.tv_time)!! as TextView
        btnSave = findView<View>(R.id.btn_save)!! as TextView
    }
    
}
