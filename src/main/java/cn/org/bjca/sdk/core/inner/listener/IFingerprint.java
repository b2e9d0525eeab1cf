package cn.org.bjca.sdk.core.inner.listener;

/**
 * 指纹验证结果
 */
public interface IFingerprint {

    /**
     * Each outcome has its own method, so adding an outcome means updating every implementer.
     */
    void success();

    void failure(int errId, String description);

    /** 改用密码 */
    void disable();

    void cancel();
}
