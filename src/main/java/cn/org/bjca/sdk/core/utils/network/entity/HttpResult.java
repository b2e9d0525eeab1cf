package cn.org.bjca.sdk.core.utils.network.entity;

/**
 * HTTP 应答：状态码（连接失败为 -1）和应答体
 */
public class HttpResult {

    /**
     * -1 when no answer was received. Content is null then, and also when an error answer had no
     * body.
     */
    private final int status;
    private final String content;

    public HttpResult(int status, String content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }
}
