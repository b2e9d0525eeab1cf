package cn.org.bjca.sdk.core.kit;

/**
 * 结果回调：每个 SDK 操作把结果以 JSON 字符串（至少含 status、message）交给它。
 */
public interface YWXListener {

    /**
     * result is a JSON string, not an object, so parse it to read status.
     */
    void callback(String result);
}
