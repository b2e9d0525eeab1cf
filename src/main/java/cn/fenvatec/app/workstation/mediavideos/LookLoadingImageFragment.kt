/*
 * Lists the images passed in the fragment arguments and opens a full-screen viewer when one is
 * tapped. The download button saves every image into the user's image directory. Each download
 * attempt, whether it succeeds or has an empty address, increases the shared finishedCount through
 * onDownloadDone. When the count reaches the list size, the loading indicator is hidden, a toast
 * is shown and the server is told through notifyLoadingStatus. finishedCount is reset before each
 * batch, so a new click starts the count at zero.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.base.SP
import cn.fenvatec.app.result.LoadingVideoListResult
import cn.fenvatec.app.result.UpdateLoadStatusResult
import cn.fenvatec.app.workstation.note.LookBigImageActivity

import com.dalritec.core.base.ApiClient
import com.dalritec.core.base.BaseActivity
import com.dalritec.core.base.BaseFragment

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Call

import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.Logger2
import unnamed.PermissionRequest
import unnamed.PermissionUtils

class LookLoadingImageFragment : BaseFragment<ActivityViewModel?>() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnDownload: TextView
    private val loadAdapter: LookVideoImgAdapter by lazy {
        LookVideoImgAdapter()
    }
    /**
     * Filled once from the "imageList" argument; the adapter, the download loop and the completion
     * count all read this same list.
     */
    private var imageList: List<LoadingVideoListResult.DataBean.ListBean.imageBean> = ArrayList()
    private var mediaId: String? = ""
    /**
     * Counts the image downloads of the current batch that have answered; only onDownloadDone
     * increases it, and the button click sets it back to 0.
     */
    private var finishedCount = 0
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.look_load_img, container, false)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        showToolbar()
        setToolbarTitle("查看图片")
        val bundle = arguments
        if (bundle != null) {
            imageList = bundle.getSerializable("imageList") as List<LoadingVideoListResult.DataBean.ListBean.imageBean>
            Logger2.log("TAG", "imageList" + imageList?.size)
            mediaId = bundle.getString("id")
        }
        btnDownload = findView<View>(R.id.btn_download)!! as TextView
        recyclerView = findView<View>(R.id.recyclerView)!! as RecyclerView
        btnDownload.setOnClickListener {
            // When the permission check fails, the click only shows a toast and stops before the
            // loading indicator appears, so no batch starts.
            if (!PermissionUtils.hasPermission(PermissionRequest(this))) {
                toast("请先开启存储权限")
                return@setOnClickListener
            }
            showLoading()
            finishedCount = 0
            for (i in imageList.indices) {
                downloadImage(imageList[i].image, i, imageList.size)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = loadAdapter
        val emptyView = layoutInflater.inflate(R.layout.header_empty_layout, recyclerView, false)
        // The header takes layout position 0, so the first image row is at position 1 and
        // LookVideoImgAdapter numbers it 1.
        loadAdapter.addHeaderView(emptyView)
        loadAdapter.setList(imageList)
        // The viewer gets only the non-empty image strings from the adapter data, in data order,
        // together with the tapped position i.
        loadAdapter.setOnItemClickListener { _, _, i ->
            val bigImgList = java.util.ArrayList<String>()
            for (j in loadAdapter.data.indices) {
                if (!TextUtils.isEmpty(loadAdapter.data[j].image)) {
                    bigImgList.add(loadAdapter.data[j].image)
                }
            }
            val intent = Intent(activity, LookBigImageActivity::class.java)
            intent.putExtra("position", i)
            intent.putStringArrayListExtra("list", bigImgList)
            startActivity(intent)
        }
    }

    private fun downloadImage(img: String?, position: Int, imgSize: Int) {
        if (TextUtils.isEmpty(img)) {
            // An empty address still counts as answered, so a batch that has some empty images can
            // still reach completion.
            onDownloadDone(imgSize)
            return
        }
        // The file name uses the current time in milliseconds and the image index, so names in
        // one batch stay distinct.
        val fileName = String.format(
            Locale.CHINESE, "%s/rar%d_%d%s.jpg",
            SP.getInstance().getImageDir(),
            System.currentTimeMillis(),
            position,
            SP.getInstance().getUserFileTag()
        )
        Logger2.log("TAG", "fileName+$fileName")
        // Each image in the batch gets its own request with its own fileName, and all of them
        // report back through onDownloadDone.
        ApiClient.getInstance().download(this, img, fileName, object : ApiCallback<ResponseBody> {
            override fun onRequest(call: Call<ResponseBody>) {}
            // The no-network and failure paths only hide the loading indicator and do not call
            // onDownloadDone. A batch with a failed image therefore never shows the completion
            // toast or sends the status update.
            override fun onNoNetwork(call: Call<ResponseBody>) {
                hideLoading()
            }

            override fun onWaiting(call: Call<ResponseBody>) {}
            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                hideLoading()
            }

            // Completion is reported once every image of the list has answered.
            override fun onResponse(call: Call<ResponseBody>, response: ResponseBody?) {
                // When the fragment has no activity, or the response is null, the media scan is
                // skipped but the image still counts toward completion.
                val activity = activity as BaseActivity<*>?
                if (response != null && activity != null) {
                    // let the media scanner pick up the saved image
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val file = File(fileName)
                    val contentUri: Uri = Uri.fromFile(file)
                    mediaScanIntent.data = contentUri
                    activity.sendBroadcast(mediaScanIntent)
                }
                onDownloadDone(imgSize)
            }
        }, SilentDownloadListener())
    }

    // the last image of the list to answer reports the finished download
    private fun onDownloadDone(imgSize: Int) {
        // The counter is incremented before the comparison, so with 3 images the third answer
        // raises it from 2 to 3, which equals imgSize and fires completion once.
        if (++finishedCount == imgSize) {
            hideLoading()
            toast("下载完成")
            // A null mediaId skips the server update, while the toast is still shown.
            mediaId?.let { notifyLoadingStatus(it) }
        }
    }

    /**
     * Sends the id to updateLoadingStatus. Only a missing network shows a toast; failures and
     * responses are ignored.
     */
    private fun notifyLoadingStatus(id: String) {
        val parameters: MutableMap<String, String> = HashMap()
        parameters["id"] = id
        request(
            AppCBSApi::class.java, "updateLoadingStatus", parameters,
            object : ApiCallback<UpdateLoadStatusResult> {
                override fun onRequest(call: Call<UpdateLoadStatusResult>) {}
                override fun onNoNetwork(call: Call<UpdateLoadStatusResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }

                override fun onWaiting(call: Call<UpdateLoadStatusResult>) {}
                override fun onFailure(call: Call<UpdateLoadStatusResult>, throwable: Throwable) {}
                override fun onResponse(
                    call: Call<UpdateLoadStatusResult>?,
                    response: UpdateLoadStatusResult?
                ) {
                }
            })
    }
}
