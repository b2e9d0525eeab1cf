package cn.fenvatec.app.workstation.yaoqi

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.result.ScriptDetailResult
import cn.fenvatec.app.workstation.WSVideoRecordDetailActivity
import com.dalritec.core.base.BaseFragment
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.AppInitializer
import unnamed.VideoRecordCheckHelper

class LookScriptFragment : BaseFragment<ActivityViewModel>() {
    /**
     * Stays "" until a successful detail response fills it; the shoot handler uses that empty
     * value to tell that no script has loaded yet.
     */
    var script = ""
    private lateinit var scriptText: TextView
    var title = ""
    private lateinit var tvTitle: TextView
    private lateinit var tvTime: TextView
    private var scriptId = ""
    private var pharmaId = ""
    private var type = ""
    private var answerId = ""
    /**
     * Defaults to 2, and the response also falls back to 2 when script_status is null, so it is
     * never null when passed on.
     */
    var scriptStatus = 2

    private val isPharma: Boolean
        get() = type == "pharma"

    private val isUgc: Boolean
        get() = type == "ugc"

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.look_script_layout, container, false)
    
    // --- 从"查看脚本"进入"修改脚本"界面 --- //
    private lateinit var btnModifyScript: TextView

    private lateinit var btnShoot: TextView


    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("录制脚本")
        // A missing argument turns into the string "null" here, not "", because toString() is
        // called on the nullable result.
        scriptId = arguments?.get("id").toString()
        pharmaId = arguments?.get("pharma_id").toString()
        // Only "pharma" and "ugc" are recognised; any other value makes the shoot button do
        // nothing.
        type = arguments?.get("type").toString()
        answerId = arguments?.get("AnswerId").toString()
        initView()
        bindClickListeners()
        // Loaded once the arguments (id, type) are read; the request needs both.
        loadScriptDetail()
    }
    
    private fun initView() {

        scriptText = findView<View>(R.id.script_text)!! as TextView

        tvTitle = findView<View>(R.id.tv_title)!! as TextView
        tvTime = findView<View>(R.id.tv_time)!! as TextView

        btnModifyScript = findView<View>(R.id.btn_modify_script)!! as TextView
        btnShoot = findView<View>(R.id.btn_shoot)!! as TextView
    }
    
    private fun loadScriptDetail() {
        // UGC scripts and pharma scripts are fetched from different endpoints, but both send the
        // same "qid" parameter and parse into ScriptDetailResult.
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
                    // A failed or null response leaves script, title and scriptStatus at their
                    // previous values, and the text views unchanged.
                    if (response != null && response.isSuccess) {
                        script = response.data.script_content
                        title = response.data.title
                        scriptStatus = response.data.script_status ?: 2
                        scriptText.text = response.data.script_content

                        // 脚本名称
                        tvTitle.text = response.data.title
                        // UGC records report their time in "updated"; other types use
                        // "script_time".
                        if (isUgc) {
                            // UGC更新时间
                            tvTime.text = "更新时间：${response.data.updated}"
                        } else {
                            // 脚本更新时间
                            tvTime.text = "更新时间：${response.data.script_time}"
                        }


                    }
                }

                // Failures are silent here; only the no-network case shows a toast.
                override fun onFailure(call: Call<ScriptDetailResult>, throwable: Throwable) {

                }

                override fun onNoNetwork(call: Call<ScriptDetailResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }
            }
        )
    }
    
    private fun bindClickListeners() {
        btnModifyScript.setOnClickListener { onModifyClick(it) }
        btnShoot.setOnClickListener { onShootClick(it) }
    }
    
    private fun onModifyClick(view: View?) {
        val bundle = Bundle()
        bundle.putString("id", scriptId)
        bundle.putString("type", type)
        // Only the id and type are passed on; the edit screen reloads the script itself instead of
        // receiving the text shown here.
        startFragment(ModifyScriptFragment::class.java, bundle)
    }

    // --- 进入拍摄页面 -- //
    private fun onShootClick(view: View) {

        // Blocks shooting until the detail request has succeeded at least once, so the recorder
        // never gets an empty script.
        if (script.isEmpty()) {
            toast("请退出重新进入")
            return
        }
        
        // The pharma flow hands its checks and navigation to the helper, which also needs
        // pharmaId; the UGC flow opens the recorder directly.
        if (isPharma) {
            VideoRecordCheckHelper.checkYaoQiVideoRecord(this,  scriptId, title, scriptStatus, script, pharmaId)
        }

        if (isUgc) {
            // Set before starting the activity so the recorder knows which flow it belongs to.
            AppInitializer.setRecordType("ugc")

            // 进入UGC视频拍摄页面
            var intent = Intent(activity, WSVideoRecordDetailActivity::class.java);
            intent.putExtra("Id", scriptId);
            intent.putExtra("AnswerId", answerId);
            intent.putExtra("script", script);
            intent.putExtra("script_status", scriptStatus);
            intent.putExtra("Title", title);
            activity?.startActivity(intent)

        }

    }

    // 视频提交成功后关闭当前页面
    override fun onFragmentResult(action: String?, args: Bundle?) {
        super.onFragmentResult(action, args)
        // The extension equals on String? returns false for a null action, so a null event is
        // ignored instead of throwing.
        if (action.equals("VideoRecordCommitSuccess")) {
            finish()
        }
    }
}
