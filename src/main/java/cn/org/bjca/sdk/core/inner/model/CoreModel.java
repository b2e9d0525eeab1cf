package cn.org.bjca.sdk.core.inner.model;

import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.Map;

/**
 * 通用请求
 */
public class CoreModel {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void request(String path, Map<String, Object> params, INet iNet) {
        // The raw cast lets an Object-valued map through. Values are not converted to strings
        // here.
        NetManage.post(path, (Map) params, iNet);
    }
}
