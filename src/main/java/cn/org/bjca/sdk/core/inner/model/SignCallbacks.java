package cn.org.bjca.sdk.core.inner.model;

import android.app.Activity;

import cn.org.bjca.sdk.core.bean.CertResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.manage.StampPicStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 手写签章流程的调用方（drawStamp 的 activity 和回调）及签章上传。
 */
public final class SignCallbacks {

    /**
     * Holds one pending drawStamp caller at a time. A new call replaces the previous listener.
     */
    private static SignCallbacks instance;

    private WeakReference<Activity> activityRef;
    private YWXListener listener;

    private SignCallbacks() {
    }

    public static synchronized SignCallbacks getInstance() {
        if (instance == null) {
            instance = new SignCallbacks();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setListener(YWXListener listener) {
        this.listener = listener;
    }

    /**
     * 未保存就离开签章页：告知调用方取消，并放开引用。
     */
    public void clear() {
        YWXListener l = listener;
        // The listener is cleared before the callback, so it is told at most once even if the
        // callback re-enters.
        listener = null;
        activityRef = null;
        if (l != null) {
            // "3000" is the status reported for user cancel.
            l.callback(new CertResultBean("3000", ErrorHint.USER_CANCEL).toJson());
        }
    }

    /**
     * 上传签章；成功时保存到本地并回调调用方，然后把应答交给 iNet。
     */
    public void submitStamp(final String stampPic, String firmId, String userId, final INet iNet) {
        Map<String, String> map = new HashMap<>();
        map.put("stampPic", stampPic);
        // firmId is left out of the request when null. userId is put even when null.
        if (firmId != null) {
            map.put("firmId", firmId);
        }
        map.put("userId", userId);
        NetManage.post(AppConfig.getInstance().getStampUploadUrl(), map, new INet() {
            @Override
            public void callback(NetBean netBean) {
                if (netBean.check()) {
                    // The stamp is saved locally before the caller hears of success.
                    StampPicStore.getInstance().saveStampPic(stampPic);
                    YWXListener l = listener;
                    // Taken and cleared so the caller gets one result. On failure the listener
                    // stays set, so a retry or clear() can still report.
                    listener = null;
                    activityRef = null;
                    if (l != null) {
                        CertResultBean result = new CertResultBean("0", ErrorHint.SUCCESS);
                        result.setStampPic(stampPic);
                        l.callback(result.toJson());
                    }
                }
                // Called after any caller notification, for success and failure alike.
                iNet.callback(netBean);
            }
        });
    }
}
