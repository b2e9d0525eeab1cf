package cn.org.bjca.sdk.core.holder;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.model.CoreModel;

/**
 * CoreModel 单例
 */
public final class InnerModelHolder {

    private static CoreModel coreModel;

    private InnerModelHolder() {
    }

    /**
     * Creates one shared CoreModel on first call. It is synchronized so concurrent first calls get
     * the same instance.
     */
    public static synchronized CoreModel getInstance(Context context) {
        if (coreModel == null) {
            coreModel = new CoreModel();
        }
        return coreModel;
    }
}
