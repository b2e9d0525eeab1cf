/*
 * Declares the four download callbacks; each one carries the target file's path, so a listener can
 * tell which file an event belongs to.
 */
package unnamed;

/**
 * Listener of a file download made through ApiClient.download, told on the main thread with the
 * target file's path: onStart, onProgress (bytes written, total or -1), then onFinish or onError.
 */
public interface DownloadListener {
    void onStart(String file);

    void onProgress(String file, long progress, long total);

    void onFinish(String file);

    void onError(String file, Exception e);
}
