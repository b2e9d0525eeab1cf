package cn.org.bjca.sdk.core.inner.listener;

import cn.org.bjca.sdk.core.inner.bean.NetBean;

/**
 * 网络请求结果回调（主线程）。
 */
public interface INet {

    /**
     * Every reply comes here, success or error alike. Use NetBean.check() to tell them apart.
     */
    void callback(NetBean netBean);
}
