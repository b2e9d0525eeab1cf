/*
 * Runs the note editor screen. onCreate reads the arguments and starts loading any saved or
 * sent-back note, and onContentViewCreated binds the thirteen text editors and the four photo
 * grids. Loaded content is read as JSON into the editors and grids, either at once or, when the
 * view does not exist yet, through the pending fields. A photo goes from pick to file copy,
 * compression and upload, then joins its grid by URL. buildContent gathers the editors and grids
 * back into one JSON object for both save and submit.
 */
package cn.fenvatec.app.workstation.note

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.fenvatec.app.R
import cn.fenvatec.app.api.AppCBSApi
import cn.fenvatec.app.base.SP
import cn.fenvatec.app.result.AddNoteResult
import cn.fenvatec.app.result.ModifyNoteDetailResult
import cn.fenvatec.app.result.SaveNoteDetailResult
import cn.fenvatec.common.AudioUtils
import com.dalritec.core.base.ApiClient
import com.dalritec.core.base.BaseFragment
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import unnamed.ActivityViewModel
import unnamed.ApiCallback
import unnamed.CompressListener
import unnamed.Logger2
import unnamed.PhotoItem
import unnamed.UploadListener
import java.io.File
import java.io.FileOutputStream

/**
 * The note editor. Opened from the to-write list (type "edit": a claimed topic, qid) and from the
 * to-modify list (type "modify": a note sent back, with the reasons shown on top); bindid names the
 * claimed note, and status "1" says a draft was saved for it, which is loaded first.
 *
 * A note has sections (digest, basic, view, proces, effect, notice, feel), each with its text and,
 * for four of them, photos: a photo is picked, compressed (CompressRunnable), uploaded, and shown in
 * the section's grid, where a tap shows it full size (LookBigImageActivity). Save keeps a draft
 * (saveNote); submit sends the note for review (addCommitNote, or addModifyNoteData for a modified
 * one). The content goes as one JSON object of the sections.
 */
class WSNoteWritingFragment : BaseFragment<ActivityViewModel>() {
    private val logTag = "WSNoteWritingFragment"

    private var bindId = ""
    private var qid = ""
    private var noteTitle = ""
    /**
     * "1" makes loadNote fetch the saved draft; saveNote sets it after a successful save, but
     * loadNote runs only from onCreate.
     */
    private var status = ""
    /**
     * "modify" changes the toolbar title, the load call used when there is no draft, and the
     * submit method; the value is also sent as the type parameter.
     */
    private var type = "edit"

    /** Section, field and the field's editor; the labels name empty fields on submit. */
    private class TextField(val section: String, val field: String, val viewId: Int, val label: String) {
        /**
         * Set in onContentViewCreated from viewId; until then, or when findView finds nothing, it
         * stays null.
         */
        var view: EditText? = null
    }

    /**
     * Order matters: submitNote checks the fields in this order and stops at the first empty one.
     * The field name modelword recurs in several sections, so only the section name keeps those
     * values apart in the JSON.
     */
    private val textFields = listOf(
            TextField("digest", "modelword", R.id.et_digest, "摘要"),
            TextField("basic", "disetype", R.id.et_disetype, "疾病类型"),
            TextField("basic", "sadtime", R.id.et_sadtime, "确诊时间"),
            TextField("basic", "sadhospital", R.id.et_sadhospital, "确诊医院"),
            TextField("basic", "cureplan", R.id.et_cureplan, "治疗方案"),
            TextField("basic", "curecycle", R.id.et_curecycle, "治疗周期"),
            TextField("basic", "cureresult", R.id.et_cureresult, "治疗结果"),
            TextField("basic", "basicinfo", R.id.et_basicinfo, "基本信息"),
            TextField("view", "modelword", R.id.et_view, "初次就诊"),
            TextField("proces", "modelword", R.id.et_proces, "治疗过程"),
            TextField("effect", "modelword", R.id.et_effect, "治疗效果"),
            TextField("notice", "modelword", R.id.et_notice, "注意事项"),
            TextField("feel", "modelword", R.id.et_feel, "个人感悟")
    )

    /** The sections with photos, in the order of their request codes. */
    private val photoSections = listOf("basic", "view", "proces", "effect")
    /**
     * Index-matched to photoSections: grid i belongs to section i and uses request code
     * REQUEST_PICK_PHOTO + i.
     */
    private val photoGrids = listOf(R.id.rv_photo_basic, R.id.rv_photo_view, R.id.rv_photo_proces, R.id.rv_photo_effect)
    /**
     * Keyed by section name and filled by setupPhotoGrid even when a grid view is missing, so
     * every photo section has an adapter to add to and read from.
     */
    private val photoAdapters = LinkedHashMap<String, NotePhotoAdapter>()

    /** Content loaded before the view was made; filled in once it is. */
    private var pendingContent: JsonObject? = null
    /**
     * The reasons arrive with the content and wait the same way; showReasons clears this field
     * once it runs.
     */
    private var pendingReasons: List<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments act as an empty bundle, so every key falls back to its default.
        val args = arguments ?: Bundle()
        bindId = args.getString("bindid") ?: ""
        qid = args.getString("qid") ?: ""
        noteTitle = args.getString("title") ?: ""
        status = args.getString("status") ?: ""
        type = args.getString("type") ?: "edit"
        // Started before any view exists, so the answer may come before or after
        // onContentViewCreated, and applyLoaded handles both cases. When there is no draft and the
        // type is not modify, nothing is loaded and the editor starts empty.
        loadNote()
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_ws_note_writing, container, false)
    }

    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onContentViewCreated(view, savedInstanceState)
        showToolbar()
        showToolbarNavigationIcon()
        setToolbarTitle(if (type == "modify") "修改笔记" else "编写笔记")

        findView<TextView>(R.id.tv_note_title)?.text = noteTitle
        for (field in textFields) {
            field.view = findView(field.viewId)
        }
        for (i in photoSections.indices) {
            // Example: view is the second section, so it gets request code REQUEST_PICK_PHOTO + 1,
            // which onActivityResult maps back to view.
            setupPhotoGrid(photoSections[i], findView(photoGrids[i]), REQUEST_PICK_PHOTO + i)
        }
        findView<View>(R.id.btn_save)?.setOnClickListener {
            if (AudioUtils.isFastClick()) return@setOnClickListener
            saveNote()
        }
        findView<View>(R.id.btn_submit)?.setOnClickListener {
            if (AudioUtils.isFastClick()) return@setOnClickListener
            submitNote()
        }
        // Applies whatever loadNote brought back before the view existed; when nothing was stored,
        // both lines do nothing.
        pendingContent?.let { fillContent(it) }
        pendingReasons?.let { showReasons(it) }
    }

    private fun setupPhotoGrid(section: String, grid: RecyclerView?, requestCode: Int) {
        val items = ArrayList<PhotoItem>()
        // A grid starts with the add tile as its only item; photos are later inserted before it.
        items.add(PhotoItem(PhotoItem.TYPE_ADD, null))
        val adapter = NotePhotoAdapter(items)
        photoAdapters[section] = adapter
        // The adapter is kept even without a grid, so buildContent still writes an empty img array
        // for this section.
        if (grid == null) return
        grid.layoutManager = GridLayoutManager(grid.context, 4)
        grid.adapter = adapter
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.add_img -> pickPhoto(requestCode)
                R.id.iv_delete -> {
                    adapter.removeAt(position)
                    // The add tile hides at six cells; a removal may bring it back.
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // A tap on the cell itself: the add tile opens the picker like its inner button does, and
        // a photo opens the full-size viewer.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            if (item.type == PhotoItem.TYPE_ADD) {
                pickPhoto(requestCode)
            } else {
                showPhotos(adapter, item)
            }
        }
    }

    /** Opens every photo of the section full size, at the one tapped. */
    private fun showPhotos(adapter: NotePhotoAdapter, item: PhotoItem) {
        // Only photo items count, so the position passed on skips the add tile: with items [A, B,
        // add], tapping B sends position 1 with a two-URL list.
        val photos = adapter.data.filter { it.type == PhotoItem.TYPE_PHOTO }
        // The uploaded URL is preferred; a photo with neither URL nor path still gets an empty
        // entry, which keeps the positions aligned.
        val urls = ArrayList(photos.map { it.url ?: it.path ?: "" })
        val intent = Intent(activity, LookBigImageActivity::class.java)
        intent.putStringArrayListExtra("list", urls)
        intent.putExtra("position", photos.indexOf(item))
        startActivity(intent)
    }

    private fun pickPhoto(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        try {
            // The request code carries the section back to onActivityResult; when no app can take
            // the intent, the exception is caught and a toast is shown instead.
            startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode)
        } catch (e: Exception) {
            toast("没有可以选择图片的应用")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Removes the offset: REQUEST_PICK_PHOTO + 2 gives index 2, which is proces. Codes outside
        // 0..3, cancelled picks and results without a Uri are ignored.
        val index = requestCode - REQUEST_PICK_PHOTO
        if (index < 0 || index >= photoSections.size || resultCode != Activity.RESULT_OK) return
        val uri = data?.data ?: return
        // The pick is copied to a file first, because both compression and upload take a file
        // path.
        val path = copyToFile(uri)
        if (path == null) {
            toast("图片读取失败")
            return
        }
        addPhoto(photoSections[index], path)
    }

    /** Copies the picked image into the app's image folder; its path, or null when unreadable. */
    private fun copyToFile(uri: Uri): String? {
        val context = context ?: return null
        // A file: URI is already on disk, so its path is used as it is and nothing is copied.
        if (uri.scheme == "file" && uri.path != null) return uri.path
        return try {
            val dir = File(SP.getInstance().getImageDir())
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, "note_pick_" + System.currentTimeMillis() + ".jpg")
            // When the provider opens no stream, the output file is never created and copyToFile
            // returns null.
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            } ?: return null
            file.path
        } catch (e: Exception) {
            // Any failure while copying is logged and returned as null, which onActivityResult
            // turns into a toast.
            Logger2.log(logTag, "copy $uri: $e")
            null
        }
    }

    /** Compresses the photo off the UI thread, uploads it and adds it to the section's grid. */
    private fun addPhoto(section: String, path: String) {
        // Without a view, no loading indicator is shown and the photo is dropped.
        val view = view ?: return
        showLoading()
        // On this path the indicator shown above is hidden only by the upload's onSuccess or
        // onError.
        Thread(CompressRunnable(this, path, view.context, view, object : CompressListener {
            override fun onCompressFinish(compressedPath: String?) {
                // An empty compression result falls back to the uncompressed copy, so the photo is
                // still uploaded when compression fails.
                uploadPhoto(section, if (TextUtils.isEmpty(compressedPath)) path else compressedPath!!)
            }
        })).start()
    }

    private fun uploadPhoto(section: String, path: String) {
        // This three-argument upload reports onSuccess(path, key, url) on the main thread; the
        // grid keeps only the URL.
        ApiClient.getInstance().upload("note", path, object : UploadListener {
            override fun onStart(path: String?) {}

            override fun onProgress(path: String?, progress: Long, total: Long) {}

            override fun onSuccess(path: String?, key: String?, url: String?) {
                hideLoading()
                // hideLoading runs first, so the indicator clears even after the fragment has
                // gone; only the grid update needs the fragment attached.
                if (!isAdded) return
                val adapter = photoAdapters[section] ?: return
                addPhotoItem(adapter, url ?: "")
            }

            override fun onError(path: String?, e: Exception?) {
                hideLoading()
                Logger2.log(logTag, "upload $path: $e")
                if (isAdded) toast("图片上传失败，请重试")
            }
        })
    }

    /** Puts the photo before the add tile, which stays last. */
    private fun addPhotoItem(adapter: NotePhotoAdapter, url: String) {
        val item = PhotoItem(PhotoItem.TYPE_PHOTO, url)
        item.url = url
        // Keeps the add tile last: the photo goes in at the tile's index, or at the end when no
        // tile is found.
        val addIndex = adapter.data.indexOfFirst { it.type == PhotoItem.TYPE_ADD }
        if (addIndex < 0) adapter.addData(item) else adapter.addData(addIndex, item)
        // A full refresh rather than just the insertion, because the add tile's visibility depends
        // on the total item count.
        adapter.notifyDataSetChanged()
    }

    // ---- loading

    private fun loadNote() {
        val params = HashMap<String, String>()
        params["bindid"] = bindId
        if (status == "1") {
            // A saved draft comes first, for a new note and for one being modified alike.
            request(AppCBSApi::class.java, "getSaveNoteData", params, object : NoteCallback<SaveNoteDetailResult>() {
                override fun onResponse(call: Call<SaveNoteDetailResult>?, result: SaveNoteDetailResult?) {
                    hideLoading()
                    val content = result?.data?.content
                    if (result == null || !result.isSuccess || content == null) return
                    // The draft's content becomes a JSON tree so fillContent can read sections by
                    // name; a failed or empty result leaves the editor blank without any message.
                    applyLoaded(Gson().toJsonTree(content).asJsonObject, content.refuse_remark)
                }
            })
        } else if (type == "modify") {
            request(AppCBSApi::class.java, "getModifyNoteData", params, object : NoteCallback<ModifyNoteDetailResult>() {
                override fun onResponse(call: Call<ModifyNoteDetailResult>?, result: ModifyNoteDetailResult?) {
                    hideLoading()
                    val data = result?.data
                    if (result == null || !result.isSuccess || data == null) return
                    // For a sent-back note, the whole data object serves as the content, and its
                    // refuse_remark holds the reasons.
                    applyLoaded(Gson().toJsonTree(data).asJsonObject, data.refuse_remark)
                }
            })
        }
    }

    private fun applyLoaded(content: JsonObject, reasons: List<String>?) {
        // view is null until the content view exists, so the data waits in the pending fields.
        if (view == null) {
            pendingContent = content
            pendingReasons = reasons
            return
        }
        fillContent(content)
        if (reasons != null) showReasons(reasons)
    }

    private fun fillContent(content: JsonObject) {
        // Cleared first, so the content is applied once, by whichever of applyLoaded or
        // onContentViewCreated reaches it.
        pendingContent = null
        for (field in textFields) {
            val section = content.get(field.section)
            // A section or field that is missing or of the wrong JSON kind is skipped, and that
            // editor keeps its text.
            if (section != null && section.isJsonObject) {
                val value = section.asJsonObject.get(field.field)
                if (value != null && value.isJsonPrimitive) field.view?.setText(value.asString)
            }
        }
        // Images are appended to what the grid already holds, each before the add tile, in the
        // order the array lists them.
        for ((name, adapter) in photoAdapters) {
            val section = content.get(name)
            val images = if (section != null && section.isJsonObject) section.asJsonObject.get("img") else null
            if (images == null || !images.isJsonArray) continue
            for (image in images.asJsonArray) {
                val url = imageUrl(image)
                if (!TextUtils.isEmpty(url)) addPhotoItem(adapter, url!!)
            }
        }
    }

    private fun imageUrl(image: JsonElement): String? {
        // Accepts both a bare URL string and the object with doc_sub_img that buildContent writes.
        if (image.isJsonPrimitive) return image.asString
        if (!image.isJsonObject) return null
        val url = image.asJsonObject.get("doc_sub_img")
        return if (url != null && url.isJsonPrimitive) url.asString else null
    }

    /** The reasons the note was sent back, above the sections. */
    private fun showReasons(reasons: List<String>) {
        pendingReasons = null
        // With no reasons, the reason block stays hidden.
        if (reasons.isEmpty()) return
        findView<View>(R.id.ll_refuse_reason)?.visibility = View.VISIBLE
        val list = findView<RecyclerView>(R.id.rv_refuse_reason) ?: return
        list.layoutManager = LinearLayoutManager(list.context)
        val adapter = PassReasonAdapter()
        list.adapter = adapter
        adapter.setList(reasons)
    }

    // ---- saving and submitting

    /** The note's content: each section's fields and photos. */
    private fun buildContent(): JsonObject {
        val content = JsonObject()
        for (field in textFields) {
            // getAsJsonObject gives null for a section not added yet, so the first field of each
            // section creates it and later fields, such as the rest of basic, reuse it.
            val section = content.getAsJsonObject(field.section) ?: JsonObject().also { content.add(field.section, it) }
            // The text is trimmed; an editor that was never found gives an empty string.
            section.addProperty(field.field, field.view?.text?.toString()?.trim() ?: "")
        }
        for ((name, adapter) in photoAdapters) {
            // Photo sections reuse the object their text fields created and always get an img
            // array, even an empty one.
            val section = content.getAsJsonObject(name) ?: JsonObject().also { content.add(name, it) }
            val images = JsonArray()
            for (item in adapter.data) {
                if (item.type != PhotoItem.TYPE_PHOTO) continue
                val image = JsonObject()
                // Every image is sent with an empty id.
                image.addProperty("id", "")
                // Same preference as showPhotos: the URL, then the path, then an empty string.
                image.addProperty("doc_sub_img", item.url ?: item.path ?: "")
                images.add(image)
            }
            section.add("img", images)
        }
        return content
    }

    private fun noteParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["bindid"] = bindId
        params["qid"] = qid
        params["type"] = type
        // The whole content travels as one JSON string in the content parameter.
        params["content"] = buildContent().toString()
        return params
    }

    private fun saveNote() {
        request(AppCBSApi::class.java, "saveNote", noteParams(), object : NoteCallback<AddNoteResult>() {
            override fun onResponse(call: Call<AddNoteResult>?, result: AddNoteResult?) {
                hideLoading()
                if (result == null) return
                if (result.isSuccess) {
                    // The next opening loads this draft.
                    status = "1"
                    toast("已保存")
                } else {
                    toast(result.msg)
                }
            }
        })
    }

    private fun submitNote() {
        // Only the text fields are required: the first empty one is named in a toast and given
        // focus. Photos may be left empty.
        for (field in textFields) {
            if (TextUtils.isEmpty(field.view?.text?.toString()?.trim())) {
                toast("请填写" + field.label)
                field.view?.requestFocus()
                return
            }
        }
        // A modify opening submits through its own method, with the same parameters as a save.
        val method = if (type == "modify") "addModifyNoteData" else "addCommitNote"
        request(AppCBSApi::class.java, method, noteParams(), object : NoteCallback<AddNoteResult>() {
            override fun onResponse(call: Call<AddNoteResult>?, result: AddNoteResult?) {
                hideLoading()
                if (result == null) return
                if (result.isSuccess) {
                    toast("提交成功，请等待审核") { finish() }
                } else {
                    toast(result.msg)
                }
            }
        })
    }

    /** The loading and failure handling the editor's requests share. */
    private abstract inner class NoteCallback<T> : ApiCallback<T> {
        /**
         * Shows the indicator for every request; onFailure and onNoNetwork hide it here, while
         * each onResponse override has to hide it itself.
         */
        override fun onRequest(call: Call<T>?) {
            showLoading()
        }

        override fun onWaiting(call: Call<T>?) {
            // Only logs; the indicator stays until an answer or failure comes.
            Logger2.log(logTag, call.toString())
        }

        override fun onFailure(call: Call<T>?, throwable: Throwable?) {
            hideLoading()
            Logger2.log(logTag, call.toString() + ": " + throwable)
            // The toast needs the fragment attached, so a failure that arrives after leaving is
            // only logged.
            if (isAdded) toast(getResString(R.string.dialog_text_m2))
        }

        override fun onNoNetwork(call: Call<T>?) {
            hideLoading()
            if (isAdded) toast(getResString(R.string.error_no_network_tip))
        }
    }

    companion object {
        /** Request codes of the photo picks: this plus the section's index. */
        private const val REQUEST_PICK_PHOTO = 0x4e10
    }
}
