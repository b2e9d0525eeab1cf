package cn.org.bjca.sdk.core.values;

/**
 * 服务环境：PUBLIC 正式，INTEGRATE 测试，CUSTOMIZE 自定义地址（setServerUrlForCustomize）。
 */
public enum EnvType {
    /**
     * getUrlByEnvType treats only CUSTOMIZE apart; PUBLIC and INTEGRATE get the same address.
     */
    PUBLIC,
    INTEGRATE,
    CUSTOMIZE
}
