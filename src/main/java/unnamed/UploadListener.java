package unnamed;

/**
 * Listener of a file upload made through ApiClient.upload/uploadFile, told on the main thread:
 * onStart, onProgress while the bytes go out, then onSuccess or onError.
 *
 * onSuccess's three values: an upload to a folder gives (the local path, the stored file's key,
 * its URL); an upload that may go through the router on the local network gives (the caller's
 * id or the local path, the URL, its source: "[router]" and the router's path when the router
 * took it, else "").
 */
public interface UploadListener {
    void onStart(String path);

    /**
     * progress and total count the bytes of this upload.
     */
    void onProgress(String path, long progress, long total);

    void onSuccess(String path, String key, String url);

    /**
     * This ends the upload in place of onSuccess, and only one of the two is called.
     */
    void onError(String path, Exception e);
}
