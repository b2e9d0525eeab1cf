/*
 * Downloads a PDF from a URL and shows it in a PDFView. onCreate reads the "url" extra and starts
 * a worker thread that copies the HTTP response into a file in the cache directory. It then hands
 * that file to the PDFView on the UI thread. The helpers in the companion object take the activity
 * as a parameter and post all UI work through runOnUiThread, because they run off the main thread.
 * The loading dialog opens when the download starts and is closed on success, on a non-OK response
 * and on an exception. The listener callbacks only log document metadata, the bookmark tree and
 * page errors.
 */
package cn.fenvatec.app.workstation

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import cn.fenvatec.app.R
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.dalritec.core.base.BaseActivity
import com.shockwave.pdfium.PdfDocument
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import unnamed.ActivityViewModel

class PDFViewerActivity : BaseActivity<ActivityViewModel>(), OnLoadCompleteListener, OnPageErrorListener {
    private val logTag: String = PDFViewerActivity::class.java.simpleName
    /**
     * Stays null until onCreate finds the view; openPdf dereferences it with !!, so a download
     * must start only after findViewById has run.
     */
    private var pdfView: PDFView? = null

    companion object {
        // 下载 PDF 文件
        private fun downloadPdf(activty: PDFViewerActivity, pdfUrl: String) {
            try {
                // 在后台线程中下载文件
                activty.runOnUiThread { activty.showSimpleLoadDialog() }
                // An empty or malformed string makes URL throw MalformedURLException, which the
                // catch block turns into the "PDF 下载失败" toast.
                val url = URL(pdfUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()
                // 检查是否成功
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    // Only 200 counts as success, so any other status, even another 2xx code,
                    // closes the dialog and shows the failure toast.
                    activty.runOnUiThread { onDownloadFailed(activty) }
                    return
                }
                // 获取输入流
                val inputStream = connection.inputStream
                // The file name is fixed, so each download overwrites the previous file in the
                // cache directory.
                val file = File(activty.cacheDir, "downloaded.pdf")
                val fileOutputStream = FileOutputStream(file)
                var byt: ByteArray
                val byteArr = ByteArray(4096)
                // read returns -1 at end of stream, and each pass writes only the len bytes
                // actually read, which may be fewer than 4096.
                var len = inputStream.read(byteArr)
                while (len != -1) {
                    fileOutputStream.write(byteArr, 0, len)
                    // byt refers to the same array as byteArr, so every read reuses the one
                    // 4096-byte buffer.
                    byt = byteArr
                    len = inputStream.read(byt)
                }
                // The output stream is closed before openPdf is posted, so the file is complete
                // when PDFView reads it.
                fileOutputStream.close()
                inputStream.close()
                // 在 UI 线程中打开 PDF 文件
                activty.runOnUiThread { openPdf(activty, file) }
            } catch (e: Exception) {
                e.printStackTrace()
                // Two separate posts run in order on the UI thread: the dialog closes first, then
                // the toast appears.
                activty.runOnUiThread { activty.closeSimpleLoadDialog() }
                activty.runOnUiThread { showDownloadError(activty) }
            }
        }

        private fun onDownloadFailed(activty: PDFViewerActivity) {
            activty.closeSimpleLoadDialog()
            Toast.makeText(activty, "下载 PDF 失败", Toast.LENGTH_SHORT).show()
        }

        private fun showDownloadError(activty: PDFViewerActivity) {
            Toast.makeText(activty, "PDF 下载失败", Toast.LENGTH_SHORT).show()
        }

        // 打开 PDF 文件
        private fun openPdf(activty: PDFViewerActivity, file: File) {
            // 获取 PDFView 并设置 PDF 文件
            activty.pdfView!!.fromFile(file)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .load()
            activty.closeSimpleLoadDialog()
        }
    }

    // 启动下载任务
    fun startDownload(url: String) {
        // The download runs on its own thread because network I/O is not allowed on the main
        // thread.
        val thread = Thread { downloadPdf(this, url) }
        thread.start()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override Base
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        pdfView = findViewById(R.id.pdfView)
        setToolbarCenterTitle("文件预览")
        showToolbarNavigationIcon()
        setToolbarBottomLineVisibility(true)
        val url = intent.getStringExtra("url")
        // A missing extra becomes an empty string, which fails URL parsing and ends in the error
        // toast.
        startDownload(url ?: "")
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override OnLoadCompleteListener
    ///////////////////////////////////////////////////////////////////////////

    override fun loadComplete(nbPages: Int) {
        val meta = pdfView!!.getDocumentMeta()
        Log.e(logTag, "title = " + meta.getTitle())
        Log.e(logTag, "author = " + meta.getAuthor())
        Log.e(logTag, "subject = " + meta.getSubject())
        Log.e(logTag, "keywords = " + meta.getKeywords())
        Log.e(logTag, "creator = " + meta.getCreator())
        Log.e(logTag, "producer = " + meta.getProducer())
        Log.e(logTag, "creationDate = " + meta.getCreationDate())
        Log.e(logTag, "modDate = " + meta.getModDate())
        // Top-level bookmarks are prefixed with a single "-".
        printBookmarksTree(pdfView!!.getTableOfContents(), "-")
    }

    /**
     * Walks the bookmarks depth-first and adds one dash per level. For example, a grandchild on
     * page index 3 logs "--- Title, p 3".
     */
    fun printBookmarksTree(tree: List<PdfDocument.Bookmark>, sep: String) {
        for (b in tree) {
            Log.e(logTag, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()))
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), "$sep-")
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override OnPageErrorListener
    ///////////////////////////////////////////////////////////////////////////

    override fun onPageError(page: Int, t: Throwable) {
        Log.e(logTag, "Cannot load page $page")
    }
}
