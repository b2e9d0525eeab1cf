/*
 * A DownloadListener whose four callbacks are all empty, for download calls that require a
 * listener when the caller wants none of its events.
 */
package cn.fenvatec.app.workstation.mediavideos

/**
 * Progress listener that ignores every download event; progress and errors are handled through the
 * ApiCallback instead.
 */
class SilentDownloadListener : unnamed.DownloadListener {
    override fun onStart(targetFile: String) {
    }

    override fun onProgress(targetFile: String, progress: Long, total: Long) {
    }

    override fun onFinish(targetFile: String) {
    }

    override fun onError(targetFile: String, e: Exception) {
    }
}
