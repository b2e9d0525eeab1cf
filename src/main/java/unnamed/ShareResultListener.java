package unnamed;

/**
 * Hears how a share ended: done (with what the app shared to gave back), failed, or cancelled.
 */
public interface ShareResultListener {
    /**
     * For QQ shares, this is the Intent handed back to the activity.
     */
    void onComplete(Object result);

    void onError(ShareError error);

    void onCancel();
}
