package unnamed;

/**
 * Progress of a download made by ApiClient.download(fileName, url, listener), in percent (0..100).
 */
public interface DownloadProgressListener {
    void onProgress(long percent);
}
