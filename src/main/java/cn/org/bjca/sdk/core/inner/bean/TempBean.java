package cn.org.bjca.sdk.core.inner.bean;

/**
 * 签名时临时缓存的证书状态（GlobalValue 持有，当前无字段）。
 */
public class TempBean {
}
