package cn.org.bjca.sdk.core.inner.values;

/**
 * 证书环境
 */
public enum CertEnvType {
    /**
     * A single constant, so initCertEnvType only ever receives DOCTOR.
     */
    DOCTOR
}
