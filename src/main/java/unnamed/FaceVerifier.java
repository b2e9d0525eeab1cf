/*
 * Runs a face-verification flow as a singleton. init enables the security SDK and then initializes
 * liveness detection, reporting the outcome through an EventCallback. start checks the parameter
 * map, stores the result callback and starts liveness detection. On success, the payload is
 * forwarded to CollectVerifyActivity. Each failure path sends a code and a "resultMsg" map to the
 * stored callback and then clears it, so each request reports its error at most once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.idl.face.api.CollectVerifyActivity;
import com.baidu.liantian.ac.LH;

import java.util.HashMap;
import java.util.Map;

public class FaceVerifier {

    /**
     * The nested holder creates the instance when getInstance is first called, and the JVM makes
     * that creation thread-safe.
     */
    public static final class InstanceHolder {
        public static final FaceVerifier instance = new FaceVerifier();

        public static FaceVerifier get() {
            return instance;
        }
    }

    public FaceVerifier() {
    }

    public static FaceVerifier getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Shared with the detection listener and checkRequiredField. A null value means there is no
     * one left to notify.
     */
    public FaceVerifyCallback callback;

    public Map params;

    public void start(Context context, Map<String, Object> map, FaceVerifyCallback callback) {
        if (map == null) {
            return;
        }
        // The map is stored before validation, even if validation then rejects it.
        params = map;
        validateAndStart(context, map, callback);
    }

    public final void validateAndStart(Context context, Map<String, Object> map, FaceVerifyCallback callback) {
        // With no callback or no map, the method returns without reporting anything.
        if (callback == null) {
            return;
        }

        if (map == null) {
            return;
        }


        this.callback = callback;
        // 安全模块未初始化成功且处于安全模式时报错
        if (!LH.isInitSuc(1) && SecureModeSettings.getInstance().isSecureMode()) {
            Map<String, Object> result = new HashMap<>();
            result.put("resultMsg", "安全模块未下载成功");
            callback.onResult(-1005, result);
            FaceVerifier.getInstance().callback = null;
            return;
        }

        Map<String, Object> params = map;
        // Which fields are required depends on the map. match_source "0" requires id_name and
        // id_no. Any other non-null match_source requires nothing. With no match_source, recogType
        // "FaceRecognize" requires name and id_card_number. Otherwise no field is checked.
        if (params.get("match_source") != null) {
            if (params.get("match_source").equals("0")) {
                if (!checkRequiredField(params, "id_name", -1003, "姓名参数不合法"))
                    return;
                if (!checkRequiredField(params, "id_no", -1004, "证件号参数不合法"))
                    return;
            }
        } else if ("FaceRecognize".equals((String) params.get("recogType"))) {
            if (!checkRequiredField(params, "name", -1003, "姓名参数不合法"))
                return;
            if (!checkRequiredField(params, "id_card_number", -1004, "证件号参数不合法"))
                return;
        }


        // This is reached only after every applicable check has passed.
        startDetection(context, params);
    }


    public void init(Context context, String accessToken, String verifyToken, String businessId, EventCallback eventCallback) {
        // Agreement is set before LH.init, using the application context in both calls.
        LH.setAgreePolicy(context.getApplicationContext(), true);

        LH.init(context.getApplicationContext(), accessToken, null, businessId);

        // The access token and verify token become the license key and value for liveness
        // initialization.
        CollectLicense license = new CollectLicense();
        license.key = accessToken;
        license.value = verifyToken;


        LivenessConfigManager.getInstance().init(context, license, new InitCallback() {
            @Override
            public void onSuccess(int i, String s) {
                if (eventCallback != null) {
                    // The SDK's code is passed through, with a fixed success text or with the
                    // failure text appended to the SDK message.
                    eventCallback.onEvent(i, "face init success!");
                }
            }

            @Override
            public void onError(int i, String s) {
                if (eventCallback != null) {
                    eventCallback.onEvent(i, "face init failed:" + s);
                }
            }
        });

    }

    public static void release() {
        LivenessConfigManager.getInstance().release();
    }


    /**
     * 启动核身流程
     */
    public final void startDetection(Context context, Map<String, Object> params) {
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException here.
        LivenessConfigManager.getInstance().startLiveness((Activity) context, null, new DetectionListener() {
            @Override
            public void onResult(LivenessResult livenessResult) {
                if (livenessResult == null) {
                    return;
                }

                // When the SDK shows its own result view, this listener returns without notifying
                // the callback.
                if (LivenessConfigManager.getInstance().getConfig().isShowResultView()) {
                    return;
                }

                int code = livenessResult.getCode();
                // Code 1 with a payload starts the verify activity, and the callback is kept. Code
                // 1 without a payload reports nothing.
                if (code == 1) {
                    if (livenessResult.getPayload() != null) {
                        forwardVerifyResult(FaceVerifier.this, context, params, livenessResult);
                    }
                } else {
                    if (FaceVerifier.this.callback != null) {
                        Map<String, Object> result = new HashMap<>();
                        // Any other code is reported with a message looked up from that code. The
                        // singleton's callback is then cleared.
                        result.put("resultMsg", context.getResources().getString(ErrorMessageMapper.getMessageRes(code)));
                        FaceVerifier.this.callback.onResult(code, result);
                        FaceVerifier.getInstance().callback = null;
                    }
                }
            }

            @Override
            public void onLog(FaceEventLog eventLog) {
            }
        });
    }

    /**
     * Three checks share one code and message: the key is missing, the value is not a String, or
     * the value is empty. For example, an id_no of 123 as an Integer fails with -1004. The
     * callback is cleared after the first failure.
     */
    public final boolean checkRequiredField(Map<String, Object> params, String key, int code, String hintMessage) {
        if (!params.containsKey(key)) {
            if (callback != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("resultMsg", hintMessage);
                callback.onResult(code, result);
                this.callback = null;
            }
            return false;
        }

        if (!(params.get(key) instanceof String)) {
            if (callback != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("resultMsg", hintMessage);
                callback.onResult(code, result);
                this.callback = null;
            }
            return false;
        }

        if (TextUtils.isEmpty((String) params.get(key))) {
            if (callback != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("resultMsg", hintMessage);
                callback.onResult(code, result);
                this.callback = null;
            }
            return false;
        }

        return true;
    }

    /**
     * Requires a non-null payload, which the listener checks before calling.
     */
    public final void startVerifyActivity(Context context, Map<String, Object> params, LivenessResult livenessResult) {
        if (params == null) {
            return;
        }

        Intent intent = new Intent(context, CollectVerifyActivity.class);
        // Only in secure mode is the payload data passed through SecureDataHolder, with sKey and
        // xDeviceId added as extras. The path and the three tokens are always sent.
        if (SecureModeSettings.getInstance().isSecureMode()) {
            SecureDataHolder.getInstance().setData(livenessResult.getPayload().data);
            intent.putExtra("sKey", livenessResult.getPayload().sKey);
            intent.putExtra("xDeviceId", livenessResult.getPayload().xDeviceId);
        }
        intent.putExtra("path", livenessResult.getPayload().path);
        intent.putExtra("accessToken", (String) params.get("access_token"));
        intent.putExtra("verifyToken", (String) params.get("verify_token"));
        intent.putExtra("recogType", (String) params.get("recogType"));
        context.startActivity(intent);
    }

    /**
     * Static bridge used by the anonymous listener to reach startVerifyActivity.
     */
    public static void forwardVerifyResult(FaceVerifier faceVerifier, Context context, Map params, LivenessResult livenessResult) {
        faceVerifier.startVerifyActivity(context, params, livenessResult);
    }
}
