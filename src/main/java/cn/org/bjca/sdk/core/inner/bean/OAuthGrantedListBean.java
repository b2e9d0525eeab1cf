package cn.org.bjca.sdk.core.inner.bean;

import java.util.List;

/**
 * 需要选择授权人时返回的数据：待签 uuid 和授权人列表。
 */
public class OAuthGrantedListBean {

    private String uuid;
    /**
     * Elements are not typed. Gson fills them as maps.
     */
    private List<Object> granted;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<Object> getGranted() {
        return granted;
    }

    public void setGranted(List<Object> granted) {
        this.granted = granted;
    }
}
