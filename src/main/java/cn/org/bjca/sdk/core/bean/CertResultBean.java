package cn.org.bjca.sdk.core.bean;

/**
 * 证书相关操作（手写签章）的结果
 */
public class CertResultBean extends ResultBean {

    /**
     * Same fields and JSON shape as ResultBean. The subclass only marks certificate operations.
     */
    public CertResultBean() {
    }

    public CertResultBean(String status, String message) {
        super(status, message);
    }
}
