package cn.org.bjca.sdk.core.kit;

import cn.org.bjca.sdk.core.v3.SDKYWXManager;

/**
 * SDK 对外入口；实现在 SDKYWXManager。
 */
public final class BJCASDK extends SDKYWXManager {

    /**
     * volatile so another thread never sees a partly built instance through the unlocked first
     * check.
     */
    private static volatile BJCASDK instance;

    private BJCASDK() {
    }

    public static BJCASDK getInstance() {
        if (instance == null) {
            synchronized (BJCASDK.class) {
                if (instance == null) {
                    instance = new BJCASDK();
                }
            }
        }
        return instance;
    }
}
