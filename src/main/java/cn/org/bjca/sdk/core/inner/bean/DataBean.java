package cn.org.bjca.sdk.core.inner.bean;

import java.util.List;

/**
 * 应答 data 中各接口用到的字段。
 */
public class DataBean {

    /** 短信验证码应答 */
    private String userId;
    /**
     * These arrive in the same SMS-code reply as userId. Keys absent from the reply stay null.
     */
    private String bjcaUserId;
    private String szyxUserId;
    /** 证书下载信息：协议列表 */
    private List<DataListBean> list;
    /** 业务信息 */
    private String phone;
    /**
     * A primitive, so a reply without this key reads as false.
     */
    private boolean enableCertUpdate;
    /** 印章 */
    private String stampPic;
    /**
     * Stays null rather than empty when the reply has no such key.
     */
    private List<String> uniqueIds;
    /** 签名密码框 */
    private String pin;
    private String pinForNet;
    /** 授权人列表 */
    private List<Object> granted;
    /** 证书详情 */
    private String name;
    /**
     * The fields from here on have only getters. Gson fills them from the reply, and CertBean
     * copies them.
     */
    private String sex;
    private String idTypeDes;
    private String unit;
    private String startTime;
    private String endTime;
    private String caOrgName;
    private String caSealBase64;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBjcaUserId() {
        return bjcaUserId;
    }

    public void setBjcaUserId(String bjcaUserId) {
        this.bjcaUserId = bjcaUserId;
    }

    public String getSzyxUserId() {
        return szyxUserId;
    }

    public void setSzyxUserId(String szyxUserId) {
        this.szyxUserId = szyxUserId;
    }

    public List<DataListBean> getList() {
        return list;
    }

    public void setList(List<DataListBean> list) {
        this.list = list;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isEnableCertUpdate() {
        return enableCertUpdate;
    }

    public void setEnableCertUpdate(boolean enableCertUpdate) {
        this.enableCertUpdate = enableCertUpdate;
    }

    public String getStampPic() {
        return stampPic;
    }

    public void setStampPic(String stampPic) {
        this.stampPic = stampPic;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinForNet() {
        return pinForNet;
    }

    public void setPinForNet(String pinForNet) {
        this.pinForNet = pinForNet;
    }

    /**
     * Gson fills a List<Object> with maps, lists, strings and doubles. Numbers therefore come back
     * as Double, e.g. 3 becomes 3.0.
     */
    public List<Object> getGranted() {
        return granted;
    }

    public void setGranted(List<Object> granted) {
        this.granted = granted;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getIdTypeDes() {
        return idTypeDes;
    }

    public String getUnit() {
        return unit;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCaOrgName() {
        return caOrgName;
    }

    public String getCaSealBase64() {
        return caSealBase64;
    }

    /**
     * 协议
     */
    public static class DataListBean {
        /**
         * Static nested, so Gson can create it without an outer DataBean.
         */
        private String agreementName;
        private String agreementUrl;

        public String getAgreementName() {
            return agreementName;
        }

        public void setAgreementName(String agreementName) {
            this.agreementName = agreementName;
        }

        public String getAgreementUrl() {
            return agreementUrl;
        }

        public void setAgreementUrl(String agreementUrl) {
            this.agreementUrl = agreementUrl;
        }
    }
}
