package cn.org.bjca.sdk.core.v3.inner;

import android.app.Activity;

import cn.org.bjca.sdk.core.kit.YWXListener;

import java.util.List;

/**
 * 内部接口，由 InnerSdkManager 实现。
 */
public interface InnerInterface {

    /**
     * Each operation takes the Activity it starts from and reports through the YWXListener; only
     * setIsHideSignLoading takes neither.
     */
    void certDown(Activity context, String clientId, String phone, String firmId, YWXListener listener);

    void certResetPin(Activity context, String clientId, String firmId, YWXListener listener);

    void certUpdate(Activity context, String clientId, String firmId, YWXListener listener);

    void drawStamp(Activity context, String clientId, String firmId, YWXListener listener);

    void setIsHideSignLoading(boolean isHide);

    void signForSignAuto(Activity context, String clientId, String userId, String signTag, YWXListener listener);

    void signForTeam(Activity context, String clientId, List<String> signDataList, YWXListener listener);

    void signWithFirmId(Activity context, String clientId, String firmId, List<String> signDataList, YWXListener listener);

    void sureGrantSign(Activity context, String userId, String firmId, String phone, int timeOut, YWXListener listener);

    void stopSignAuto(Activity context, String phone, String clientId, String signTag, YWXListener listener);
}
