/*
 * Runs one certificate operation per instance. It keeps the operation's context, listener, ids and
 * a certDownType code, and receives network replies through a CertHandler registered with
 * ResultReporter. Download opens CertDownActivity at once. Reset and update first query the firm
 * list, and show-cert queries the signing list; NetBeans arriving as 8003 or 8004 go to
 * dispatchBean, which routes them by certDownType. A string result arriving as 8001 goes to the
 * listener and detaches the handler, so later messages are dropped.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.CertBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.model.UserInfo;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DeviceUtil;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.v3.activity.CertActivity;
import cn.org.bjca.sdk.core.v3.activity.CertDownActivity;

public final class CertManage {
    /**
     * Selects how dispatchBean treats a reply: 2 shows details, 11 resets and 12 updates. 10
     * (download) opens the activity without a reply, and -1 holds until an operation starts.
     */
    private int certDownType = -1;
    private String phone;
    private String firmId;
    private String clientId;
    /**
     * Null until registerHandler runs; the context-only constructor never sets it.
     */
    private CertHandler handler;
    private Context context;
    private YWXListener listener;

    public CertManage(Context context, YWXListener listener) {
        this(context);
        this.listener = listener;
        registerHandler(listener);
    }

    public CertManage(Context context) {
        this.context = context;
    }

    /**
     * Reads only the haveCert flag, without CertChecker.hasCert's client id, phone and environment
     * checks.
     */
    public static boolean existsCert() {
        return PreferenceHelper.getBoolean("haveCert");
    }

    public static String clearCert(Context context) {
        String dnqzUserId = "";
        if (CertChecker.hasCert(context)) {
            dnqzUserId = UserInfo.getDnqzUserId();
            // dnqzUserId is read before the wipe; with no cert nothing is cleared and an empty
            // string is returned.
            PreferenceHelper.clear();
            DeviceUtil.clearDeviceId();
        }
        return dnqzUserId;
    }

    public void certDown(String clientId, String phone, String firmId) {
        this.clientId = clientId;
        this.firmId = firmId;
        this.phone = phone;
        // The activity opens at once with these values. Type 10 is not handled by dispatchBean, so
        // no network reply is involved.
        certDownType = 10;
        startDownActivity();
    }

    public void certResetPin(Context context, String clientId, String firmId, YWXListener listener) {
        certDownType = 11;
        this.context = context;
        this.clientId = clientId;
        this.firmId = firmId;
        this.listener = listener;
        // A new CertHandler replaces the constructor's one, so the queryFirmList reply reaches
        // this manager with type 11.
        registerHandler(listener);
        SignRequests.queryFirmList(firmId, handler);
    }

    public void certUpdate(Context context, String clientId, String firmId, YWXListener listener) {
        certDownType = 12;
        this.context = context;
        this.clientId = clientId;
        this.firmId = firmId;
        this.listener = listener;
        registerHandler(listener);
        // This matches certResetPin but with type 12, so the reply goes through checkUpdate.
        SignRequests.queryFirmList(firmId, handler);
    }

    public void showCertActivity(String password, String firmId) {
        certDownType = 2;
        // CertHandler closes this loading dialog when the next message arrives.
        DialogUtils.showLoading(context);
        SignRequests.querySignList(password, firmId, handler);
    }

    private void registerHandler(YWXListener listener) {
        handler = new CertHandler(this, listener);
        // The handler keeps a reference to this manager until detachOwner clears it.
        ResultReporter.register(handler);
    }

    private void startDownActivity() {
        Intent intent = new Intent(context, CertDownActivity.class);
        intent.putExtra("phone", phone);
        // For a download the phone is the caller's; for a reset or update it comes from the
        // reply's DataBean.
        intent.putExtra("certDownType", certDownType);
        intent.putExtra("clientId", clientId);
        intent.putExtra("firmId", firmId);
        context.startActivity(intent);
    }

    private void checkUpdate(NetBean netBean) {
        if (netBean.check()) {
            //检查证书是否已到可更新时间
            DataBean dataBean = netBean.getDataBean();
            boolean isAllow = isUpdateAllowed(dataBean);
            if (isAllow) {
                phone = dataBean.getPhone();
                startDownActivity();
            } else {
                // A reply that passes check but does not allow an update becomes status 1007 with
                // its data removed before it goes to the listener.
                netBean.setData(null);
                netBean.setStatus("1007");
                netBean.setMessage("\u8bc1\u4e66\u8fd8\u672a\u5230\u53ef\u66f4\u65b0\u65f6\u95f4");
                listener.callback(netBean.toJson());
            }
        } else {
            listener.callback(netBean.toJson());
        }
    }

    private void dispatchBean(NetBean netBean) {
        // Any other type, such as 10 or -1, ignores the reply.
        switch (certDownType) {
            //查看证书
            case 2:
                showCertDetail(netBean);
                break;
            //证书重置
            case 11:
                handleDownBean(netBean);
                break;
            //证书更新
            case 12:
                checkUpdate(netBean);
                break;
        }
    }

    private void handleDownBean(NetBean netBean) {
        if (netBean.check()) {
            phone = netBean.getDataBean().getPhone();
            startDownActivity();
        } else {
            listener.callback(netBean.toJson());
        }
    }

    private boolean isUpdateAllowed(DataBean dataBean) {
        if (!dataBean.isEnableCertUpdate()) {
            return false;
        }
        return true;
    }

    private void showCertDetail(NetBean netBean) {
        ResultBean resultBean =
                new ResultBean(netBean.getStatus(), netBean.getMessage());
        // resultBean starts with the reply's own status and message. On success both are
        // overwritten with status 0, and the listener is called in either case.
        if (netBean.check()) {
            Intent intent = new Intent(context, CertActivity.class);
            CertBean certBean = new CertBean(netBean.getDataBean());
            intent.putExtra("cn.org.bjca.sdk.core.inner.bean.CertBean", certBean);
            context.startActivity(intent);
            //成功提示
            resultBean.setStatus("0");
            resultBean.setMessage("\u83b7\u53d6\u8bc1\u4e66\u8be6\u60c5\u6210\u529f\uff0c\u6b63\u5728\u8df3\u8f6c\u8bc1\u4e66\u9875\u9762");
        }
        listener.callback(resultBean.toJson());
        handler.removeCallbacksAndMessages(null);
    }

    private void notifyCallback(String result) {
        if (listener != null) {
            listener.callback(result);
        }
        // Once detached, the handler returns early for every later message.
        CertHandler.detachOwner(handler);
    }

    public static class CertHandler extends Handler {
        private CertManage manager;

        public CertHandler(CertManage certManage, YWXListener listener) {
            this.manager = certManage;
        }

        public static void detachOwner(CertHandler certHandler) {
            certHandler.clearManager();
        }

        @Override
        public void handleMessage(Message msg) {
            // Loading is closed for every message, even after the owner has been detached.
            DialogUtils.closeLoading();

            CertManage manage = manager;
            if (manage == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                // 8001 carries a finished result string; 8003 and 8004 carry a NetBean that is
                // routed by certDownType.
                case 8001:
                    String rst = String.valueOf(msg.obj);
                    notifyResult(manage, rst);
                    break;
                case 8003:
                case 8004:
                    NetBean netBean = (NetBean) msg.obj;
                    handleBean(manage, netBean);
                    break;
            }
        }

        private void clearManager() {
            this.manager = null;
        }
    }

    public static void notifyResult(CertManage manage, String rst){
        manage.notifyCallback(rst);
    }

    public static void handleBean(CertManage manage, NetBean netBean){
        manage.dispatchBean(netBean);
    }

}
