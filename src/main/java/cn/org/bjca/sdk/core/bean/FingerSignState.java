package cn.org.bjca.sdk.core.bean;

/**
 * 指纹签名开关状态
 */
public enum FingerSignState {
    /**
     * Constant names are lowercase. Renaming changes name() and any serialized form.
     */
    on,
    off
}
