/*
 * Gets a signing PIN by one of three routes and confirms it: a PIN kept for some days, a stored
 * PIN unlocked by fingerprint or face, or one typed into a PinPopup. Every route ends by sending a
 * Message to a PinCallbackHandler. A PIN that arrives as 8101 is posted to the server by
 * postPinVerify. On success the reply is either stored as the fingerprint PIN or kept with an
 * expiry time, depending on the handler's keepDays. All values live in PreferenceHelper under the
 * three keys at the bottom, so nothing is read or written until PreferenceHelper.init has supplied
 * a context.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.IFingerprint;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.AppConfig;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.Logs;
import cn.org.bjca.sdk.core.utils.face.IFace;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.util.FaceAuthUtil;
import cn.org.bjca.sdk.core.v3.util.FingerprintUtil;
import cn.org.bjca.sdk.core.v3.views.PinPopup;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PinManager {

    /**
     * Returns the handler stored by the latest startPinSign or setFingerprintState. postPinVerify
     * sends every server reply here, so the field is null until one of those has run.
     */
    public static PinCallbackHandler getPinHandler() {
        return pinHandler;
    }

    public static String encryptPin(String pin) {
        return PinEncryptor.getInstance().encrypt(pin);
    }

    /**
     * Returns the value unchanged; the stored form comes from PreferenceHelper.putString, which
     * encodes every String it writes.
     */
    public static String encodePin(String name) {
        return name;
    }

    public static String getFingerprintPin() {
        return readFingerprintPin();
    }

    /**
     * The fingerprint switch has no flag of its own: getFingerprintState derives on or off from
     * whether a fingerprint PIN is stored.
     */
    public static boolean hasFingerprintPin() {
        String pin = readFingerprintPin();
        return !TextUtils.isEmpty(pin);
    }

    public static Context setAppContext(Context context) {
        return appContext = context;
    }

    public static FingerSignState getFingerprintState() {

        if (hasFingerprintPin()) {
            return FingerSignState.on;
        }

        return FingerSignState.off;
    }

    public static void clearKeptPin(Context context) {
        PreferenceHelper.remove(KEY_PIN_WITHOUT);
        PreferenceHelper.remove(KEY_PIN_WITHOUT_DAY);
    }

    private static void saveKeptPin(String pin, int day) {
        pin = encodePin(pin);
        Date curTime = new Date();
        // Converts the day count to milliseconds. The long literals make the product a long, so
        // large counts do not overflow int. Example: day 3 gives 3 * 86,400,000 = 259,200,000 ms
        // added to now. A day of 0 stores the current time, which the <= 0 test in isKeptPinValid
        // already counts as expired.
        long keep = day * 24L * 60L * 60L * 1000L;
        long keepTime = curTime.getTime() + keep;
        Log.i("keepPin", "keepDay=" + day + "\tkeep=" + keep + "\tkeepTime=" + keepTime);
        // The PIN goes through putValue as a String, so it is encoded. The expiry goes as a Long,
        // stored with putLong as epoch milliseconds.
        PreferenceHelper.putValue(KEY_PIN_WITHOUT, pin);
        PreferenceHelper.putValue(KEY_PIN_WITHOUT_DAY, keepTime);
    }

    public static void keepPinDays(String pin, int day) {
        saveKeptPin(pin, day);
    }

    public static void storeFingerprintPin(String pin) {
        saveFingerprintPin(pin);
    }

    /**
     * A kept PIN counts only when a non-empty value is stored and its expiry has not passed. An
     * expired entry is deleted as a side effect of this check.
     */
    public static boolean isPinKept() {
        String keptPin = readKeptPin();
        if (TextUtils.isEmpty(keptPin)) {
            return false;
        }
        return isKeptPinValid();
    }

    private static boolean isKeptPinValid() {
        boolean pinValid = true;
        try {
            // A missing expiry reads as -1, which gives a negative interval, so the PIN is treated
            // as expired and both keys are removed.
            long keepTime = PreferenceHelper.getLong(KEY_PIN_WITHOUT_DAY);
            Date curTime = new Date();
            long intervalMilli = keepTime - curTime.getTime();

            Log.i("keepPin", "pinValid \tcurTime=" + curTime + "\tkeepTime=" + keepTime + "\tintervalMilli=" + intervalMilli);
            if (intervalMilli <= 0) {
                pinValid = false;
                PreferenceHelper.remove(KEY_PIN_WITHOUT_DAY);
                PreferenceHelper.remove(KEY_PIN_WITHOUT);
            }
        } catch (Exception e) {
            Logs.e("pinValid", e);
            pinValid = false;
        }

        return pinValid;
    }

    public static void notifyResult(Handler pinHandler, int resultCode) {
        sendMessageWhat(pinHandler, resultCode);
    }

    public static void notifyPinResult(Handler pinHandler, String pin) {
        sendPinMessage(pinHandler, pin);
    }

    public static void verifyPinRemote(String url, String pin, int resultCode) {
        postPinVerify(url, pin, resultCode);
    }

    /**
     * Tries the sources in order. A still-valid kept PIN is sent at once with no prompt. With no
     * fingerprint PIN stored, the popup is shown. Otherwise fingerprint is used if supported, then
     * face, then the popup. A biometric success sends the stored fingerprint PIN as 8101, and the
     * handler then verifies it with the server.
     */
    public static void verifyFingerprint(Context context, Handler pinHandler) {
        if (isPinKept()) {
            String pin = readKeptPin();
            sendPinMessage(pinHandler, pin);
            return;
        }
        if (!hasFingerprintPin()) {
            showPinDialog(context, pinHandler);
            return;
        }
        //检测指纹
        if (FingerprintUtil.isSupported(context)) {
            FingerprintUtil.authenticate(context, new IFingerprint() {
                @Override
                public void success() {
                    notifyPinResult(pinHandler, getFingerprintPin());
                }

                @Override
                public void failure(int errId, String description) {
                    Log.w("finger", "failure errMsgId= " + errId + "\t reason = " + description);
                    // 8103 is reported by PinCallbackHandler as a 3000 cancel. Id 90001 sends no
                    // message at all, and any unlisted id falls back to the PIN popup.
                    switch (errId) {
                        case 10:
                        case 5:
                            //取消
                            notifyResult(pinHandler, 8103);
                            break;
                        case 11:
                            //未录入指纹，改用人脸
                            verifyByFace(context, pinHandler);
                            break;
                        case 90001:
                            break;
                        default:
                            setAppContext(context);
                            showPinDialog(context, pinHandler);
                            break;
                    }

                }

                @Override
                public void disable() {
                    Log.w("finger", "disable");
                    showPinDialog(context, pinHandler);
                }

                @Override
                public void cancel() {
                    Log.w("finger", "cancel");
                    notifyResult(pinHandler, 8103);
                }

            });
        } else if (FaceAuthUtil.isAvailable(context)) {
            verifyByFace(context,pinHandler);
        } else {
            showPinDialog(context, pinHandler);
        }

    }

    /**
     * Returns whether face hardware was found. Without it the PIN popup is shown instead, so
     * either way the user gets a prompt. A face success sends the same stored fingerprint PIN as a
     * fingerprint success does.
     */
    public static boolean verifyByFace(Context context, final Handler pinHandler) {
        boolean hardwareDetected = FaceAuthUtil.isAvailable(context);
        if (hardwareDetected) {
            FaceAuthUtil.verify(context, new IFace() {
                @Override
                public void success() {
                    Log.i("TAG", "success");
                    notifyPinResult(pinHandler, getFingerprintPin());
                }

                @Override
                public void usePin() {
                    showPinDialog(context, pinHandler);
                }

                @Override
                public void cancel() {
                    notifyResult(pinHandler, 8103);
                }
            });
        } else {
            showPinDialog(context, pinHandler);
        }
        return hardwareDetected;

    }

    public static void showPinDialog(Context context, Handler pinHandler) {
        FaceAuthUtil.reset();
        new PinPopup(context, pinHandler).showDelayed();
    }

    /**
     * A confirmed PIN is kept for keepDays; any value of 0 or more takes the 8107 path. The static
     * field receives the server reply. The popup gets a handler built from the same listener, url
     * and days, so both handle messages alike.
     */
    public static void startPinSign(Context context, String authUrl, int keepDays, YWXListener listener) {
        pinHandler = new PinCallbackHandler(listener, authUrl, keepDays);
        PinCallbackHandler pinHandler = new PinCallbackHandler(listener, authUrl, keepDays);
        new PinPopup(context, pinHandler).showDelayed();
    }

    /**
     * Asking for the current state reports 1011 (already on) or 1012 (already off). Turning the
     * switch off only deletes the fingerprint PIN. Turning it on requires fingerprint support,
     * reporting 1012 if it is missing. It then opens a popup whose handler has keepDays -1, so a
     * PIN the server accepts is stored as the fingerprint PIN.
     */
    public static void setFingerprintState(Context context, FingerSignState state, YWXListener listener) {
        FingerSignState oldState = PinManager.getFingerprintState();
        if (oldState == state) {
            if (state == FingerSignState.on) {
                ResultBean res = new ResultBean("1011", "指纹签名已经开启，请勿重复操作");
                listener.callback(res.toJson());
            } else {
                ResultBean res = new ResultBean("1012", "指纹签名已经关闭，请勿重复操作");
                listener.callback(res.toJson());
            }
            return;
        }

        if (state == FingerSignState.off) {
            PreferenceHelper.remove(KEY_PIN_FINGER);
            listener.callback(new ResultBean("0", ErrorHint.SUCCESS).toJson());
            return;
        }

        //如果要开启前，要判断此设备是否支持
        boolean isSupport = FingerprintUtil.isSupported(context);
        if (!isSupport) {
            listener.callback(new ResultBean("1012", "此设备不支持指纹").toJson());
            return;
        }

        pinHandler = new PinCallbackHandler(listener);
        new PinPopup(context, pinHandler).showDelayed();

    }

    private static void sendMessageWhat(Handler pinHandler, int messageWhat) {
        Message message = pinHandler.obtainMessage();
        message.what = messageWhat;
        pinHandler.sendMessage(message);
    }

    /**
     * 8101 is the code both PinCallbackHandler and SignDialogManager.SignHandler treat as an
     * entered PIN, with the PIN in obj.
     */
    private static void sendPinMessage(Handler pinHandler, String pin) {
        Message message = pinHandler.obtainMessage();
        message.what = 8101;
        message.obj = pin;
        pinHandler.sendMessage(message);
    }

    /**
     * The PIN is encrypted for the request body. The host comes from AppConfig's PIN verify URL
     * rather than the url argument. The reply goes to the static pinHandler.
     */
    private static void postPinVerify(final String url, final String pin, final int success) {
        String host = AppConfig.getInstance().getPinVerifyUrl();

        Map<String, String> map = new HashMap<String, String>();
        String pinStr = PinManager.encryptPin(pin);
        map.put("pin", pinStr);

        NetManage.post(host, map, new INet() {
            @Override
            public void callback(NetBean netBean) {

                Message pinMessage = PinManager.getPinHandler().obtainMessage();
                // On success the message carries the caller's code (8106 or 8107) with the plain
                // PIN, which the handler then stores. On failure 8108 carries the NetBean, whose
                // status and message reach the listener.
                if (netBean.check()) {
                    pinMessage.what = success;
                    pinMessage.obj = pin;
                } else {
                    pinMessage.what = 8108;
                    pinMessage.obj = netBean;
                }
                PinManager.getPinHandler().sendMessage(pinMessage);
            }
        });

    }

    private static void saveFingerprintPin(String pin) {
        PreferenceHelper.putValue(KEY_PIN_FINGER, encodePin(pin));
    }

    private static String readFingerprintPin() {
        return PreferenceHelper.getString(KEY_PIN_FINGER);
    }

    private static String readKeptPin() {
        return PreferenceHelper.getString(KEY_PIN_WITHOUT);
    }

    private static Context appContext;
    private static PinCallbackHandler pinHandler;
    /**
     * Kept PIN, written encoded and paired with the expiry stored under KEY_PIN_WITHOUT_DAY.
     */
    private static final String KEY_PIN_WITHOUT = "pinForWithout";
    private static final String KEY_PIN_WITHOUT_DAY = "pinForWithoutDays";
    private static final String KEY_PIN_FINGER = "pinForFingerprint";

    /**
     * Receives each outcome of a PIN flow on its looper and turns it into a JSON result for the
     * listener; keepDays decides what a server-verified PIN is used for.
     */
    public static class PinCallbackHandler extends Handler {
        public WeakReference<YWXListener> listenerRef;
        public YWXListener listener;
        private String url;
        /**
         * -1 marks the fingerprint-switch flow; the three-argument constructor replaces it with
         * the caller's day count.
         */
        private int keepDays = -1;

        public PinCallbackHandler(YWXListener listener) {
            this.listenerRef = new WeakReference<>(listener);
            this.listener = listener;
        }

        public PinCallbackHandler(YWXListener listener, String url, int keepDays) {
            this.listenerRef = new WeakReference<>(listener);
            this.listener = listener;
            this.url = url;
            this.keepDays = keepDays;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 8101:
                    String pin = String.valueOf(message.obj);
                    int msgWhat;
                    // keepDays -1 (setFingerprintState's handler) means "store as fingerprint PIN"
                    // (8106); zero or more means "keep for that many days" (8107).
                    if (keepDays < 0) {
                        msgWhat = 8106;
                    } else {
                        msgWhat = 8107;
                    }
                    // Nothing is stored yet; storage happens only when the server reply comes back
                    // as 8106 or 8107.
                    verifyPinRemote(url, pin, msgWhat);
                    break;
                case 8103:
                case 8102:
                    callbackResult("3000", "用户取消");
                    break;

                case 8106:
                    String finger = String.valueOf(message.obj);
                    storeFingerprintPin(finger);
                    callbackResult("0", "操作成功");
                    break;
                case 8107:
                    String without = String.valueOf(message.obj);
                    keepPinDays(without, keepDays);
                    callbackResult("0", "操作成功");
                    break;

                case 8108:
                    NetBean netBean = (NetBean) message.obj;
                    callbackResult(netBean.getStatus(), netBean.getMessage());
                    break;

                case 8109:
                    callbackNetBean((NetBean) message.obj);
                    break;
                default:
                    break;
            }
        }

        /**
         * Without a listener the result is dropped silently.
         */
        public void callbackResult(String code, String message) {
            if (listener == null) {
                return;
            }
            ResultBean result = new ResultBean(code, message);
            listener.callback(result.toJson());
        }

        /**
         * Clears the data payload first, so the listener receives the NetBean without it.
         */
        public void callbackNetBean(NetBean netBean) {
            netBean.setData(null);
            listener.callback(netBean.toJson());
        }
    }
}
