/*
 * Holds the steps shared by the SDK entry calls. Argument checking reports 1003 to the listener,
 * and init sets up the preference, user, config, global, log and stamp stores with a context.
 * enableSignP1 reports 1001 when no usable cert is stored.
 */
package cn.org.bjca.sdk.core.v3.inner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.v3.manage.CertChecker;
import cn.org.bjca.sdk.core.v3.manage.PreferenceHelper;
import cn.org.bjca.sdk.core.v3.manage.StampPicStore;

import java.util.List;

public class SdkBase {
    private static final String TAG = "SdkBase";

    /**
     * 校验空返回true
     *
     * @param listener 回调接口
     * @param objects  参数
     * @return 空返回true,不空返回false
     */
    public boolean checkParamIsEmpty(YWXListener listener, Object... objects) {
        // Only the first empty argument counts: null of any type, an empty String or a List with
        // no items. Other types are tested only for null. For example, (context, "", phone) stops
        // at the second item and reports 1003.
        boolean isEmpty = false;
        if (objects != null) {
            for (int i = 0, length = objects.length; i < length; ++i) {
                Object o = objects[i];
                if (o == null) {
                    isEmpty = true;
                    break;
                }
                if (o instanceof String) {
                    isEmpty = TextUtils.isEmpty(String.valueOf(objects[i]));
                }else if (o instanceof List){
                    isEmpty = ((List) o).size() == 0;
                }
                if (isEmpty) {
                    break;
                }
            }
        }
        if (isEmpty) {
            // Without a listener nothing can be reported, so the failure is only logged and true
            // is still returned.
            if(listener == null){
                Log.e(TAG, "回调接口YWXListener不能为空");
                return isEmpty;
            }
            ResultBean resultBean = new ResultBean("1003", ErrorHint.PARAMS_NULL);
            listener.callback(resultBean.toJson());
        }
        return isEmpty;
    }

    public void init(Context context) {
        PreferenceHelper.init(context);
        // PreferenceHelper is set up first because the stored certClientId2 is read from it and
        // used as the client id.
        init(context, PreferenceHelper.getString("certClientId2"));
    }

    public void init(Context context, String clientId) {
        // Each call re-runs every init with the given context; clientId goes only to
        // GlobalValue.initLocalData.
        PreferenceHelper.init(context);
        UserInfo.init(context);
        AppConfig.getInstance().init(context);
        GlobalValue.getInstance().initLocalData(context, clientId);
        LogModel.getInstance().init(context);
        StampPicStore.getInstance().init(context);
    }

    public boolean enableSignP1(Activity context, YWXListener listener){
        // With a null listener the missing cert is not reported, and the caller only gets false.
        if(!CertChecker.hasCert(context)){
            if(listener != null){
                ResultBean resultBean = new ResultBean("1001",ErrorHint.CERT_NOT_EXISTS);
                listener.callback(resultBean.toJson());
            }
            return false;
        }
        return true;
    }
}
