/*
 * Shows a PIN popup for signing and turns its result into a JSON reply carrying the entered PIN
 * and its encrypted form. The dialog, listener and handler of the latest showSignDialog are kept
 * in static fields. A later call therefore replaces them, and dismissSignDialog acts on whichever
 * are current.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.v3.views.PinPopup;

import java.lang.ref.WeakReference;

public final class SignDialogManager {

    public static WeakReference<PinPopup> dialogRef;
    public static WeakReference<YWXListener> listenerRef;
    public static SignHandler handler;

    public static void showSignDialog(Activity activity, YWXListener listener) {
        handler = new SignHandler(listener);
        PinPopup pinDialog = new PinPopup(activity, handler);
        dialogRef = new WeakReference<>(pinDialog);
        listenerRef = new WeakReference<>(listener);
        pinDialog.showDelayed();
    }

    /**
     * Pending messages are removed first, so the popup cannot deliver a result after dismissal.
     * showSignDialog must have run before this, since both references are read here. The listener
     * passed in gets a success result, whichever listener started the dialog.
     */
    public static void dismissSignDialog(YWXListener listener) {
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (listenerRef.get()!=null){
            listenerRef.clear();
        }
        if (dialogRef.get() != null) {
            dialogRef.get().dismiss();
            dialogRef.clear();
        }
        listener.callback(new ResultBean("0", ErrorHint.SUCCESS).toJson());
    }

    public static class SignHandler extends Handler {
        public WeakReference<YWXListener> listenerRef;
        public YWXListener listener;

        public SignHandler(YWXListener ylistener) {
            listener = ylistener;
            listenerRef = new WeakReference<>(ylistener);
        }


        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 8101:
                    // 8101 answers through this handler's own listener reference. 8102 and 8109
                    // below use the static one in SignDialogManager, which points to the listener
                    // of the latest showSignDialog. Each falls back to the strongly held listener
                    // when the weak one has been cleared.
                    String pin = (String) message.obj;
                    ResultBean result = new ResultBean("0", ErrorHint.SUCCESS);
                    DataBean dataBean = new DataBean();
                    dataBean.setPin(pin);
                    // Holds the PIN encrypted by PinManager.encryptPin for server use, next to the
                    // plain PIN set above.
                    dataBean.setPinForNet(PinManager.encryptPin(pin));
                    result.setData(dataBean);
                    if (listenerRef.get()!=null) {
                        listenerRef.get().callback(result.toJson());
                    } else {
                        listener.callback(result.toJson());
                    }
                    break;

                case 8102:

                    if (SignDialogManager.listenerRef.get()!=null) {
                        SignDialogManager.listenerRef.get().callback(new ResultBean("3000", ErrorHint.USER_CANCEL).toJson());
                    } else {
                        listener.callback(new ResultBean("3000", ErrorHint.USER_CANCEL).toJson());
                    }
                    break;

                case 8109:
                    NetBean netBean = (NetBean) message.obj;
                    if (SignDialogManager.listenerRef.get()!=null) {
                        SignDialogManager.listenerRef.get().callback(netBean.toJson());
                    } else {
                        listener.callback(netBean.toJson());
                    }
            }
            // Runs after every message, unknown codes included, so the weak dialog reference is
            // dropped once any result arrives.
            dialogRef.clear();
        }
    }
}
