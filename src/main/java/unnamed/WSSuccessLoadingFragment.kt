/*
 * Shows a paged list of items requested with download_status "2" and lets the user open, copy or
 * save each one. onCreate loads page 1 before the view exists. initView wires pull-to-refresh,
 * load-more and the click handlers onto the shared adapter. Each page's rows are appended to
 * items, skipping ids already present, and the whole list goes to the adapter. Downloads save into
 * the SP image directory and then broadcast a media scan. A successful video download reports the
 * id through updateLoadingStatus, which reloads page 1; page, items and lastFileStamp are the
 * state these paths share.
 */
package unnamed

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
import cn.fenvatec.app.workstation.mediavideos.LoadingVideoAdapter
import cn.fenvatec.app.workstation.mediavideos.LookLoadingImageFragment
import cn.fenvatec.app.workstation.mediavideos.WSVideoPlayFragment

import com.dalritec.core.base.ApiClient
import com.dalritec.core.base.BaseActivity
import com.dalritec.core.base.BaseFragment

import retrofit2.Call
import okhttp3.ResponseBody

import java.io.File
import java.io.Serializable
import java.util.HashMap
import java.util.Locale

class WSSuccessLoadingFragment : BaseFragment<ActivityViewModel>() {
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Created lazily with no data; initView attaches this instance to the RecyclerView and
     * loadVideoList fills it through setList.
     */
    private val loadAdapter: LoadingVideoAdapter by lazy { LoadingVideoAdapter(null) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated layout must contain the swipe_refresh and recyclerView ids that initView
        // looks up.
        return inflater.inflate(R.layout.wait_review_layout, container, false)
    }

    /**
     * One-based page number. It is reset to 1 by onCreate, by pull-to-refresh and by a successful
     * status update, and load-more raises it by one before each request.
     */
    private var page = 1
    /**
     * Sent unchanged as page_size on every list request.
     */
    private var pageSize = 10

    /**
     * Last timestamp handed out for a file name; starting at 0 means the first call returns the
     * current clock time.
     */
    private var lastFileStamp = 0L

    /**
     * Returns a strictly increasing millisecond value, so cover and image names formatted within
     * one tap stay distinct. For example, three calls all at clock time 1000 return 1000, 1001 and
     * 1002, and a later call at 1500 returns 1500.
     */
    private fun nextFileStamp(): Long {
        val now = System.currentTimeMillis()
        lastFileStamp = if (now > lastFileStamp) now else lastFileStamp + 1
        return lastFileStamp
    }

    /**
     * 横版封面图保存
     */
    private fun downloadHorizontalCover(url: String?) {
        // A null or empty URL returns before any loading indicator or request.
        if(TextUtils.isEmpty(url)) return
        // The name is the first SP value, then "/rar", then a millisecond timestamp that is not
        // repeated on this screen, then
        // the second SP value, then ".jpg". For example, values D and X at time 123 give
        // "D/rar123X.jpg".
        val fileName = String.format(
            Locale.CHINESE,
            "%s/rar%d%s.jpg",
            SP.getInstance().getImageDir(),
            nextFileStamp(),
            SP.getInstance().getUserFileTag()
        )
        Logger2.debug("TAG", "fileName+$fileName")
        // The ApiCallback follows the request lifecycle and drives the loading indicator; the
        // DownloadListener passed last has only empty methods, so progress is not shown.
        ApiClient.getInstance()
            .download(
                this,
                url,
                fileName,
                object : ApiCallback<ResponseBody?> {
                    // onRequest and onWaiting show the indicator, and every exit path (no network,
                    // failure, response) hides it again.
                    override fun onRequest(call: Call<ResponseBody?>) {
                        showLoading()
                    }

                    override fun onWaiting(call: Call<ResponseBody?>) {
                        showLoading()
                    }

                    override fun onNoNetwork(call: Call<ResponseBody?>) {
                        hideLoading()
                    }

                    override fun onFailure(call: Call<ResponseBody?>, throwable: Throwable) {
                        hideLoading()
                    }

                    override fun onResponse(call: Call<ResponseBody?>, body: ResponseBody?) {

                        // The activity is null once the fragment is detached; the scan broadcast
                        // is sent only when both it and a body are present, but hideLoading runs
                        // either way.
                        val activity = activity as BaseActivity<*>?
                        if (body != null && activity != null) {
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            // The broadcast carries a file URI for the exact name built above, so
                            // gallery apps can list the new jpg.
                            val uri = Uri.fromFile(File(fileName))
                            intent.data = uri
                            activity.sendBroadcast(intent)
                        }
                        hideLoading()
                    }
                },
                CoverHorizontalDownloadListener()
            )
    }
    /**
     * Accepts every download event without acting on it.
     */
    class CoverHorizontalDownloadListener : DownloadListener {
        override fun onStart(targetFile: String) {}
        override fun onProgress(targetFile: String, current: Long, total: Long) {}
        override fun onFinish(targetFile: String) {}
        override fun onError(targetFile: String, exception: Exception) {}
    }

    /**
     * 竖版封面图保存
     */
    private fun downloadVerticalCover(url: String?) {
        // Builds the name the same way as the horizontal cover; the shared stamp counter keeps the
        // two names apart when both run from one tap.
        if(TextUtils.isEmpty(url)) return
        val fileName = String.format(
            Locale.CHINESE,
            "%s/rar%d%s.jpg",
            SP.getInstance().getImageDir(),
            nextFileStamp(),
            SP.getInstance().getUserFileTag()
        )
        Logger2.debug("TAG", "fileName+$fileName")
        ApiClient.getInstance()
            .download(this, url, fileName, object : ApiCallback<ResponseBody?> {
                override fun onRequest(call: Call<ResponseBody?>) {
                    showLoading()
                }

                override fun onWaiting(call: Call<ResponseBody?>) {
                    showLoading()
                }

                override fun onNoNetwork(call: Call<ResponseBody?>) {
                    hideLoading()
                }

                override fun onFailure(call: Call<ResponseBody?>, throwable: Throwable) {
                    hideLoading()
                }

                override fun onResponse(call: Call<ResponseBody?>, body: ResponseBody?) {
                    // A response with no body, or one that arrives after detaching, skips the
                    // media scan.
                    val activity = getActivity() as BaseActivity<*>?
                    if (body != null && activity != null) {
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        val uri = Uri.fromFile(File(fileName))
                        intent.data = uri
                        activity.sendBroadcast(intent)
                    }

                    hideLoading()
                }
            }, CoverVerticalDownloadListener())
    }


    /**
     * 静默下载类--竖版封面图
     */
    class CoverVerticalDownloadListener : DownloadListener {
        /**
         * All four events are ignored.
         */
        override fun onStart(targetFile: String) {}
        override fun onProgress(targetFile: String, current: Long, total: Long) {}
        override fun onFinish(targetFile: String) {}
        override fun onError(targetFile: String, exception: Exception) {}
    }


    /**
     * 图片保存到本地
     */
    private fun downloadImage(url: String?, index: Int, total: Int) {

        // index and total describe this image's place in the batch started by the btn_load_img
        // handler, which has already shown the loading indicator.
        if(TextUtils.isEmpty(url)) return
        val fileName = String.format(
            Locale.CHINESE,
            "%s/rar%d%s.jpg",
            SP.getInstance().getImageDir(),
            nextFileStamp(),
            SP.getInstance().getUserFileTag()
        )
        Logger2.debug("TAG", "fileName+$fileName")
        ApiClient.getInstance()
            .download(this, url, fileName, object : ApiCallback<ResponseBody?> {
                // Left empty because the caller shows the indicator once for the whole batch.
                override fun onRequest(call: Call<ResponseBody?>) {
                }

                override fun onWaiting(call: Call<ResponseBody?>) {
                }

                // Any failed image hides the shared indicator, even while other images in the
                // batch are still downloading.
                override fun onNoNetwork(call: Call<ResponseBody?>) {
                    hideLoading()
                }

                override fun onFailure(call: Call<ResponseBody?>, throwable: Throwable) {
                    hideLoading()
                }

                override fun onResponse(call: Call<ResponseBody?>, body: ResponseBody?) {
                    val activity = getActivity() as BaseActivity<*>?
                    if (body != null && activity != null) {
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        val uri = Uri.fromFile(File(fileName))
                        intent.data = uri
                        activity.sendBroadcast(intent)
                    }

                    // Only the callback whose index is total - 1 ends the batch. For example, with
                    // total 3 the response for index 2 hides the indicator and shows the toast,
                    // while the responses for indexes 0 and 1 leave it as is.
                    if (index + 1 == total) {
                        hideLoading()
                        toast("下载完成")
                    }
                }
            }, ImageDownloadListener())
    }

    /**
     * 静默下载类--多张图片
     */
    class ImageDownloadListener : DownloadListener {
        /**
         * All four events are ignored.
         */
        override fun onStart(targetFile: String) {}
        override fun onProgress(targetFile: String, current: Long, total: Long) {}
        override fun onFinish(targetFile: String) {}
        override fun onError(targetFile: String, exception: Exception) {}
    }


    /**
     * Saves with the .mp4 extension, taking the timestamp straight from the clock. id is passed on
     * so the server can be told once the file has arrived.
     */
    private fun downloadVideo(url: String?, id: String) {
        if(TextUtils.isEmpty(url)) return
        val fileName = String.format(
            Locale.CHINESE,
            "%s/rar%d%s.mp4",
            SP.getInstance().getImageDir(),
            System.currentTimeMillis(),
            SP.getInstance().getUserFileTag()
        )
        Logger2.debug("TAG", "fileName+$fileName")
        ApiClient.getInstance()
            .download(this, url, fileName, object : ApiCallback<ResponseBody?> {
                override fun onRequest(call: Call<ResponseBody?>) {
                    showLoading()
                }

                override fun onWaiting(call: Call<ResponseBody?>) {
                    showLoading()
                }

                override fun onNoNetwork(call: Call<ResponseBody?>) {
                    hideLoading()
                }

                override fun onFailure(call: Call<ResponseBody?>, throwable: Throwable) {
                    hideLoading()
                }

                // Only a response with a body, received while attached, triggers the scan, the
                // success toast and the status update; hideLoading runs in every case.
                override fun onResponse(call: Call<ResponseBody?>, body: ResponseBody?) {
                    val activity = getActivity() as BaseActivity<*>?
                    if (body != null && activity != null) {
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        val uri = Uri.fromFile(File(fileName))
                        intent.data = uri //这样就将文件的存储方式和uri指定到了Intent中
                        activity.sendBroadcast(intent) //发送广播，将其加入媒体库
                        activity.toast("下载成功")
                        // When the update succeeds, the list is reloaded from page 1.
                        updateLoadingStatus(id)
                    }

                    hideLoading()
                }
            }, VideoDownloadListener())
    }
    /**
     * All four events are ignored.
     */
    class VideoDownloadListener : DownloadListener {
        override fun onStart(targetFile: String) {}
        override fun onProgress(targetFile: String, current: Long, total: Long) {}
        override fun onFinish(targetFile: String) {}
        override fun onError(targetFile: String, exception: Exception) {}
    }

    /**
     * initDirs runs before any download could format a name from getImageDir. Resetting page and
     * items then fetching page 1 starts the list from empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SP.getInstance().initDirs(activity)
        page = 1
        items.clear()
        loadVideoList()
    }

    /**
     * Rows accumulated across every loaded page. Other classes can read it, but only this fragment
     * replaces it; it is cleared on create and on pull-to-refresh.
     */
    var items = mutableListOf<LoadingVidoeMultiItemEntity>()
        private set

    /**
     * Calls the getLoadingVideoList API method by name, always filtered by download_status "2" and
     * paged by page and pageSize.
     */
    private fun loadVideoList() {
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        params["page_size"] = pageSize.toString()
        params["download_status"] = "2"

        request(AppCBSApi::class.java, "getLoadingVideoList",
            params, object : ApiCallback<LoadingVideoListResult?> {
                // onRequest and onWaiting only log the call.
                override fun onRequest(call: Call<LoadingVideoListResult?>) {
                    Logger2.info("WSRecordScriptFragment", call.toString())
                }

                override fun onWaiting(call: Call<LoadingVideoListResult?>) {
                    Logger2.info("WSRecordScriptFragment", call.toString())
                }

                // Only a toast is shown here; the refresh spinner and the load-more state are left
                // as they are.
                override fun onNoNetwork(call: Call<LoadingVideoListResult?>) {
                    toast(getString(R.string.error_no_network_tip))
                }

                override fun onResponse(call: Call<LoadingVideoListResult?>, result: LoadingVideoListResult?) {

                    // The spinner is stopped only for page-1 loads, which are the only ones
                    // pull-to-refresh starts.
                    if (page == 1 && swipeRefreshLayout.isRefreshing) {
                        swipeRefreshLayout.isRefreshing = false
                    }
                    if (result != null) {
                        if (result.isSuccess()) {
                            var listBeanItemEntity = LoadingVidoeMultiItemEntity()
                            for(bean in result.data.list) {
                                // Row type 1 marks a video, which opens the player when tapped;
                                // any other type becomes row type 2, which opens the image viewer.
                                listBeanItemEntity = if(bean.type == 1){
                                     LoadingVidoeMultiItemEntity(1, bean)
                                }else {
                                    LoadingVidoeMultiItemEntity(2, bean)
                                }
                                // A bean whose id is already in items is skipped. Reloading page 1
                                // without clearing, as after a status update, therefore adds only
                                // new ids at the end.
                                if(!items.any { it.listBean.id == bean.id }){
                                    items.add(listBeanItemEntity)
                                }
                            }
                            // Both branches pass the full accumulated list.
                            if (page == 1) {
                                loadAdapter.setList(items)
                            } else {
                                loadAdapter.setList(items)
                            }

                            // For example, with total_page 3, finishing page 3 calls loadMoreEnd,
                            // so no further pages are requested. Any earlier page calls
                            // loadMoreComplete, letting the next scroll raise page. A failed
                            // result calls neither.
                            if (page == result.data.total_page) {
                                loadAdapter.loadMoreModule.loadMoreEnd()
                            } else {
                                loadAdapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                    }
                }

                // A failure is logged, and the spinner is stopped only for page 1; page keeps its
                // raised value.
                override fun onFailure(call: Call<LoadingVideoListResult?>, throwable: Throwable) {
                    Logger2.info("WSRecordScriptFragment", call.toString())

                    if (page == 1 && swipeRefreshLayout.isRefreshing) {
                        swipeRefreshLayout.isRefreshing = false
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView needs the inflated view, since findView looks inside it.
        initView()
    }

    private fun initView() {
        swipeRefreshLayout = findView<View>(R.id.swipe_refresh)!! as SwipeRefreshLayout
        recyclerView = findView<View>(R.id.recyclerView)!! as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = loadAdapter

        // The empty layout is added as a header, so it sits above the rows rather than replacing
        // them.
        val emptyView: View = layoutInflater.inflate(R.layout.header_empty_layout, recyclerView, false)
        loadAdapter.addHeaderView(emptyView)
        // Load-more raises page and then requests. Refresh clears items and resets page, so the
        // next response rebuilds the list from scratch.
        loadAdapter.loadMoreModule.setOnLoadMoreListener { page++; loadVideoList() }
        swipeRefreshLayout.setOnRefreshListener { items.clear(); page = 1; loadVideoList() }

        // Reads the tapped row from the adapter's data, which is the items list set in
        // loadVideoList.
        loadAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = loadAdapter.data[position]
            val entity = bean.listBean

            if(entity.type == 1) {
                val bundle = Bundle()
                bundle.putString("id", entity.id)
                bundle.putString("url", entity.online_video_url)
                bundle.putString("type", "1")
                // The player receives the id, the online URL and a type of "1".
                startFragment(WSVideoPlayFragment::class.java, bundle)
            }else {
                val bundle = Bundle()
                // The image list is passed whole as a Serializable extra.
                bundle.putSerializable("imageList", entity.img_list as Serializable)
                startFragment(LookLoadingImageFragment::class.java, bundle)
            }

        }

        // Handles the child buttons of each row, chosen by the clicked view's id.
        loadAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = loadAdapter.data[position]
            val entity = bean.listBean
            if(view.id == R.id.btn_copy) {
                //创建剪切板实例
                val clipboardManager =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                //创建一个ClipData实例,类型为文本,第一个参数是描述，第二个参数是文本内容
                val clip = ClipData.newPlainText("text", entity.title + entity.media_title)
                //将新的ClipData设置进Manager实例中，就可以直接使用了
                clipboardManager.setPrimaryClip(clip)
                toast("复制成功")
            } else if(view.id == R.id.btn_load) {
                // Without storage permission none of the three downloads starts.
                if (!PermissionUtils.check(PermissionRequest(this))) {
                    toast("请先开启存储权限")
                    return@setOnItemChildClickListener
                }
                // Three independent downloads begin at once, each with its own callbacks and file
                // name.
                downloadVideo(entity.online_video_url, entity.id)
                downloadVerticalCover(entity.cover_vertical)
                downloadHorizontalCover(entity.cover_horizontal)


            } else if(view.id == R.id.btn_load_img) {
                val list = entity.img_list
                // The indicator is shown once for the batch. The permission is checked before each
                // image, and a denial stops the remaining images and hides the indicator.
                showLoading()
                for (index in 0 until list.size) {
                    if (!PermissionUtils.check(PermissionRequest(this))) {
                        toast("请先开启存储权限")
                        hideLoading()
                        return@setOnItemChildClickListener
                    }
                    downloadImage(list[index].image, index, list.size)
                }
            }
        }
    }

    /**
     * Reports the given id through the updateLoadingStatus API method; only a successful result
     * triggers a reload.
     */
    private fun updateLoadingStatus(id: String) {
        val params = HashMap<String, String>()
        params["id"] = id

        request(AppCBSApi::class.java, "updateLoadingStatus",
            params, object : ApiCallback<UpdateLoadStatusResult?> {
                // No indicator is used for this request.
                override fun onRequest(call: Call<UpdateLoadStatusResult?>) {

                }

                override fun onWaiting(call: Call<UpdateLoadStatusResult?>) {
                }

                override fun onNoNetwork(call: Call<UpdateLoadStatusResult?>) {
                    toast(getString(R.string.error_no_network_tip))
                }

                override fun onResponse(call: Call<UpdateLoadStatusResult?>, result: UpdateLoadStatusResult?) {
                    if (result != null) {
                        if (result.isSuccess()) {
                            // items is not cleared, so existing rows stay and the reload can only
                            // append ids not yet listed.
                            page = 1
                            loadVideoList()

                        }
                    }
                }

                // Failures are ignored, so the list is not reloaded.
                override fun onFailure(call: Call<UpdateLoadStatusResult?>, throwable: Throwable) {
                }
            })
    }
}
