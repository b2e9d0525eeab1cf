package cn.org.bjca.sdk.core.utils.face;

/**
 * 人脸验证结果
 */
public interface IFace {

    /**
     * FaceAuthUtil calls at most one of these per verify, on the main thread, after closing its
     * dialog.
     */
    void success();

    /** 改用密码 */
    void usePin();

    void cancel();
}
