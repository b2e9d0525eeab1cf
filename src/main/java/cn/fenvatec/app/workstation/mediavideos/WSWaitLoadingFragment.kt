/*
 * Shows a paged, pull-to-refresh list of pending video and image-set items fetched from the
 * server, and lets the user open, copy or download them to the device. loadData fetches one page
 * into loadingItems, skipping ids already present, and pushes the whole list to the adapter; the
 * shared page counter is moved forward by load-more and moved back on failure. Downloads go
 * through ApiClient to uniquely stamped paths, and each saved file is announced to the media
 * scanner. A successful video download, or an image batch where every image succeeded, triggers
 * updateLoadingStatus, which reloads the list from page one. Image batches are tracked per item id
 * in imageBatchDone and imageBatchFailed so that each batch's result is reported once.
 */
package cn.fenvatec.app.workstation.mediavideos

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.base.SP
import cn.fenvatec.app.result.LoadingVideoListResult
import cn.fenvatec.app.result.LoadingVidoeMultiItemEntity
import cn.fenvatec.app.result.UpdateLoadStatusResult
import com.dalritec.core.base.ApiClient
import com.dalritec.core.base.BaseActivity
import com.dalritec.core.base.BaseFragment
import java.io.File
import java.io.Serializable
import java.util.Locale
import okhttp3.ResponseBody
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.DownloadListener
import unnamed.Logger2
import unnamed.PermissionRequest
import unnamed.PermissionUtils

class WSWaitLoadingFragment : BaseFragment<ActivityViewModel>() {
    /**
     * Created on first use in initView and also driven by loadData's callbacks; it starts with no
     * data.
     */
    private val loadAdapter by lazy { LoadingVideoAdapter(null) }
    /**
     * 1-based page of the current request; load-more increments it before loading, a failed later
     * page decrements it, and refresh or a status update resets it to 1.
     */
    private var page = 1

    private var pageSize = 10
    /**
     * Accumulates every item fetched since the last reset; setList always receives this whole
     * list, not only the newest page.
     */
    val loadingItems = mutableListOf<LoadingVidoeMultiItemEntity>()

    private lateinit var swipe_refresh: SwipeRefreshLayout

    private lateinit var recyclerView: RecyclerView

    /**
     * Last stamp handed out by nextFileStamp; because it starts at 0, the first call returns the
     * current time.
     */
    private var lastFileStamp = 0L

    /**
     * Per item id, how many images of its current batch have finished so far; an entry exists only
     * while that batch is incomplete.
     */
    private val imageBatchDone = HashMap<String, Int>()

    /**
     * Ids whose current batch had at least one failed image; checked and cleared when the batch
     * finishes.
     */
    private val imageBatchFailed = HashSet<String>()

    /**
     * Returns a strictly increasing millisecond stamp. When the clock has not moved past the last
     * value, for example now 1000 and last 1000, it returns 1001, so two files named in the same
     * millisecond still get different paths.
     */
    private fun nextFileStamp(): Long {
        val now = System.currentTimeMillis()
        lastFileStamp = if (now > lastFileStamp) now else lastFileStamp + 1
        return lastFileStamp
    }

    /**
     * Counts one finished image of batch id out of length. With length 3, the first two calls
     * store 1 and 2 and return. The third reaches 3, drops the counter and hides loading, then
     * either stops silently if any call passed ok false, or toasts and reports the item through
     * updateLoadingStatus.
     */
    private fun onImageDone(id: String, length: Int, ok: Boolean) {
        if (!ok) imageBatchFailed.add(id)
        val done = (imageBatchDone[id] ?: 0) + 1
        if (done < length) {
            imageBatchDone[id] = done
            return
        }
        imageBatchDone.remove(id)
        hideLoading()
        // remove both tests for a failure and clears the mark, so the next batch for the same id
        // starts clean.
        if (imageBatchFailed.remove(id)) return
        toast("下载完成")
        updateLoadingStatus(id)
    }

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.wait_review_layout, container, false)
    }

    /**
     * 下载横向封面图
     */
    private fun downloadCoverHorizontal(uurl: String) {
        // Blank URLs are ignored without showing loading or starting a request.
        if (TextUtils.isEmpty(uurl)) return
        // The target path is the directory from bankWords(), then "rar", the current milliseconds
        // and the shortVideoDialogShowing() value, ending in ".jpg". A download started in the
        // same millisecond as another gets the next value instead, so each path is distinct.
        val suffix = String.format(
            Locale.CHINESE,
            "%s/rar%d%s.jpg",
            SP.getInstance().getImageDir(),
            nextFileStamp(),
            SP.getInstance().getUserFileTag(),
        )

        Logger2.debug("TAG", "fileName+$suffix")

        // Loading is shown on request or waiting and hidden on every outcome; this cover download
        // neither toasts nor updates the item's status.
        ApiClient.getInstance().download(
            this,
            uurl,
            suffix,
            object : ApiCallback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, body: ResponseBody?) {
                    // When the response arrives after the fragment is detached, activity is null
                    // and the scan broadcast is skipped, but loading is still hidden.
                    val activity = activity as BaseActivity<*>?
                    if (body != null && activity != null) {
                        // Announcing the saved file to the media scanner lets gallery apps list it
                        // right away.
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        val file = File(suffix)
                        val uri = Uri.fromFile(file)
                        intent.data = uri
                        activity.sendBroadcast(intent);
                    }
                    hideLoading()
                }

                override fun onNoNetwork(call: Call<ResponseBody>) {
                    hideLoading()
                }

                override fun onWaiting(call: Call<ResponseBody>) {
                    showLoading()
                }
                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    hideLoading()
                }
                override fun onRequest(call: Call<ResponseBody>) {
                    showLoading()
                }
            },
            CoverHorizontalDownloadListener()
        )
    }

    /**
     * 下载竖向封面图
     */
    private fun downloadCoverVertical(uurl: String) {
        // Follows the same steps as downloadCoverHorizontal, using the vertical cover URL.
        if (TextUtils.isEmpty(uurl)) return
        // Path is the image directory, then "rar", a stamp from nextFileStamp and the user file
        // tag, ending in ".jpg".
        val suffix = String.format(
            Locale.CHINESE,
            "%s/rar%d%s.jpg",
            SP.getInstance().getImageDir(),
            nextFileStamp(),
            SP.getInstance().getUserFileTag(),
        )

        Logger2.debug("TAG", "fileName+$suffix")

        ApiClient.getInstance().download(
            this,
            uurl,
            suffix,
            object : ApiCallback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, body: ResponseBody?) {
                    val activity = activity as BaseActivity<*>?
                    if (body != null && activity != null) {
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        val file = File(suffix)
                        val uri = Uri.fromFile(file)
                        intent.data = uri
                        activity.sendBroadcast(intent);
                    }
                    hideLoading()
                }

                override fun onNoNetwork(call: Call<ResponseBody>) {
                    hideLoading()
                }

                override fun onWaiting(call: Call<ResponseBody>) {
                    showLoading()
                }
                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    hideLoading()
                }
                override fun onRequest(call: Call<ResponseBody>) {
                    showLoading()
                }
            },
            CoverVerticalDownloadListener()
        )
    }

    /**
     * Downloads one image of item id's batch; every outcome, including a skipped blank URL, is
     * reported to onImageDone, so the batch counter can reach length.
     */
    private fun downloadImage(url: String, index: Int, length: Int, id: String) {
        // An empty URL is skipped without a request but still counts as finished, so the batch
        // can complete.
        if (TextUtils.isEmpty(url)) {
            onImageDone(id, length, true)
            return
        }
        val suffix = String.format(
            Locale.CHINESE,
            "%s/rar%d%s.jpg",
            SP.getInstance().getImageDir(),
            nextFileStamp(),
            SP.getInstance().getUserFileTag(),
        )

        Logger2.debug("TAG", "fileName+$suffix")

        ApiClient.getInstance().download(
            this,
            url,
            suffix,
            object : ApiCallback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, body: ResponseBody?) {
                    val activity = activity as BaseActivity<*>?
                    if (body != null && activity != null) {
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        val file = File(suffix)
                        val uri = Uri.fromFile(file)
                        intent.data = uri
                        activity.sendBroadcast(intent);
                    }
                    // Completion waits for every image of the batch to finish; the toast and the
                    // status update happen only when none of them failed.
                    onImageDone(id, length, body != null)
                }

                // A missing network counts as a failed image, so the batch ends without the
                // success toast or the status update.
                override fun onNoNetwork(call: Call<ResponseBody>) {
                    onImageDone(id, length, false)
                }

                override fun onWaiting(call: Call<ResponseBody>) {
                }

                // Failures count the same way as a missing network.
                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    onImageDone(id, length, false)
                }

                override fun onRequest(call: Call<ResponseBody>) {
                }
            },
            ImageDownloadListener()
        )
    }

    /**
     * Downloads the item's video. Its path uses the raw current millisecond and ".mp4", and a
     * successful save both toasts and reports the item through updateLoadingStatus.
     */
    private fun downloadVideo(uurl: String, id: String) {
        if (TextUtils.isEmpty(uurl)) return
        val suffix = String.format(
            Locale.CHINESE,
            "%s/rar%d%s.mp4",
            SP.getInstance().getImageDir(),
            System.currentTimeMillis(),
            SP.getInstance().getUserFileTag(),
        )

        Logger2.debug("TAG", "fileName+$suffix")

        ApiClient.getInstance().download(
            this,
            uurl,
            suffix,
            object : ApiCallback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, body: ResponseBody?) {
                    // Success needs both a body and an attached activity; otherwise the status is
                    // not updated and only loading is hidden.
                    val context = activity as BaseActivity<*>?
                    if (body != null && context != null) {
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        val file = File(suffix)
                        val uri = Uri.fromFile(file)
                        intent.data = uri
                        context.sendBroadcast(intent);
                        context.toast("下载成功")
                        updateLoadingStatus(id)
                    }
                    hideLoading()
                }

                override fun onNoNetwork(call: Call<ResponseBody>?) {
                    hideLoading()
                }

                override fun onWaiting(call: Call<ResponseBody>) {
                    showLoading()
                }
                override fun onFailure(call: Call<ResponseBody>?, throwable: Throwable) {
                    hideLoading()
                }
                override fun onRequest(call: Call<ResponseBody>) {
                    showLoading()
                }
            },
            VideoDownloadListener()
        )
    }

    /**
     * Directories are set up before any download path is built, and the first page is requested
     * here, before the content view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SP.getInstance().initDirs(activity)
        page = 1
        loadingItems.clear()
        loadData()

    }

    /**
     * Requests one page through getLoadingVideoList with page, page_size 10 and download_status
     * "1", then merges the result into loadingItems.
     */
    private fun loadData() {
        val params: MutableMap<String, String> = HashMap()
        params["page"] = page.toString()
        params["page_size"] = pageSize.toString()
        params["download_status"] = "1"
        request(
            AppCBSApi::class.java,
            "getLoadingVideoList",
            params,
            object : ApiCallback<LoadingVideoListResult> {
                override fun onResponse(
                    call: Call<LoadingVideoListResult>?,
                    result: LoadingVideoListResult?
                ) {
                    // Any page-1 response ends the pull-to-refresh spinner, whether or not it
                    // succeeded.
                    if (page == 1) {
                        if (swipe_refresh.isRefreshing) {
                            swipe_refresh.isRefreshing = false
                        }
                    }
                    if (result != null && result.isSuccess) {

                        val bean = LoadingVidoeMultiItemEntity()
                        // Items of type 1 become entities of view type 1; every other type becomes
                        // 2.
                        result.data.list.forEach { item ->
                            val entity = if (item.type == 1) {
                                LoadingVidoeMultiItemEntity(1, item)
                            } else {
                                LoadingVidoeMultiItemEntity(2, item)
                            }

                            // A linear search by id, so an item already listed from an earlier
                            // response is not added a second time.
                            val existingItem = loadingItems.find { it.listBean.id == item.id }

                            // 如果 loadingItems 中没有重复项，则添加到 loadingItems 中
                            if (existingItem == null) {
                                loadingItems.add(entity);
                            }
                        }

                        if (page == 1) {
                            loadAdapter.setList(loadingItems)
                        } else {
                            loadAdapter.setList(loadingItems)
                        }

                        // When the current page equals the server's total_page, load-more is
                        // closed; otherwise it is re-enabled for the next page.
                        if (page == result.data.total_page) {
                            loadAdapter.loadMoreModule.loadMoreEnd()
                        } else {
                            loadAdapter.loadMoreModule.loadMoreComplete()
                        }
                    } else if (page > 1) {
                        // An unsuccessful later page is rolled back so the next load-more requests
                        // it again; an unsuccessful page 1 leaves the list unchanged.
                        page--
                        loadAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onNoNetwork(call: Call<LoadingVideoListResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                    if (page > 1) {
                        page--
                        loadAdapter.loadMoreModule.loadMoreFail()
                    }
                }
                override fun onWaiting(call: Call<LoadingVideoListResult>) {
                    Logger2.info("WSRecordScriptFragment", call.toString())
                }
                // A failed page 1 only stops the spinner; a failed later page is rolled back like
                // an unsuccessful response.
                override fun onFailure(call: Call<LoadingVideoListResult>, throwable: Throwable) {
                    Logger2.info("WSRecordScriptFragment", call.toString())
                    if (page == 1) {
                        if (swipe_refresh.isRefreshing) {
                            swipe_refresh.isRefreshing = false
                        }
                    } else {
                        page--
                        loadAdapter.loadMoreModule.loadMoreFail()
                    }
                }

                override fun onRequest(call: Call<LoadingVideoListResult>) {
                    Logger2.info("WSRecordScriptFragment", call.toString())
                }
            }
        )
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Finds the views, attaches the adapter with an empty header, and installs the load-more,
     * refresh, item-click and child-click handlers. It must run after the layout is inflated,
     * since swipe_refresh and recyclerView are lateinit.
     */
    private fun initView() {
        swipe_refresh = findView<View>(R.id.swipe_refresh)!! as SwipeRefreshLayout
        recyclerView = findView<View>(R.id.recyclerView)!! as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = loadAdapter
        val headerView: View =layoutInflater.inflate(
            R.layout.header_empty_layout,
            recyclerView,
            false
        )
        loadAdapter.addHeaderView(headerView)
        loadAdapter.loadMoreModule.setOnLoadMoreListener {
            // The page counter moves forward before the request and is moved back on failure, so
            // the next load-more asks for the failed page again.
            page++
            loadData()
        }
        // Refresh clears the accumulated items before reloading, so the page-1 response replaces
        // the list instead of appending to it.
        swipe_refresh.setOnRefreshListener {
            loadingItems.clear()
            page = 1
            loadData()
        }

        // Type 1 items open the video player with the id and the online URL. Other items open the
        // image viewer with their image list, and the cast to Serializable throws if that list is
        // not serializable.
        loadAdapter.setOnItemClickListener { adapter, view, position ->

            val bean = loadAdapter.data[position] as LoadingVidoeMultiItemEntity

            val listBean = bean.listBean

            if (listBean.type == 1) {
                //视频
                val bundle = Bundle()
                bundle.putString("id", listBean.id)
                bundle.putString("url", listBean.online_video_url)
                bundle.putString("type", "1")
                startFragment(WSVideoPlayFragment::class.java, bundle)
            } else {
                //图集
                val bundle = Bundle()
                val imgList = listBean.img_list
                bundle.putSerializable("imageList", imgList as Serializable)
                bundle.putString("id", listBean.id)
                startFragment(LookLoadingImageFragment::class.java, bundle)
            }
        }

        loadAdapter.setOnItemChildClickListener { adapter, view, position ->

            val bean = loadAdapter.data[position] as LoadingVidoeMultiItemEntity


            val listBean = bean.listBean

            if (view.id == R.id.btn_copy) {
                //复制
                val clipboard =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip is title followed directly by media_title, with nothing between them.
                val clip =
                    ClipData.newPlainText("text", listBean.title + listBean.media_title)
                clipboard.setPrimaryClip(clip)
                toast("复制成功")
            } else if (view.id == R.id.btn_load) {
                //下载
                if (!PermissionUtils.hasPermission(PermissionRequest(this))) {
                    toast("请先开启存储权限")
                    return@setOnItemChildClickListener
                }

                downloadVideo(listBean.online_video_url, listBean.id)
                downloadCoverVertical(listBean.cover_vertical)
                downloadCoverHorizontal(listBean.cover_horizontal)
            } else if (view.id == R.id.btn_load_img) {
                //下载图片

                val imgList = listBean.img_list
                // Loading is shown once here for the whole batch, because downloadImage's
                // onRequest and onWaiting do nothing; only the callback that finishes the last
                // outstanding image of the batch hides it.
                if (imgList.isNotEmpty()) showLoading()
                // Permission is checked again before each image. If it is missing at image i,
                // images i through the end are counted as failed, so the batch still closes and
                // loading is hidden.
                for (i in imgList.indices) {
                    if (!PermissionUtils.hasPermission(PermissionRequest(this))) {
                        toast("请先开启存储权限")
                        for (j in i until imgList.size) {
                            onImageDone(listBean.id, imgList.size, false)
                        }
                        break;
                    }

                    downloadImage(imgList[i].image, i, imgList.size, listBean.id)
                }
            }
        }
    }


    /**
     * 更新下载状态
     */
    private fun updateLoadingStatus(id: String) {
        // Reports item id to the server's updateLoadingStatus. On success the list is rebuilt from
        // page 1; failures are silent apart from the no-network toast.
        val params: MutableMap<String, String> = HashMap()
        params["id"] = id
        request(
            AppCBSApi::class.java,
            "updateLoadingStatus",
            params,
            object : ApiCallback<UpdateLoadStatusResult> {
                override fun onResponse(
                    call: Call<UpdateLoadStatusResult>?,
                    result: UpdateLoadStatusResult?
                ) {
                    if (result != null && result.isSuccess) {
                        page = 1
                        loadingItems.clear()
                        loadData()
                    }
                }

                override fun onNoNetwork(call: Call<UpdateLoadStatusResult>) {
                    toast(getResString(R.string.error_no_network_tip))
                }
                override fun onWaiting(call: Call<UpdateLoadStatusResult>) {}
                override fun onFailure(call: Call<UpdateLoadStatusResult>, throwable: Throwable) {

                }

                override fun onRequest(call: Call<UpdateLoadStatusResult>) {

                }
            }
        )
    }

    /**
     * Accepts every download event from ApiClient and ignores it, so no progress is shown; the
     * outcome is handled by the ApiCallback passed alongside.
     */
    class CoverHorizontalDownloadListener : DownloadListener {
        override fun onProgress(targetFile: String, downloaded: Long, total: Long) {

        }

        override fun onStart(targetFile: String) {

        }

        override fun onFinish(targetFile: String) {

        }
        override fun onError(targetFile: String, exception: Exception) {

        }
    }

    /**
     * Ignores every event as well; the vertical cover's outcome comes through its ApiCallback.
     */
    class CoverVerticalDownloadListener : DownloadListener {
        override fun onProgress(targetFile: String, downloaded: Long, total: Long) {

        }

        override fun onStart(targetFile: String) {

        }

        override fun onFinish(targetFile: String) {

        }
        override fun onError(targetFile: String, exception: Exception) {

        }
    }

    /**
     * Ignores every event; image results reach onImageDone only through the ApiCallback in
     * downloadImage.
     */
    class ImageDownloadListener : DownloadListener {
        override fun onProgress(targetFile: String, downloaded: Long, total: Long) {

        }
        override fun onStart(targetFile: String) {

        }
        override fun onFinish(targetFile: String) {

        }
        override fun onError(targetFile: String, exception: Exception) {

        }
    }

    /**
     * Ignores every event; the video's success toast and status update come from its ApiCallback.
     */
    class VideoDownloadListener : DownloadListener {
        override fun onProgress(targetFile: String, downloaded: Long, total: Long) {

        }
        override fun onStart(targetFile: String) {

        }
        override fun onFinish(targetFile: String) {

        }
        override fun onError(targetFile: String, exception: Exception) {

        }
    }
}
