package cn.org.bjca.sdk.core.v3.bean;

import java.util.List;

/**
 * 二维码内容
 */
public class QrContentBean {

    /**
     * Filled only by Gson from the QR text: there are no setters, and each field name must match
     * its JSON key. Fields absent from the text stay null.
     */
    private String scene;
    private String userId;
    private String clientId;
    private String uniqueId;
    private List<String> uniqueIdList;
    private String timestamp;
    private String requestId;
    private String signProcessId;
    private String grantAuth;
    private String sysTag;

    public String getScene() {
        return scene;
    }

    public String getUserId() {
        return userId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public List<String> getUniqueIdList() {
        return uniqueIdList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSignProcessId() {
        return signProcessId;
    }

    public String getGrantAuth() {
        return grantAuth;
    }

    public String getSysTag() {
        return sysTag;
    }
}
