package cn.org.bjca.sdk.core.bean;

import cn.org.bjca.sdk.core.inner.bean.NetBean;

import com.google.gson.GsonBuilder;

/**
 * 用户信息查询结果：服务端的 status、message 和用户数据。
 */
public class UserBean {

    private String status;
    private String message;
    private Object data;

    /**
     * Copies the reply as is. data keeps its runtime type and is serialized by it.
     */
    public void setValues(NetBean netBean) {
        status = netBean.getStatus();
        message = netBean.getMessage();
        data = netBean.getData();
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
