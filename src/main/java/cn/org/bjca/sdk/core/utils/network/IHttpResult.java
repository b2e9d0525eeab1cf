package cn.org.bjca.sdk.core.utils.network;

import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;

/**
 * HTTP 请求结果（主线程回调）
 */
public interface IHttpResult {

    /**
     * Exactly one of the two is called per HttpAsyncTask, on the main thread.
     */
    void onFailure(HttpResult result);

    void onSuccess(HttpResult result);
}
