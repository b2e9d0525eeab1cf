package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.ui.FaceActionLivenessActivity;
import com.baidu.idl.face.platform.ui.FaceActionLivenessVideoActivity;
import com.baidu.idl.face.platform.ui.FaceColorLivenessActivity;
import com.baidu.idl.face.platform.ui.BaseCameraActivity;
import com.baidu.idl.face.platform.ui.FaceColorLivenessVideoActivity;
import com.baidu.idl.face.platform.ui.FaceSilenceLivenessActivity;
import com.baidu.idl.face.api.CollectVerifyActivity;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.baidu.idl.facelive.api.FaceInitStatusEnum;
import com.baidu.idl.facelive.api.entity.FaceLiveConfig;
import com.baidu.idl.facelive.api.entity.LivenessOption;
import com.baidu.liantian.ac.LH;

/**
 * SDK入口管理类（单例）
 * 1、初始化
 * 2、释放资源
 * 3、配置SDK
 * 4、开始活体检测
 */

public class LivenessConfigManager {
    /**
     * Created eagerly as a single instance, so config and initialized are shared by every caller.
     */
    public static LivenessConfigManager instance = new LivenessConfigManager();
    /**
     * 高级开关入口
     */
    public FaceLiveConfig config = new FaceLiveConfig();
    /**
     * SDK初始化状态
     */
    public boolean initialized;

    /**
     * Returns whatever the public instance field holds at the time of the call.
     */
    public static LivenessConfigManager getInstance() {
        return instance;
    }

    /**
     * 获取SDK配置
     */
    public FaceLiveConfig getConfig() {
        // Returns the live object, so changes made to it steer later startLiveness calls directly.
        return config;
    }

    /**
     * SDK初始化（一次性参数设置）
     * @param context 上下文
     * @param appInfo 授权信息
     * @param callback 初始化回调
     */
    public void init(final Context context, CollectLicense appInfo, final InitCallback callback) {
        // initialized changes only in these callbacks, so start() called before one of them fires
        // passes false as initSuccess.
        FaceSDKManager.getInstance().initialize(
            context,
            appInfo.key,
            appInfo.value,
            new IInitCallback() {
                @Override
                public void initSuccess() {
                    // Set before the callback runs, so a start made from onSuccess passes true as
                    // initSuccess.
                    initialized = true;

                    if (callback != null) {
                        // Success is reported as the state of the enum that uz.a maps from code 0.
                        FaceInitStatusEnum initEnum = FaceInitStatusEnum.fromState(0);
                        int state = initEnum.getState();
                        // The message is the enum's text in square brackets.
                        callback.onSuccess(state, "[" + initEnum + "]");
                    }
                }

                @Override
                public void initFailure(int errCode, String errMsg) {
                    initialized = false;

                    if (callback != null) {
                        // The reported state is the enum's state, not errCode itself.
                        FaceInitStatusEnum initEnum = FaceInitStatusEnum.fromState(errCode);
                        int state = initEnum.getState();
                        callback.onError(state, "[" + initEnum + "]");
                    }
                }
            }
         );
        // 核验页（CollectVerifyActivity）的结果交给发起核验的 FaceVerifier，交付后清空
        CollectVerifyActivity.setOnVerifyResultListener((code, result) -> {
            // The callback is cleared before it runs, so each verify result is delivered at most
            // once. A callback that starts a new verify keeps the new callback it sets.
            FaceVerifyCallback verifyCallback = FaceVerifier.getInstance().callback;
            FaceVerifier.getInstance().callback = null;
            if (verifyCallback != null) {
                verifyCallback.onResult(code, result);
            }
        });
    }

    /**
     * 释放引擎
     * @return true(成功释放)
     */
    public boolean release() {
        // 释放引擎
        FaceSDKManager.getInstance().release();
        // 释放其他SDK资源
        IntentUtils.getInstance().release();
        // Always returns true.
        return true;
    }


    /**
     * 启动
     * @param activity  发起检测的 Activity
     * @param livenessOption  活体检测选项
     * @param callback  活体检测回调
     */
    public void startLiveness(Activity activity, LivenessOption livenessOption, DetectionListener callback) {
        // 判断活体检测回调
        if (callback == null) {
            // Without a callback there is nowhere to report results, so nothing starts.
            return;
        }

        // 已有检测流程在运行时直接返回
        if (LH.isProcessRunnning()) {
            // When a process is already running, the call returns silently and the callback is not
            // told.
            return;
        }

        // 判断上下文环境
        if (activity == null) {
            // A null activity is reported to the callback through a result with f(-1) instead of
            // throwing.
            LivenessResult livenessResult = new LivenessResult();
            // -1 is not CODE_SUCCESS, so this result carries no payload.
            livenessResult.setCode(-1);
            callback.onResult(livenessResult);
            return;
        }

        //设置活体检测回调监听器
        BaseCameraActivity.setOnLivenessResultListener((code, imagePath, imageData) -> deliverResult(callback, code, imagePath, imageData));
        // 判断是否开启视频录制功能
        if (!config.isOpenRecord()) {
            // With recording off, the live frame pages are used without frame extraction.
            startLivenessActivity(activity, livenessOption,false);
            // Returning here skips the phone list, so the list only matters while recording is on.
            return;
        }

        // 判断设备型号是否在适配列表中
        boolean isMatchPhone = false;
        // Each entry must read BRAND_MODEL. An entry without '_' makes [1] throw, and text after a
        // second '_' is ignored. The match is exact and case-sensitive.
        if (config.getPhoneList() != null && config.getPhoneList().size() != 0) {
            //通过型号适配的视频录制
            for (int i = 0; i < config.getPhoneList().size(); i++) {
                String phoneType = config.getPhoneList().get(i);
                // For example, "ABC_X1_v2" gives brand ABC and model X1. "ABC__X1" gives an empty
                // model, which matches no device.
                String brand = phoneType.split("_")[0];
                String model = phoneType.split("_")[1];
                if (brand.equals(Build.BRAND) && model.equals(Build.MODEL)) {
                    // The loop does not stop at a match. A later entry can only set the flag,
                    // never clear it.
                    isMatchPhone = true;
                }
            }
        } else {
            // 不适配型号时采用默认录制策略
            isMatchPhone = false;
        }

        // A listed device gets the frame pages with extraction on; every other device gets the
        // video pages.
        if (isMatchPhone ) {
            // 使用帧抽取方式
            startLivenessActivity(activity, livenessOption, true);
        } else{
            // 录制视频
            //判断是否开启远距离模式
            if (config.isOpenDistanceLive()) {
                // 设置远距离模式
                setActionLive(false);
                // 调用SDK录制接口
                // The distance and silent video pages are out of the build (README); the silent page runs this check.
                launchActivity(activity, FaceSilenceLivenessActivity.class,
                    false, initialized, livenessOption);

                //基础开关若开启颜色模式 ,判断动作验证开关是否开启,如果动作提示开启 则设置活体动作
            } else if (config.isOpenColorLive() && config.isOpenActionLive() == false) {
                //根据是否开关动作验证开关,传入配置文件是否开启动作验证
                setActionLive(false);
                //调用视频录制
                launchActivity(activity, FaceColorLivenessVideoActivity.class,
                    false, initialized, livenessOption);

            } else if (config.isOpenColorLive() == false && config.isOpenActionLive() == false) {
                //静默模式
                setActionLive(false);
                //调用视频录制
                // The distance and silent video pages are out of the build (README); the silent page runs this check.
                launchActivity(activity, FaceSilenceLivenessActivity.class,
                    false, initialized, livenessOption);

            } else if (config.isOpenColorLive() == false && config.isOpenActionLive()) {
                //动作模式
                setActionLive(true);
                //调用视频录制
                launchActivity(activity, FaceActionLivenessVideoActivity.class,
                    false, initialized, livenessOption);

            } else if (config.isOpenColorLive() && config.isOpenActionLive()) {
                //颜色动作混合模式
                setActionLive(true);
                //调用视频录制
                launchActivity(activity, FaceColorLivenessVideoActivity.class,
                    false, initialized, livenessOption);
            }
        }

    }
    /**
     * A liveness page's outcome as a LivenessResult: code 1 carries the captured image (its file
     * and its base64 data) as the payload.
     */
    public final void deliverResult(DetectionListener callback, int code, String imagePath, String imageData) {
        LivenessResult livenessResult = new LivenessResult();
        livenessResult.setCode(code);
        // Any other code, failures included, is passed on with a null payload. sKey and xDeviceId
        // are never filled here.
        if (code == LivenessResult.CODE_SUCCESS) {
            LivenessResult.Payload payload = new LivenessResult.Payload();
            payload.path = imagePath;
            payload.data = imageData;
            livenessResult.setPayload(payload);
        }
        callback.onResult(livenessResult);
    }

    /**
     * 设置是否开启动作活体
     */
    public final void setActionLive(boolean actionLive) {
        // The changed config is written back with setFaceConfig; only the action flag is altered.
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        // 设置是否开启动作活体
        faceConfig.setIsOpenActionLive(actionLive);

        // 写回配置
        FaceSDKManager.getInstance().setFaceConfig(faceConfig);
    }

    /**
     * SDK配置
     */
    public void setConfig(FaceLiveConfig config) {
        // The FaceLiveConfig goes to setFaceConfig as a FaceConfig, and a null config is stored
        // and passed on as well.
        this.config = config;
        FaceSDKManager.getInstance().setFaceConfig(this.config);

        // 配置底层自动录制功能
        applyRecordSettings(this.config);
    }

    public final void applyRecordSettings(FaceLiveConfig config) {
        // With no config, no video is built on failure and record errors are ignored.
        if (config == null) {
            LH.setBuildVedioWhenFailure(false);
            LH.setIgnoreRecordError(true);
        } else {
            // Runs from setConfig, so a config changed through getConfig reaches LH only when
            // setConfig or this method runs again.
            LH.setBuildVedioWhenFailure(config.isSaveVideoWhenError());
            LH.setIgnoreRecordError(config.isIgnoreRecordError());
        }
    }

    /**
     * 跳转到活体检测页面
     */
    public final void launchActivity(
        Context activity,
        Class<?> activityClass,
        boolean frameExtraction,
        boolean isInitSuccess,
        LivenessOption livenessOption
     ) {
        // The three extra keys are plain string literals, so the started page must read the same
        // names. Callers pass an Activity; a non-activity Context would need
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("livenessOption", livenessOption);
        intent.putExtra("frameExtraction", frameExtraction);
        intent.putExtra("initSuccess", isInitSuccess);

        activity.startActivity(intent);
    }

    /**
     * 跳实时帧检测页面
     */
    public final void startLivenessActivity(Activity activity, LivenessOption livenessOption,
                                       boolean isFrameExtraction) {
        // 判断是否开启远距离模式
        if (config.isOpenDistanceLive()) {
            // 设置远距离模式
            setActionLive(false);
            // Distance mode takes precedence over the colour and action flags. The four branches
            // after it cover every colour/action combination, so exactly one page starts.
            // The distance and silent video pages are out of the build (README); the silent page runs this check.
            launchActivity(activity, FaceSilenceLivenessActivity.class,
                isFrameExtraction, initialized, livenessOption);

            //基础开关若开启颜色模式 ,判断动作验证开关是否开启,如果动作提示开启 则设置活体动作
        } else if (config.isOpenColorLive() && config.isOpenActionLive() == false) {
            //根据是否开关动作验证开关,传入配置文件是否开启动作验证
            setActionLive(false);
            // Colour with action off and colour with action on both open the colour page; only the
            // action flag written to FaceConfig differs.
            launchActivity(activity, FaceColorLivenessActivity.class,
                isFrameExtraction, initialized, livenessOption);

        } else if (config.isOpenColorLive() == false && config.isOpenActionLive() == false) {
            //静默模式
            setActionLive(false);
            // Silent mode: colour and action are both off.
            launchActivity(activity, FaceSilenceLivenessActivity.class,
                isFrameExtraction, initialized, livenessOption);

        } else if (config.isOpenColorLive() == false && config.isOpenActionLive()) {
            //动作模式
            setActionLive(true);

            // Only the action-only mode opens the action page.
            launchActivity(activity, FaceActionLivenessActivity.class,
                isFrameExtraction, initialized, livenessOption);

        } else if (config.isOpenColorLive() && config.isOpenActionLive()) {
            //颜色动作混合模式
            setActionLive(true);

            // Same page as colour-only; the only difference is the action flag set just above.
            launchActivity(activity, FaceColorLivenessActivity.class,
                isFrameExtraction, initialized, livenessOption);
        }
    }
}
