package cn.org.bjca.sdk.core.bean;

import cn.org.bjca.sdk.core.inner.bean.DataBean;

import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * 返回给调用方的结果，toJson 后交给 YWXListener：status "0" 为成功，其他为错误码。
 */
public class ResultBean {

    /**
     * Field names are the JSON keys the caller reads, so renaming a field changes the result
     * format.
     */
    private String status;
    private String message;
    private DataBean data;
    private String stampPic;
    private List<String> uniqueIds;

    public ResultBean() {
    }

    public ResultBean(String status, String message) {
        this.status = status;
        this.message = message;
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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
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

    /**
     * HTML escaping is off, so characters such as '=', '<' and '&' stay literal, for example the
     * '=' padding of a base64 stampPic. Gson leaves out null fields by default, so unset data,
     * stampPic and uniqueIds do not appear.
     */
    public String toJson() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
