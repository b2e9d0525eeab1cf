/*
 * Routes a decoded QR code to the signing action its scene names. The decode methods show a
 * loading dialog and decode the text with QrDecodeUtil. They close the dialog before either
 * dispatching the bean or passing the decode failure to the listener. dispatchByScene checks the
 * scanned user against the logged-in one where a scene needs it, then hands the work to
 * CertChecker or SignRequests. An unknown or null scene is logged and answered with 2002.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.app.Activity;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;
import cn.org.bjca.sdk.core.v3.util.QrDecodeUtil;

import java.util.ArrayList;
import java.util.List;

public final class QrDispatcher {

    /**
     * Entry point for a bean that is already decoded; it only forwards to dispatchByScene.
     */
    public static void handleQrContent(Activity activity, String appId, QrContentBean bean, boolean manualPage, YWXListener listener) {
        dispatchByScene(activity, appId, bean, manualPage, listener);
    }

    private static void dispatchByScene(Activity activity, String appId, QrContentBean bean, boolean manualPage, YWXListener listener) {
        String scene = bean.getScene();
        // A null scene is switched as an empty string, so it reaches the default case.
        switch (scene == null ? "" : scene) {
            case "PC_QRCODE":
                // An empty userId in the code skips the user check, so only a non-empty id that
                // differs from the logged-in user is rejected with 1015.
                String userId = bean.getUserId();
                if (!TextUtils.isEmpty(userId) &&
                        !TextUtils.equals(userId, UserInfo.getUserId())) {
                    listener.callback(new NetBean("1015", ErrorHint.USER_DIFFERENT).toJson());
                    return;
                }
                String uniqueId = bean.getUniqueId();
                // The team-sign call takes a list, so the single uniqueId is wrapped in a one-item
                // list.
                List<String> uids = new ArrayList<>();
                uids.add(uniqueId);

                CertChecker.signTeamActivity(activity, appId, bean.getClientId(), uids, listener);
                break;

            case "AUTH_SIGN_BATCH":
                // Both AUTH scenes first post the authorization to the server; signing starts only
                // after the server accepts it, inside SignRequests.
                SignRequests.authBatchSign(activity, appId, bean.getClientId(), bean.getUniqueIdList(), bean.getTimestamp(), listener);
                break;

            case "AUTH_SIGN":
                SignRequests.authSingleSign(activity, appId, bean.getClientId(), bean.getUniqueId(), bean.getTimestamp(), listener);
                break;

            case "OAUTH":
                String requestId = bean.getRequestId();
                String signProcessId = bean.getSignProcessId();
                String isAutoSign = bean.getGrantAuth();
                boolean canBeCancelled;
                // Cancel is allowed only on a manual page and only when grantAuth is exactly "1";
                // a null grantAuth counts as not "1".
                if (!manualPage){
                    canBeCancelled = false;
                }else{
                    if ("1".equals(isAutoSign)) {
                        canBeCancelled = true;
                    }else{
                        canBeCancelled = false;
                    }
                }
                CertChecker.grantAutoSign(activity, appId, signProcessId, requestId, canBeCancelled, listener);
                break;

            case "SELF_SIGN":
                String userId2 = bean.getUserId();
                // Unlike PC_QRCODE, a missing userId is not skipped here: it passes only when the
                // logged-in id is also null, and an empty one only when that id is also empty.
                boolean isCurrentLogin = TextUtils.equals(userId2, UserInfo.getUserId());
                if (isCurrentLogin){
                    CertChecker.signAutoActivity(activity, appId, bean.getClientId(), bean.getSysTag(), listener);
                }else {
                    listener.callback(new NetBean("1015", ErrorHint.USER_DIFFERENT).toJson());
                }

                break;

            default:
                ResultBean resInvalid = new ResultBean("2002", ErrorHint.QRCODE_FORMAT);
                // The raw scene is logged, so a null scene appears as null here even though the
                // switch treated it as an empty string.
                LogModel.getInstance().recordError(resInvalid.getStatus(), resInvalid.getMessage(), "qrContentBean Scene = " + bean.getScene());
                listener.callback(resInvalid.toJson());
                break;
        }
    }

    /**
     * manualPage is always false on this path, so an OAUTH code never offers cancel.
     */
    public static void decodeQrAndDispatch(final Activity activity, final String appId, String qrContent, final YWXListener listener) {
        DialogUtils.showLoading(activity);
        QrDecodeUtil.decode(qrContent, new QrDecodeUtil.IQrDecode() {
            @Override
            public void success(QrContentBean qrContentBean) {
                DialogUtils.closeLoading();
                handleQrContent(activity, appId, qrContentBean, false, listener);
            }

            @Override
            public void fail(NetBean netBean) {
                DialogUtils.closeLoading();
                listener.callback(netBean.toJson());
                DialogUtils.closeLoading();
            }
        });
    }

    /**
     * Same as decodeQrAndDispatch, except that the dispatch flag is passed on as manualPage, which
     * only the OAUTH scene reads.
     */
    public static void decodeQrAndDispatchWithFlag(final Activity activity, final String appId, String qrContent, final boolean dispatch, final YWXListener listener) {
        DialogUtils.showLoading(activity);
        QrDecodeUtil.decode(qrContent, new QrDecodeUtil.IQrDecode() {
            @Override
            public void success(QrContentBean qrContentBean) {
                DialogUtils.closeLoading();
                handleQrContent(activity, appId, qrContentBean, dispatch, listener);
            }

            @Override
            public void fail(NetBean netBean) {
                DialogUtils.closeLoading();
                listener.callback(netBean.toJson());
                DialogUtils.closeLoading();
            }
        });
    }

}
