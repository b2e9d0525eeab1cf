/*
 * Shows one script for editing and saves the edited text back to the server. onViewCreated reads
 * the script id from the fragment arguments, looks up the views, wires the save button and then
 * requests the script detail. The id read there is sent with both the getScriptDetail and the
 * modifyScriptDetail request, each made through request() with AppCBSApi and a method name string.
 * A successful load fills the editor, title and update time. A successful save shows a toast and
 * closes the fragment. Other failures are silent, apart from a toast when there is no network.
 */
package cn.fenvatec.app.workstation.mediavideos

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
import java.util.HashMap

@Suppress("DEPRECATION")
class ModifyScriptFragment : BaseFragment<ActivityViewModel>() {
    private lateinit var tv_title: TextView
    private lateinit var tv_time: TextView
    private lateinit var script_edittext: EditText
    private lateinit var btn_save: TextView
    private var scriptId = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.modify_script_layout, container, false)

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("修改脚本")
        // The id is read with the untyped Bundle.get, which is deprecated (hence the suppression),
        // and turned into a string. It must be set here, before loadScriptDetail, because both
        // requests send this field.
        scriptId = arguments?.get("id").toString()
        // Views are looked up before the button is bound and before the request is sent, because
        // the click listener and the response callback both write to these lateinit fields.
        initView()
        bindSaveButton()
        loadScriptDetail()
    }

    private fun initView() {
        // Each lookup is forced non-null and cast, so a layout without one of these ids throws
        // here instead of later.
        script_edittext = findView<View>(R.id.script_edittext)!! as EditText
        tv_title = findView<View>(R.id.tv_title)!! as TextView
        tv_time = findView<View>(R.id.tv_time)!! as TextView
        btn_save = findView<View>(R.id.btn_save)!! as TextView
    }

    private fun bindSaveButton() {
        btn_save.setOnClickListener {
            saveScript()
        }
    }

    private fun loadScriptDetail() {
        val params = HashMap<String, String>()
        params["id"] = scriptId
        request(
            AppCBSApi::class.java,
            "getScriptDetail",
            params,
            object : ApiCallback<ScriptDetailResult> {
                override fun onRequest(call: Call<ScriptDetailResult>) {
                }

                override fun onWaiting(call: Call<ScriptDetailResult>) {
                }

                override fun onResponse(
                    call: Call<ScriptDetailResult>,
                    result: ScriptDetailResult?
                ) {
                    // Only a non-null, successful result fills the views. Any other response
                    // leaves them as inflated, with an empty editor.
                    if (result != null && result.isSuccess()) {
                        val data = result.data
                        script_edittext.setText(data.media_script)
                        tv_title.text = data.title
                        tv_time.text = "更新时间：${data.update_time}"
                    }
                }

                override fun onFailure(
                    call: Call<ScriptDetailResult>,
                    throwable: Throwable
                ) {
                }

                override fun onNoNetwork(call: Call<ScriptDetailResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }
            }
        )
    }

    private fun saveScript() {
        val params = HashMap<String, String>()
        params["id"] = scriptId
        // The whole current editor text is sent as media_script, including an empty string if the
        // user cleared it.
        params["media_script"] = script_edittext.text.toString()
        request(
            AppCBSApi::class.java,
            "modifyScriptDetail",
            params,
            object : ApiCallback<ScriptDetailResult> {
                override fun onRequest(call: Call<ScriptDetailResult>) {
                }

                override fun onWaiting(call: Call<ScriptDetailResult>) {
                }

                override fun onResponse(
                    call: Call<ScriptDetailResult>,
                    result: ScriptDetailResult?
                ) {
                    // The fragment closes only after the server accepts the change. On any other
                    // outcome it stays open, so the edited text is kept.
                    if (result != null && result.isSuccess()) {
                        toast("修改成功")
                        finish()
                    }
                }

                override fun onFailure(
                    call: Call<ScriptDetailResult>,
                    throwable: Throwable
                ) {
                }

                override fun onNoNetwork(call: Call<ScriptDetailResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }
            }
        )
    }
}
