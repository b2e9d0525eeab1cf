package unnamed;

/**
 * Outcome of starting the face SDK (LivenessConfigManager.init): the init state and its text.
 */
public interface InitCallback {
    /**
     * Both methods carry the SDK's state code, with message as its text.
     */
    void onSuccess(int state, String message);

    void onError(int state, String message);
}
