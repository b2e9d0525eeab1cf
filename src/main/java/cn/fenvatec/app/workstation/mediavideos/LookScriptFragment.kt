/*
 * Shows one recording script, picked by the "id" argument. It loads the script from
 * getScriptDetail and fills the title, body and update-time views. The loaded title and text are
 * kept in fields, so the shoot button hands them to VideoRecordCheckHelper along with the id. The
 * edit button opens ModifyScriptFragment with the same id. A fragment result keyed
 * "mediaVideoCloseScript" closes this screen.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.ScriptDetailResult

import com.dalritec.core.base.BaseFragment

import java.util.HashMap

import retrofit2.Call

import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.VideoRecordCheckHelper

class LookScriptFragment : BaseFragment<ActivityViewModel?>() {
    private lateinit var scriptText: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvTime: TextView
    private lateinit var btnModifyScript: TextView
    private lateinit var btnShoot: TextView
    /**
     * These keep their initial values until a successful getScriptDetail response arrives. A shoot
     * tap before that passes the initial values.
     */
    private var mediaScript = ""
    private var scriptTitle = ""
    private var scriptId: String = ""
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.look_script_layout, container, false)
    }

    private fun loadScriptDetail() {
        val parameters: MutableMap<String, String> = HashMap()
        parameters["id"] = scriptId
        request(AppCBSApi::class.java, "getScriptDetail", parameters,
            object : ApiCallback<ScriptDetailResult> {
                override fun onResponse(call: Call<ScriptDetailResult>?, response: ScriptDetailResult?) {
                    // A null or unsuccessful response leaves both the views and the cached fields
                    // unchanged, and failures are silently ignored.
                    if (response != null && response.isSuccess) {
                        val scriptBean = response.data
                        mediaScript = scriptBean.media_script
                        scriptTitle = scriptBean.title
                        scriptText.text = scriptBean.media_script
                        tvTitle.text = scriptBean.title
                        tvTime.text = "更新时间：" + scriptBean.update_time
                    }
                }

                override fun onRequest(call: Call<ScriptDetailResult>) {}
                override fun onNoNetwork(call: Call<ScriptDetailResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }

                override fun onWaiting(call: Call<ScriptDetailResult>) {}
                override fun onFailure(call: Call<ScriptDetailResult>, throwable: Throwable) {}
            })
    }

    private fun bindClickListeners() {
        btnModifyScript.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id", scriptId)
            startFragment(ModifyScriptFragment::class.java, bundle)
        }
        btnShoot.setOnClickListener {
            // Sends the cached id, title and script text together with the constant 1.
            VideoRecordCheckHelper.checkMediaVideoRecord(
                this, scriptId, scriptTitle, mediaScript,
                1
            )
        }
    }

    override fun onFragmentResult(requestKey: String?, result: Bundle?) {
        super.onFragmentResult(requestKey, result)
        // String?.equals returns false for a null requestKey, so only this exact key closes the
        // screen.
        if (requestKey.equals("mediaVideoCloseScript")) {
            finish()
        }
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("录制脚本")
        val arguments: Bundle? = arguments
        // toString() on a missing argument bundle or missing id gives the text "null", which then
        // becomes the id sent to the server and to the buttons. A non-string id such as 5 becomes
        // "5".
        scriptId = arguments?.get("id").toString()
        initView()
        bindClickListeners()
        // Loaded once the id is read and the views the callback writes to are bound.
        loadScriptDetail()
    }

    private fun initView() {
        scriptText = findView<View>(R.id.script_text)!! as TextView
        tvTitle = findView<View>(R.id.tv_title)!! as TextView
        tvTime = findView<View>(R.id.tv_time)!! as TextView
        btnModifyScript = findView<View>(R.id.btn_modify_script)!! as TextView
        btnShoot = findView<View>(R.id.btn_shoot)!! as TextView
    }
}
