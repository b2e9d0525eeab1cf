package cn.org.bjca.sdk.core.v3.bean;

/**
 * 证书激活请求体（Gson 序列化，空字段不发送）
 */
public class NetRequestBean {

    /**
     * Field names are the JSON keys Gson writes, so renaming a field changes what the server
     * receives.
     */
    private String pin;
    private String userId;
    private String verifyCode;
    private String clientId;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
