package cn.org.bjca.sdk.core.inner.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/**
 * 服务端应答 {status, message, data}：status "0" 为成功。
 */
public class NetBean {

    private String status;
    private String message;
    private Object data;

    public NetBean() {
    }

    public NetBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Only the exact string "0" counts as success. A null or missing status is a failure.
     */
    public boolean check() {
        return "0".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * data 转成 DataBean；无 data 时为 null。
     */
    public DataBean getDataBean() {
        if (data == null) {
            return null;
        }
        // Returned as is only when data was set as a DataBean. Otherwise each call builds a new
        // copy, and changes to it are not written back into data.
        if (data instanceof DataBean) {
            return (DataBean) data;
        }
        Gson gson = new Gson();
        // Data parsed from a reply is usually a map. Going through a JSON tree maps its keys onto
        // DataBean fields.
        JsonElement tree = gson.toJsonTree(data);
        // An array or plain value in data gives null, the same as no data.
        if (!tree.isJsonObject()) {
            return null;
        }
        return gson.fromJson(tree, DataBean.class);
    }

    /**
     * Null fields are left out, so a reply whose data was cleared serializes as status and message
     * only.
     */
    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
