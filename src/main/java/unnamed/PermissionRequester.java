/*
 * Wraps a certificate-signing SDK behind one shared instance that init configures. init stores the
 * application context in a SoftReference along with the app id, a default message and a
 * main-thread Handler, then checks fingerprint hardware and picks the SDK environment. Query
 * methods fetch the context on each call and fall back to an empty string, false or off when there
 * is none. Most activity-based operations answer "-666" with the default message at once when an
 * input is missing. Otherwise they start an SDK call whose JSON reply is logged and parsed into a
 * status and message for the ResultCallback; after certificate-changing calls, fingerprint signing
 * may be switched off and an event broadcast.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.values.EnvType;
import cn.fenvatec.app.R;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserPhoneResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public final class PermissionRequester {
    /**
     * Null until init runs, and the SoftReference may later lose its context as well, which is why
     * every reader checks both cases.
     */
    public SoftReference<Context> contextRef;
    /**
     * Created only in init, and configureStatusBar posts to it, so init has to run before that
     * method.
     */
    public Handler mainHandler;
    /**
     * Empty until init; while it is empty, the SDK operations that need it answer "-666" without
     * calling the SDK.
     */
    public String appId = "";
    /**
     * Loaded from a string resource in init. It goes out as the message with each "-666" answer
     * and replaces a missing message field in a reply.
     */
    public String defaultMessage = "";
    /**
     * Set only in init, from hardware detection; it stays false below Android M.
     */
    public boolean fingerprintSupported = false;

    public PermissionRequester() {
        // Empty
    }

    /**
     * The JVM initialises this holder, and so creates INSTANCE, only when getInstance first
     * touches it.
     */
    public static class InstanceHolder {
        public static final PermissionRequester INSTANCE = new PermissionRequester();

        public static PermissionRequester getInstance() {
            return INSTANCE;
        }
    }

    public static PermissionRequester getInstance() {
        return InstanceHolder.getInstance();
    }

    public static String getDefaultStatus() {
        // The null check only forces the shared instance to exist; the returned "-666" is the same
        // constant the other methods use.
        Objects.requireNonNull(getInstance());
        return "-666";
    }

    public static String getDefaultMessage() {
        return getInstance().defaultMessage;
    }

    public static boolean isFingerprintSupported() {
        return getInstance().fingerprintSupported;
    }

    /**
     * <p>清除证书</p>
     */
    public String clearCertificate() {
        String result = "";
        // A null reference (before init) or a cleared one skips the SDK and returns the empty
        // string.
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null) {
            result = BJCASDK.getInstance().clearCert(context);
            // Passing "" to broadcastFingerSwitch makes its JSON parse fail, which leaves bSuccess
            // true, so fingerprint signing is switched off after any non-empty clear result.
            if (!TextUtils.isEmpty(result)) {
                broadcastFingerSwitch("");
            }
        }
        return result;
    }

    /**
     * <p>清除PIN码</p>
     */
    public boolean clearPin() {
        boolean result = false;
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null) {
            result = BJCASDK.getInstance().clearPin(context);
            // As in clearCertificate, the empty string fails JSON parsing, so a successful clear
            // is followed by the switch-off.
            if (result) {
                broadcastFingerSwitch("");
            }
        }
        return result;
    }

    public final void broadcastFingerSwitch(String data) {
        final Context context = contextRef == null ? null : contextRef.get();
        if (context == null) return; // 当前Context为空

        // Starts true, so data that is not JSON counts as success. Parsed data succeeds only when
        // its status is "0"; a missing status falls back to "-666" and so fails.
        boolean bSuccess = true;
        try {
            JSONObject jData = new JSONObject(data);
            bSuccess = "0".equals(jData.optString("status", "-666"));
        } catch (JSONException e) { /**/ }

        // 如果成功关闭指纹状态广播
        if (bSuccess) {
            // Only the switch-off is requested here; the event goes out later, from the SDK's
            // callback.
            BJCASDK.getInstance().alterFingerSignState(context, FingerSignState.off, new YWXListener() {
                @Override
                public void callback(String result) {
                    // No event is sent when there is no application instance.
                    BaseApplication application = BaseApplication.getInstance();
                    if (application == null) return;
                    Bundle bundle = new Bundle();
                    // Listeners of the fingerprint-switch event get isOpen false and the raw SDK
                    // reply under "data".
                    bundle.putBoolean("isOpen", false);
                    bundle.putString("data", result);
                    application.notifyEvent("UpdateBJCAFingerSwitchState", bundle);
                }
            });
        }
    }

    /**
     * <p>下载证书</p>
     */
    public void downloadCertificate(final BaseActivity activity, String phoneNum, final ResultCallback callback) {
        // Rejected calls answer synchronously and make no SDK call, and a null callback is simply
        // skipped.
        if (activity == null) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        // When the SDK replies, the reply is logged and handed to the caller's callback, then
        // checked for status "0" to switch fingerprint signing off.
        BJCASDK.getInstance().certDown(activity, appId, phoneNum, new YWXListener() {
            @Override
            public void callback(String result) {
                Logger2.log("CA", result);
                deliverResult(PermissionRequester.this, callback, result);
                notifyFingerSwitch(PermissionRequester.this, result);
            }
        });
    }

    /**
     * <p>是否存在证书</p>
     */
    public boolean existsCert() {
        boolean result = false;
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null) {
            result = BJCASDK.getInstance().existsCert(context);
        }
        return result;
    }

    /**
     * <p>开处方前检查证书</p>
     * With a certificate on this device the callback gets "0" at once; without one the
     * certificate is downloaded first, and the callback follows the download's toast.
     */
    public void requestPermission(BaseActivity activity, ResultCallback callback) {
        if (existsCert()) {
            if (callback != null) callback.onResult("0", "");
            return;
        }
        // When the phone lookup inside fails, only a toast is shown and the callback gets no
        // result at all.
        fetchPhoneAndDownloadCert(activity, callback);
    }

    /**
     * <p>获取指纹状态</p>
     */
    public FingerSignState getFingerSignState() {
        // Defaults to off when no context is available.
        FingerSignState result = FingerSignState.off;
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null) {
            result = BJCASDK.getInstance().getFingerSignState(context);
        }
        return result;
    }

    /**
     * <p>获取openId</p>
     */
    public String getOpenId() {
        // Empty string when no context is available.
        String result = "";
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null) {
            result = BJCASDK.getInstance().getOpenId(context);
        }
        return result;
    }

    /**
     * <p>初始化方法</p>
     */
    public void init(Application application, String appId, boolean debug) {
        // Only the application context is stored, so the soft reference holds no activity.
        final Context context = application.getApplicationContext();
        this.contextRef = new SoftReference<>(context);
        this.appId = appId;
        // Reading the resource needs this context, which is why defaultMessage is empty before
        // init.
        this.defaultMessage = context.getString(R.string.str_9);
        this.mainHandler = new Handler(Looper.getMainLooper());

        // FingerprintManager exists only from API 23, so earlier versions report no support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // A missing service counts as unsupported, and only the hardware is checked, not
            // whether any fingerprint is enrolled.
            fingerprintSupported = fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } else {
            fingerprintSupported = false;
        }

        // debug selects the SDK's INTEGRATE environment, otherwise PUBLIC.
        BJCASDK.getInstance().setServerUrl(debug ? EnvType.INTEGRATE : EnvType.PUBLIC);
    }

    /**
     * <p>PIN码是否免检</p>
     */
    public boolean isPinExempt() {
        boolean result = false;
        Context context = contextRef == null ? null : contextRef.get();
        if (context != null) {
            result = BJCASDK.getInstance().isPinExempt(context);
        }
        return result;
    }

    /**
     * <p>PIN码保持</p>
     */
    public void keepPin(BaseActivity activity, int minute, final ResultCallback callback) {
        if (activity == null) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        // A zero or negative minute count clears the PIN locally and reports "0" with a tip
        // string, without calling the SDK's keepPin and whatever clearPin returned.
        if (minute <= 0) {
            clearPin();
            if (callback != null) callback.onResult("0", activity.getString(R.string.ca_clear_pin_tip));
            return;
        }

        BJCASDK.getInstance().keepPin(activity, appId, minute, new YWXListener() {
            @Override
            public void callback(String result) {
                Logger2.log("CA", result);
                // Only the reply is delivered; unlike download, reset and update, the fingerprint
                // state is left alone.
                deliverResult(PermissionRequester.this, callback, result);
            }
        });
    }

    /**
     * <p>清除数据</p>
     */
    public void clearAll() {
        // 先清空 签名秘钥
        clearPin();
        // 再清空 证书
        clearCertificate();
    }

    public final void parseResult(ResultCallback callback, String data) {
        parseResultWithFlag(callback, data, false);
    }

    /**
     * A null callback makes this a no-op. Otherwise status defaults to "-666" and message to
     * defaultMessage when absent, and a reply that is not valid JSON yields exactly that pair.
     */
    public final void parseResultWithFlag(ResultCallback callback, String data, boolean combinationData) {
        if (callback != null) {
            try {
                JSONObject jData = new JSONObject(data);
                String status = jData.optString("status", "-666");
                String message = jData.optString("message", defaultMessage);
                // For example, {"status":"0","message":"ok"} gives ("0", "ok"), but with the flag
                // set the message becomes that whole JSON text.
                if (combinationData) message = data;
                callback.onResult(status, message);
            } catch (JSONException e) {
                callback.onResult("-666", defaultMessage);
            }
        }
    }

    /**
     * <p>重置PIN码</p>
     */
    public void resetPin(BaseActivity activity, final ResultCallback callback) {
        if (activity == null) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        // Reply handling matches downloadCertificate, including the possible fingerprint
        // switch-off.
        BJCASDK.getInstance().certResetPin(activity, appId, new YWXListener() {
            @Override
            public void callback(String result) {
                Logger2.log("CA", result);
                deliverResult(PermissionRequester.this, callback, result);
                notifyFingerSwitch(PermissionRequester.this, result);
            }
        });
    }

    /**
     * <p>设置状态栏颜色</p>
     */
    public void configureStatusBar(Activity activity) {
        // The translucent flag is cleared before the version check, so older versions still get
        // that part.
        if (activity == null) return;
        final Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        // The colour change runs 100 ms later on the main thread, on the window captured now.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                window.setStatusBarColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Dark status bar icons on the white bar exist only from API 23.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }, 100L);
    }

    /**
     * <p>数据签名</p>
     */
    public void sign(BaseActivity activity, final ResultCallback callback, String... data) {
        if (activity == null) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        // An empty data list fails synchronously; the individual strings are not checked.
        if (data == null || data.length <= 0) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        List<String> signList = new ArrayList<>();
        // The strings keep their argument order in the list handed to the SDK.
        Collections.addAll(signList, data);
        BJCASDK.getInstance().sign(activity, appId, signList, new YWXListener() {
            @Override
            public void callback(String result) {
                Logger2.log("CA", result);
                // With the flag set, the callback's message is the whole raw reply, not just its
                // message field.
                deliverResultFlagged(PermissionRequester.this, callback, result, true);
            }
        });
    }

    /**
     * <p>证书更换</p>
     */
    public void updateCertificate(BaseActivity activity, final ResultCallback callback) {
        if (activity == null) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        // Reply handling matches downloadCertificate, including the possible fingerprint
        // switch-off.
        BJCASDK.getInstance().certUpdate(activity, appId, new YWXListener() {
            @Override
            public void callback(String result) {
                Logger2.log("CA", result);
                deliverResult(PermissionRequester.this, callback, result);
                notifyFingerSwitch(PermissionRequester.this, result);
            }
        });
    }

    /**
     * <p>证书查看</p>
     */
    public void showCertificate(BaseActivity activity, final ResultCallback callback) {
        if (activity == null) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        BJCASDK.getInstance().showCertActivity(activity, appId, new YWXListener() {
            @Override
            public void callback(String result) {
                Logger2.log("CA", result);
                // Viewing a certificate leaves the fingerprint state alone.
                deliverResult(PermissionRequester.this, callback, result);
            }
        });
    }

    /**
     * <p>指纹开关</p>
     */
    public void setFingerSignState(BaseActivity activity, FingerSignState state, final ResultCallback callback) {
        // Unlike the other activity operations, no app id is checked, so an empty appId still
        // reaches the SDK.
        if (activity == null) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }

        BJCASDK.getInstance().alterFingerSignState(activity, state, new YWXListener() {
            @Override
            public void callback(String result) {
                Logger2.log("CA", result);
                deliverResult(PermissionRequester.this, callback, result);
            }
        });
    }

    public void setFingerSignStateFromFragment(BaseFragment fragment, FingerSignState state, ResultCallback callback) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        // A null fragment, or an activity that is not a BaseActivity, returns without calling the
        // callback, unlike signFromFragment.
        if (activity instanceof BaseActivity) {
            setFingerSignState((BaseActivity) activity, state, callback);
        }
    }

    public void signFromFragment(BaseFragment fragment, final ResultCallback callback, String... data) {
        if (fragment == null) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }
        Activity activity = fragment.getActivity();
        // A detached fragment returns a null activity, which also fails this test and answers
        // "-666".
        if (!(activity instanceof BaseActivity)) {
            if (callback != null) callback.onResult("-666", defaultMessage);
            return;
        }
        sign((BaseActivity) activity, callback, data);
    }

    /**
     * The anonymous SDK listeners reach parsing and broadcasting through these static forwarders,
     * passing PermissionRequester.this.
     */
    public static void deliverResult(final PermissionRequester instance, final ResultCallback callback, final String data) {
        instance.parseResult(callback, data);
    }

    public static void deliverResultFlagged(final PermissionRequester instance, final ResultCallback callback,
                                            final String data, final boolean combinationData) {
        instance.parseResultWithFlag(callback, data, combinationData);
    }

    public static void notifyFingerSwitch(final PermissionRequester instance, final String data) {
        instance.broadcastFingerSwitch(data);
    }

    public static void downloadCert(final BaseActivity activity) {
        // No callback is passed, so the outcome is reported only through toasts.
        fetchPhoneAndDownloadCert(activity, null);
    }

    /**
     * Being static, it always downloads through the shared instance from getInstance, not through
     * any other instance.
     */
    public static void fetchPhoneAndDownloadCert(final BaseActivity activity, final ResultCallback callback) {
        SP.getInstance().fetchUserPhone(activity, new ApiCallback<UserPhoneResult>() {
            @Override
            public void onResponse(Call<UserPhoneResult> call, UserPhoneResult result) {
                // onRequest or onWaiting shows the loading dialog, and every outcome path closes
                // it again.
                activity.closeSimpleLoadDialog();
                if (result != null) {
                    if (result.isSuccess()) {
                        String phone = result.getPhone();
                        // The download's status and message go to activity.toast along with a
                        // Runnable that forwards them to the caller's callback, if there is one.
                        getInstance().downloadCertificate(activity, phone, new ResultCallback() {
                            @Override
                            public void onResult(final String status, final String message) {
                                activity.toast(message, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onResult(status, message);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // A failed lookup shows the server's message, and the caller's callback is
                        // not called on this path.
                        activity.toast(result.getMsg());
                    }
                } else {
                    // A null result is reported with the same network error tip as onFailure.
                    activity.toast(activity.getString(R.string.error_network_error_tip));
                }
            }

            @Override
            public void onRequest(Call<UserPhoneResult> call) {
                activity.showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(Call<UserPhoneResult> call) {
                activity.showSimpleLoadDialog();
            }

            @Override
            public void onNoNetwork(Call<UserPhoneResult> call) {
                activity.closeSimpleLoadDialog();
                activity.toast(activity.getString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(Call<UserPhoneResult> call, Throwable e) {
                activity.closeSimpleLoadDialog();
                activity.toast(activity.getString(R.string.error_network_error_tip));
            }
        });
    }
}
