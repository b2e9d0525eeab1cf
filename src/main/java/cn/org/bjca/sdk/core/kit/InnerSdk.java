package cn.org.bjca.sdk.core.kit;

import cn.org.bjca.sdk.core.v3.inner.InnerInterface;
import cn.org.bjca.sdk.core.v3.inner.InnerSdkManager;

/**
 * 内部入口；实现在 InnerSdkManager。
 */
public final class InnerSdk {

    private InnerSdk() {
    }

    /**
     * Delegates on every call. Nothing is cached here.
     */
    public static InnerInterface get() {
        return InnerSdkManager.get();
    }
}
