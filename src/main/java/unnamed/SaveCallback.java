package unnamed;

/**
 * Reports of LiveShortVideoManager.saveRecord, which joins the recorded sections into one file.
 */
public interface SaveCallback {
    /**
     * path is the single file holding all sections joined.
     */
    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float progress);
}
