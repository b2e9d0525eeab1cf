package unnamed;

/**
 * Told about one image compression (ApiClient.compressImage run off the UI thread): when it starts
 * and, on the UI thread, the path of the compressed file (the original path when it could not be
 * compressed).
 */
public interface CompressListener {

    default void onCompressStarted(String path) {
    }

    void onCompressFinish(String path);
}
