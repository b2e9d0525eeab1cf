/*
 * Base screen for face verification. onCreate sets up the main Handler, face settings and
 * preferences, initialises the face SDK, requests camera and microphone permission and starts
 * fetching the verification token into faceToken. startFaceLiveness then builds a FaceLiveConfig
 * from the stored settings and starts the SDK, whose result goes on the UI thread to verifyFace.
 * verifyFace posts the SDK output, name and ID number to the "verifyface" API; depending on the
 * reply it opens the success or failure screen and stores or clears a 30-day expiry in
 * preferences. A loading dialog is shown and hidden through the main Handler under dialogLock.
 */
package cn.fenvatec.bdface;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cn.fenvatec.app.R;
import cn.fenvatec.bdface.http.AppCBSApi;
import cn.fenvatec.bdface.http.BdFaceTokenResult;
import cn.fenvatec.bdface.http.Response;
import cn.fenvatec.bdface.http.VerifyResult;

import com.baidu.idl.facelive.api.entity.FaceLiveConfig;
import com.baidu.idl.facelive.api.entity.FaceLivenessType;
import com.baidu.idl.facelive.api.entity.LivenessValueModel;
import com.dalritec.core.base.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import unnamed.ApiCallback;
import unnamed.FaceSettings;
import unnamed.FaceSettingsManager;
import unnamed.FaceVerifier;
import unnamed.FaceVerifyCallback;
import unnamed.LivenessConfigManager;
import unnamed.LoadDialog;
import unnamed.PermissionDialog;
import unnamed.QuestionerCallback;
import unnamed.StatusBarUtils;
import unnamed.ToastUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate; the permission dialog and the loading dialog are posted through it, so
     * they need onCreate to have run.
     */
    public Handler mainHandler;
    public LoadDialog loadDialog;
    /**
     * A one-byte array used only as a monitor; final so the lock object never changes.
     */
    public final byte[] dialogLock = {0};
    /**
     * Set lazily by giveRequestId and then reused for every request from this activity.
     */
    public String requestId;//请求唯一标识码
    public FaceSettings faceSettings;
    public SharedPreferences preferences;
    /**
     * Empty until fetchFaceToken's response arrives; FaceHomeActivity checks for empty before
     * starting liveness.
     */
    public String faceToken = "";//百度Token

    /**请求回调**/
    public QuestionerCallback questionerCallback = new QuestionerCallback() {
        @Override
        public String giveRequestId() {
            //如果请求ID没值，生成唯一请求ID
            if (TextUtils.isEmpty(requestId)) {
                // Uses the runtime class name, so subclasses get ids such as "<subclass
                // name>-Questioner-<millis>".
                requestId = getClass().getName() + "-Questioner-" + System.currentTimeMillis();
            }
            return requestId;
        }

        @Override
        public boolean responseCallbackable() {
            return true;
        }

        @Override
        public boolean questionerResponsable() {
            return false;
        }

        @Override
        public void onQuestionerError(int errorCode, String errorMsg) {

        }

        @Override
        public void onQuestionerResponseSuccess() {

        }
    };

    public final void applyLivenessConfig(FaceLiveConfig faceLiveConfig) {
        try {
            LivenessValueModel livenessValueModel = null;
            // Mode 0 is color plus action, 1 action only, 2 silent, 3 color only; any other value
            // leaves livenessValueModel null and stores null back.
            if (faceSettings.getLivenessType() == 0) {
                FaceLivenessType faceLivenessType = FaceLivenessType.COLORLIVENESS;
                faceLiveConfig.setIsOpenColorLive(true);
                faceLiveConfig.setIsOpenActionLive(true);
                livenessValueModel = faceLiveConfig.getLivenessValueModel();
                // addAll appends to whatever list the model already holds rather than replacing
                // it.
                livenessValueModel.actionList.addAll(faceSettings.getActionList());
                livenessValueModel.actionRandomNumber = faceSettings.getActionRandomNumber();
                livenessValueModel.livenessScore = faceSettings.getLivenessScore();
            } else if (faceSettings.getLivenessType() == 1) {
                FaceLivenessType faceLivenessType = FaceLivenessType.ACTIONLIVENESS;
                faceLiveConfig.setIsOpenColorLive(false);
                faceLiveConfig.setIsOpenActionLive(true);
                livenessValueModel = faceLiveConfig.getLivenessValueModel();
                livenessValueModel.actionList.addAll(faceSettings.getActionList());
                livenessValueModel.actionRandomNumber = faceSettings.getActionRandomNumber();
                livenessValueModel.livenessScore = faceSettings.getLivenessScore();
            } else if (faceSettings.getLivenessType() == 2) {
                FaceLivenessType faceLivenessType = FaceLivenessType.SILENTLIVENESS;
                faceLiveConfig.setIsOpenColorLive(false);
                faceLiveConfig.setIsOpenActionLive(false);
                livenessValueModel = faceLiveConfig.getLivenessValueModel();
                // Silent mode copies only the score; the action list and random count are left as
                // they are.
                livenessValueModel.livenessScore = faceSettings.getLivenessScore();
            } else if (faceSettings.getLivenessType() == 3) {
                faceLiveConfig.setIsOpenColorLive(true);
                faceLiveConfig.setIsOpenActionLive(false);
                // Mode 3 uses the model unchanged.
                livenessValueModel = faceLiveConfig.getLivenessValueModel();
            }
            faceLiveConfig.setLivenessValueModel(livenessValueModel);
            // Stored in the shared LivenessConfigManager; if anything above throws, the exception
            // is printed and no config is stored.
            LivenessConfigManager.getInstance().setConfig(faceLiveConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initFaceConfig() {
        // settings
        faceSettings = FaceSettingsManager.getInstance(BaseActivity.this).getSettings();
        // configs
        try {
            FaceLiveConfig faceLiveConfig = new FaceLiveConfig();
            faceLiveConfig.setShowResultView(false); // 验证失败错误提示界面
            faceLiveConfig.setBlurnessValue(faceSettings.getBlurness()); // 图片的模糊度阈值
            faceLiveConfig.setBrightnessValue(faceSettings.getBrightness()); // 光照阈值
            faceLiveConfig.setBrightnessMaxValue(faceSettings.getBrightnessMax()); // 光照最大阈值
            faceLiveConfig.setOcclusionLeftEyeValue(faceSettings.getOcclusionLeftEye()); // 左眼遮挡阈值
            faceLiveConfig.setOcclusionRightEyeValue(faceSettings.getOcclusionRightEye());// 右眼遮挡阈值
            faceLiveConfig.setOcclusionNoseValue(faceSettings.getOcclusionNose());// 鼻子遮挡阈值
            faceLiveConfig.setOcclusionMouthValue(faceSettings.getOcclusionMouth());// 嘴巴遮挡阈值
            faceLiveConfig.setOcclusionLeftContourValue(faceSettings.getOcclusionLeftContour());// 左脸颊遮挡阈值
            faceLiveConfig.setOcclusionRightContourValue(faceSettings.getOcclusionRightContour());// 右脸颊遮挡阈值
            faceLiveConfig.setOcclusionChinValue(faceSettings.getOcclusionChin());// 下颚遮挡阈值
            faceLiveConfig.setHeadPitchValue(faceSettings.getHeadPitch());// 人脸上下角度阈值
            faceLiveConfig.setHeadYawValue(faceSettings.getHeadYaw());// 人脸左右角度阈值
            faceLiveConfig.setHeadRollValue(faceSettings.getHeadRoll());// 人脸翻转角度阈值
            faceLiveConfig.setOpenRecord(false);// 录制过程
            faceLiveConfig.setIsShowTimeoutDialog(true); //检测超时是否在前台显示超时对话框
            faceLiveConfig.setOutputImageType(0);//返回图片类型
            faceLiveConfig.setIgnoreRecordError(true);//是否忽略录屏错误
            faceLiveConfig.setActiveStrict(true);
            applyLivenessConfig(faceLiveConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 活体检测
    public void startFaceLiveness(String bdToken, String userName, String idNumber) {
        //百度：人脸识别
        initFaceConfig();
        // Start parameters: the token, the plan id from settings, and a fixed match_source of 2;
        // only the keys are logged, not the token.
        Map<String, Object> map = new HashMap<>();
        map.put("verify_token", bdToken);
        map.put("plan_id", faceSettings.getPlanId());
        map.put("match_source", 2);
        Log.d(TAG, "startFaceLiveness: " + map.keySet());
        FaceVerifier.getInstance().start(BaseActivity.this, map, new FaceVerifyCallback() {
            @Override
            public void onResult(int status, Map<String, Object> data) {
                // verifyFace shows toasts and starts activities, so it is run through
                // runOnUiThread.
                runOnUiThread(() -> verifyOnUiThread(status, data, userName, idNumber));
            }

            private void verifyOnUiThread(int status, Map<String, Object> data, String userName, String idNumber) {
                verifyFace(status, data, userName, idNumber);
            }
        });
    }

    public void clearFaceRecognizeCache() {
        // Removing the key means no expiry is stored after a failed verification.
        preferences.edit().remove("face_recognize").apply();
    }
    public void saveFaceRecognizeExpiry() {
        // 当前时间
        Calendar calendar = Calendar.getInstance();
        // 延长 30 天
        calendar.add(Calendar.DATE, 30);
        // 保存
        preferences.edit().putLong("face_recognize", calendar.getTimeInMillis()).apply();
    }

    public static void logResultCode(int resultCode, String sdkLog) {
        Log.d(TAG, "resultCode:" + resultCode + ",resultMsg:" + sdkLog);
    }

    public String getFaceToken() {
        return faceToken;
    }

    public static void onPermissionDialogDismiss(DialogInterface dialog) {

    }

    public static void onPermissionDialogCancel() {

    }

    public final void fetchFaceToken() {
        Map<String, String> dataMap = new HashMap<>();
        // The call returns at once and faceToken is written later, so a tap before the reply sees
        // an empty token.
        ApiClient.getInstance().request(questionerCallback, AppCBSApi.class, "getUserFaceToken", dataMap, new ApiCallback<BdFaceTokenResult>() {
            @Override
            public void onRequest(Call<BdFaceTokenResult> call) {
            }

            @Override
            public void onWaiting(Call<BdFaceTokenResult> call) {

            }

            @Override
            public void onNoNetwork(Call<BdFaceTokenResult> call) {

            }

            @Override
            public void onResponse(Call<BdFaceTokenResult> call, BdFaceTokenResult response) {
                if (response != null) {
                    // Only a non-null response updates the token; on failure it keeps its previous
                    // value.
                    faceToken = response.getData().getBd_token();//获取Token
                }
            }

            @Override
            public void onFailure(Call<BdFaceTokenResult> call, Throwable t) {

            }
        });
    }

    private static final String TAG = "FaceBaseActivity";
    public final void verifyFace(int status, Map<String, Object> data, String userName, String idNumber) {
        // A non-zero SDK status shows "status:resultMsg" and stops without calling the server.
        if (0 != status) {
            ToastUtils.show(this, status + ":" + data.get("resultMsg"));
            return;
        }
        Log.d(TAG, status + "," + data.get("resultMsg") + "," + data.get("resultScore")
                + "," + data.get("xDeviceId")
                + "," + data.get("path"));

        // The server request combines the SDK output (xDeviceId, sKey, data) with name and ID
        // number; image type is BASE64 and all three control levels are fixed at LOW.
        Map<String, String> map = new HashMap<>();
        map.put("app", "android");
        map.put("sec_level", "lite");
        map.put("x_device_id", data.get("xDeviceId").toString());
        map.put("skey", data.get("sKey").toString());
        map.put("data", data.get("data").toString());
        map.put("image_type", "BASE64");
        map.put("id_card_number", idNumber);
        map.put("name", userName);
        map.put("quality_control", "LOW");//Y 图片质量控制
        map.put("liveness_control", "LOW");//Y 活体检测控制
        map.put("spoofing_control", "LOW");//Y 设备攻击检测
        // Only keys are logged, keeping the name and ID number out of the log.
        Log.d(TAG, "handleResult: " + map.keySet());
        ApiClient.getInstance().request(questionerCallback, AppCBSApi.class, "verifyface", map, new ApiCallback<Response<VerifyResult>>() {
            private void showLoading() {
                showSimpleLoadDialog();
            }

            private void hideLoading() {
                closeSimpleLoadDialog();
            }

            @Override
            public void onRequest(Call<Response<VerifyResult>> call) {
                // Shown 100 ms later on the main Handler; onFailure delays its close by the same
                // 100 ms so the close is queued after the show.
                mainHandler.postDelayed(() -> showLoading(), 100);
            }

            @Override
            public void onWaiting(Call<Response<VerifyResult>> call) {
            }

            @Override
            public void onNoNetwork(Call<Response<VerifyResult>> call) {
            }

            @Override
            public void onResponse(Call<Response<VerifyResult>> call, Response<VerifyResult> response) {
                mainHandler.post(() -> hideLoading());
                // This screen is finished before the result screen starts, so it is not left in
                // the back stack.
                exitPage();
                // 当 code == 200 且 data.result=0 表示人证合一，验证成功
                if (200 == response.code && 0 == response.data.getResult()) {
                    // 保存
                    saveFaceRecognizeExpiry();
                    // 去 验证成功 页面
                    Intent intent = new Intent(BaseActivity.this, VerifySuccessActivity.class);
                    // CLEAR_TOP removes any activities above an existing VerifySuccessActivity in
                    // the task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else { // 其它结果为验证失败，结果码为 result 值
                    // 去 验证失败 页面
                    Intent intent = new Intent(BaseActivity.this, VerifyFailureActivity.class);
                    // The failure screen gets this screen's original extras plus err_code;
                    // err_code is left out when response.data is null.
                    Bundle extras = getIntent().getExtras();
                    if (null == extras) extras = new Bundle();
                    if (null != response.data) extras.putInt("err_code", response.data.getResult());
                    intent.putExtras(extras);
                    startActivity(intent);
                    // Clearing the stored expiry means the next check finds no valid verification.
                    clearFaceRecognizeCache();
                }
            }

            @Override
            public void onFailure(Call<Response<VerifyResult>> call, Throwable t) {
                // Transport failure closes the loading dialog and logs. There is no navigation and no toast.
                // Delayed like the show in onRequest, so the close always runs after it.
                mainHandler.postDelayed(() -> hideLoading(), 100);
                Log.d(TAG, "onFailure: ver");
            }
        });
    }

    /**
     * 退出页面 (跳转页面)
     */
    public void exitPage() {
        // Subclasses can override this to change what happens once the server replies.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper so posted work runs on the UI thread whatever thread posts it.
        mainHandler = new Handler(Looper.getMainLooper());
        faceSettings = FaceSettingsManager.getInstance(this.getApplicationContext()).getSettings();

        // Private preferences file that holds the face_recognize expiry.
        preferences = getSharedPreferences("YLAppSP", Context.MODE_PRIVATE);
        // 设置状态栏颜色
        StatusBarUtils.setStatusBarColor(BaseActivity.this, R.color.background);
        StatusBarUtils.setLightStatusBar(BaseActivity.this, true);
        // 初始化百度核身
        initBaiduFace();
        // 申请相机与麦克风权限
        requestFacePermissions(99);
        // 下载/刷新 百度Token
        fetchFaceToken();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initBaiduFace() {
        // Passes the license id and the two license asset names; init result codes go to
        // logResultCode.
        FaceVerifier.getInstance().init(this, "YOUR_FACE_LICENSE_ID", "idl-license.face-android", "idl-key.face-android", BaseActivity::logResultCode);
    }

    //region 权限

    private Handler getMainHandler() {
        return mainHandler;
    }

    public boolean hasAudioPermission() {
        // Below M (API 23) permissions are granted at install, so they count as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean denied = false;
        for (int i = 0; i < permissions.length; i++) {
            // Any single denied entry is enough; empty arrays, as when the request is interrupted,
            // show no dialog.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                break;
            }
        }
        if (denied) {
            showPermissionDialogDelayed();
        }
    }

    public final void showPermissionDialogDelayed() {
        // Posted, so the dialog is shown after the permission callback returns.
        getMainHandler().post(this::showPermissionDialog);
    }

    private void showPermissionDialog() {
        PermissionDialog permissionDialog = new PermissionDialog();
        permissionDialog.setOnDismissListener(BaseActivity::onPermissionDialogDismiss);
        // The confirm button opens this app's settings page; cancel runs an empty handler and the
        // dialog just closes.
        permissionDialog.showDialog(getSupportFragmentManager(), getClass().getName(),
                        "请授权相机与麦克风权限",
                        "去设置", "取消",
                        this::openAppSettings,
                        BaseActivity::onPermissionDialogCancel);
    }

    public final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings screen at this app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public void requestFacePermissions(int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                // Only missing permissions are requested; when both are held nothing is requested
                // and no result callback follows.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 未授权，申请授权
                    permissionList.add(Manifest.permission.CAMERA);
                }
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // 未授权，申请授权
                    permissionList.add(Manifest.permission.RECORD_AUDIO);
                }
                if (permissionList.size() >= 1) {
                    // 申请授权
                    String[] permissionStrings = new String[permissionList.size()];
                    for (int i = 0; i < permissionStrings.length; i++) {
                        permissionStrings[i] = permissionList.get(i);
                    }
                    requestPermissions(permissionStrings, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion

    //region 进度显示
    public void showSimpleLoadDialog() {
        // Show and close both post to the main thread and test loadDialog under the same lock, so
        // posts run in order, at most one dialog is created, and a close after a show dismisses
        // it.
        synchronized (dialogLock) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (dialogLock) {
                        if (null == loadDialog) {
                            loadDialog = new LoadDialog();
                            // Tagged with the runtime class name.
                            loadDialog.show(getSupportFragmentManager(), getClass().getName());
                        }
                    }
                }
            });
        }
    }

    public void closeSimpleLoadDialog() {
        synchronized (dialogLock) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (dialogLock) {
                        if (null != loadDialog) {
                            // dismissAllowingStateLoss avoids an exception after state is saved;
                            // clearing loadDialog lets the next show create a fresh dialog.
                            loadDialog.dismissAllowingStateLoss();
                            loadDialog = null;
                        }
                    }
                }
            });
        }
    }
    // endregion
}
