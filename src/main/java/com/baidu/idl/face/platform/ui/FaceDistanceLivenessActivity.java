/*
 * Runs a distance-based face liveness screen. It sizes a camera preview under a round overlay,
 * turns each detection status into tip text and an arc animation type, and sends the final result
 * to success, failure or timeout handling. onCreate builds the views and listeners. onResume
 * starts the preview and a volume receiver only when the launching intent reported a successful
 * init, and onPause removes both and clears the completion latch. The overridden callbacks share
 * state through fields: the image maps and score stored by onCollectCompletion and setLiveScore
 * are read later when onEnd builds the result, and sound prompts are forced off whenever the
 * configured language is EN.
 */
package com.baidu.idl.face.platform.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ActionLiveInfo;
import com.baidu.idl.face.platform.model.FaceExtInfo;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.baidu.idl.face.platform.ui.utils.ViewUtils;
import com.baidu.idl.face.platform.ui.utils.VolumeUtils;
import com.baidu.idl.face.platform.ui.widget.FaceDistanceDetectRoundView;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.baidu.idl.facelive.api.entity.FaceLiveConfig;
import com.baidu.liantian.ac.LH;
import com.baidu.liantian.ac.RequestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.LivenessResult;
import unnamed.FaceEventLog;
import unnamed.StatisticsManager;
import unnamed.LivenessConfigManager;

/**
 * Also implements VolumeUtils.VolumeCallback, so the receiver registered in onResume reports
 * volume changes back through volumeChanged.
 */
public class FaceDistanceLivenessActivity extends BaseCameraActivity implements VolumeUtils.VolumeCallback {

    public static final String TAG = "FaceDistanceLivenessActivity";

    public FaceDistanceDetectRoundView mFaceDetectRoundView;
    public ImageView mSoundView;
    public ImageView mCloseView;
    public ImageView mSuccessView;
    public TextView mTipsTopView;
    public SurfaceHolder mSurfaceHolder;
    public LinearLayout mImageLayout;
    public LinearLayout mImageLayout2;
    private RelativeLayout mRelativeAddImageView;
    /**
     * Set only when onCollectCompletion receives OK status; onEnd passes both maps to
     * setLivenessResult on the success path.
     */
    private HashMap<String, ImageInfo> mBase64ImageCropMap;
    private HashMap<String, ImageInfo> mBase64ImageSrcMap;
    /**
     * Last value given to setLiveScore; forwarded to the success or failure activity started from
     * onEnd.
     */
    private float mLiveScore;
    private float mLiveScoreThreshold;
    private ImageView butLanguage;
    public View mRootView;

    private TextView textName;
    private TextView textIdcardNum;
    private Context mContext;
    private Handler handler;
    /**
     * Arc position for the draw loop; each tick adds 2, so setProgress sees 2, 4, ... 360 before
     * the value wraps back to 0.
     */
    private int progress;
    /**
     * Read from the "initSuccess" intent extra, defaulting to false; when false, onResume shows
     * the failure tip and never starts the preview.
     */
    private boolean mInitSuccess;
    private HashMap<String, Integer> actionMap = new HashMap<>();

    public int mDisplayWidth = 0;
    public int mDisplayHeight = 0;
    public FaceConfig mFaceConfig;
    /**
     * Starts true, but onCreate overrides it from the language, the current music volume and the
     * config; it is rewritten by the sound button, the language switch and volumeChanged.
     */
    public volatile boolean mIsEnableSound = true;
    /**
     * Latch that makes onCollectCompletion ignore further calls after an OK status; onPause resets
     * it, so a resumed session can complete again.
     */
    public volatile boolean mIsCompletion = false;
    /**
     * 实例化 音量变化 广播
     */
    public BroadcastReceiver mVolumeReceiver;

    private ImageView mImageFrame;
    public ImageView mImageTime;
    public TextView mTextTime;
    public FrameLayout mFrameLayout;
    /**
     * 圆弧进度条绘制类型
     */
    private int drawLineType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.changeTheme(this);
        setScreenBright();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_face_distance_v3100);
        mContext = this;
        // Registered under the same name that onDestroy removes, so the two calls must stay
        // paired.
        IntentUtils.addDestroyActivity(this, "FaceDistanceLivenessActivity");
        //接收外部intent传值
        getIntentData();

        // The display width read here is what the posted runnable later uses to size the preview.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        mDisplayHeight = dm.heightPixels;
        FaceSDKResSettings.initializeResId();
        mFaceConfig = FaceSDKManager.getInstance().getFaceConfig();

        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Sound is off for EN no matter the volume; otherwise a muted music stream (volume 0) wins
        // over the configured sound flag.
        int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")) {
            mIsEnableSound = false;
        } else {
            if (vol <= 0) {
                mIsEnableSound = false;
            } else {
                mIsEnableSound = LivenessConfigManager.getInstance().getConfig().isSound();
            }
        }
        mRootView = findViewById(R.id.detect_root_layout);
        mFaceDetectRoundView = (FaceDistanceDetectRoundView) mRootView.findViewById(R.id.detect_face_round);
        //设置是否需要活体
        mFaceDetectRoundView.setIsActiveLive(false);
        mFaceDetectRoundView.setIsShowShade(false);
        mFrameLayout = (FrameLayout) mRootView.findViewById(R.id.detect_surface_layout);
        mSurfaceView = new SurfaceView(this);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setSizeFromLayout();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Posted so the runnable runs after layout, when getCircleCenterY returns the real circle
        // position.
        mFaceDetectRoundView.post(new Runnable() {
            @Override
            public void run() {
                // Preview width is 67.5% of the display, height keeps a 480:640 ratio; e.g. 1080
                // px wide gives 729 x 972, and the top margin becomes centerY minus 486.
                float previewWidth = mDisplayWidth * 0.75f * 0.9f;
                int previewHeight = (int) (previewWidth * 640f / 480f);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) previewWidth, previewHeight,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // 预览区域以圆心为中心
                layoutParams.setMargins(0, (int) (mFaceDetectRoundView.getCircleCenterY() - previewHeight / 2), 0, 0);
                mSurfaceView.setLayoutParams(layoutParams);
                mFrameLayout.addView(mSurfaceView);
            }
        });
        //handler画圆动画
        handler = new Handler();
        // Starts the self-reposting arc loop, which runs until onDestroy clears the handler.
        startAnimDrawLine();
        //关闭检测页面
        mCloseView = (ImageView) mRootView.findViewById(R.id.detect_close);
        /**
         * 关闭页面销毁Activity
         */
        mRootView.findViewById(R.id.detect_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceDistanceLivenessActivity.this.onBackPressed();
            }
        });
        //声音按钮
        mSoundView = (ImageView) mRootView.findViewById(R.id.detect_sound);
        // Icon reflects the sound flag computed above.
        mSoundView.setImageResource(mIsEnableSound ? R.mipmap.icon_titlebar_voice2
                : R.drawable.collect_image_voice_selector);
        mSoundView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In EN the button never changes the flag and always passes false to
                // LH.setSoundEnable.
                if (!LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")) {
                    mIsEnableSound = !mIsEnableSound;
                    mSoundView.setImageResource(mIsEnableSound ? R.mipmap.icon_titlebar_voice2
                            : R.drawable.collect_image_voice_selector);
                    LH.setSoundEnable(mIsEnableSound);
                } else {
                    LH.setSoundEnable(false);
                }
            }
        });
        mTipsTopView = (TextView) mRootView.findViewById(R.id.detect_top_tips);
        mSuccessView = (ImageView) mRootView.findViewById(R.id.detect_success_image);
        mImageLayout = (LinearLayout) mRootView.findViewById(R.id.detect_result_image_layout);
        mImageLayout2 = (LinearLayout) mRootView.findViewById(R.id.detect_result_image_layout2);
        mRelativeAddImageView = (RelativeLayout) mRootView.findViewById(R.id.relative_add_image_view);
        //超时锁屏背景
        mViewBg = findViewById(R.id.view_bg);
        addImageView();
        textName = (TextView) findViewById(R.id.text_name);
        textIdcardNum = (TextView) findViewById(R.id.text_idcardnum);
        textName.setText(LivenessConfigManager.getInstance().getConfig().getName());
        String idCardNum = LivenessConfigManager.getInstance().getConfig().getIdcardNumber();
        // Only 18-character values are masked: the first 3 and last 2 characters are kept with 13
        // asterisks between, so the length stays 18; other lengths are shown unchanged.
        if (idCardNum != null && idCardNum.length() == 18) {
            idCardNum = idCardNum.substring(0, 3) + "*************" + idCardNum.substring(16, 18);
        }
        textIdcardNum.setText(idCardNum);
        butLanguage = (ImageView) findViewById(R.id.but_language);
        // Switch visibility comes from config, while its icon reflects the current language.
        if (LivenessConfigManager.getInstance().getConfig().isShowLanguageSwitch()) {
            butLanguage.setVisibility(View.VISIBLE);
        } else {
            butLanguage.setVisibility(View.GONE);
        }
        if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")) {
            butLanguage.setImageResource(R.mipmap.icon_en);
        } else {
            butLanguage.setImageResource(R.mipmap.icon_china);
        }
        butLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays true only while the pause and resume calls below run.
                mIsChangeLanguage = true;
                Resources resources = getApplicationContext().getResources();
                Configuration configuration = resources.getConfiguration();
                DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
                // Toggles between ZH_CN and EN; any other language value leaves the configuration
                // unchanged but still runs the refresh steps below.
                if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("ZH_CN")) {
                    butLanguage.setImageResource(R.mipmap.icon_en);
                    mSoundView.setImageResource(R.mipmap.icon_titlebar_voice_close);
                    configuration.locale = Locale.ENGLISH;
                    configuration.setLocale(Locale.ENGLISH);
                    FaceLiveConfig faceLiveConfig1 = LivenessConfigManager.getInstance().getConfig();
                    faceLiveConfig1.setLivenessLanguage("EN");
                    LivenessConfigManager.getInstance().setConfig(faceLiveConfig1);
                } else if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")) {
                    // Uses the volume read in onCreate, not the current volume.
                    if (vol <= 0) {
                        mIsEnableSound = false;
                    } else {
                        mIsEnableSound = LivenessConfigManager.getInstance().getConfig().isSound();
                    }
                    butLanguage.setImageResource(R.mipmap.icon_china);
                    mSoundView.setImageResource(mIsEnableSound ? R.mipmap.icon_titlebar_voice2
                            : R.mipmap.icon_titlebar_voice_close);
                    configuration.locale = Locale.SIMPLIFIED_CHINESE;
                    FaceLiveConfig faceLiveConfig2 = LivenessConfigManager.getInstance().getConfig();
                    faceLiveConfig2.setLivenessLanguage("ZH_CN");
                    LivenessConfigManager.getInstance().setConfig(faceLiveConfig2);
                }
                // Both the application and the activity resources get the new locale, so strings
                // loaded afterwards from either context match.
                resources.updateConfiguration(configuration, dm);
                getResources().updateConfiguration(configuration, dm);
                // Resource ids are set up again after the locale change, before the restart below
                // loads text.
                FaceSDKResSettings.initializeResId();
                // Calling onPause then onResume stops and restarts the preview and reloads the tip
                // text in the new language.
                FaceDistanceLivenessActivity.this.onPause();
                FaceDistanceLivenessActivity.this.onResume();
                mIsChangeLanguage = false;
            }
        });
    }

    /**
     * 添加图片文字
     */
    private void addImageView() {
        // Posted like the preview setup; mImageTime and mTextTime are null until this runnable
        // runs.
        mFaceDetectRoundView.post(new Runnable() {
            @Override
            public void run() {
                mImageFrame = new ImageView(mContext);
                //倒计时图片ImageView
                mImageTime = new ImageView(mContext);
                //倒计时TextView
                mTextTime = new TextView(mContext);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the timeout dialog is up, resuming neither restarts the preview nor registers the
        // receiver.
        if (mHasShownTimeoutDialog) {
            return;
        }
        // With a failed init and the round view present, only the failure tip is shown and the
        // method returns.
        if (!mInitSuccess) {
            if (mFaceDetectRoundView != null) {
                mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessVerifyFailedText));
                return;
            }
        }
        // 设置音量监听
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Registered on each resume and unregistered in onPause, which also nulls the reference.
        mVolumeReceiver = VolumeUtils.registerVolumeReceiver(this, this);
        if (mFaceDetectRoundView != null) {
            mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessMovetoFrameText));
        }
        startPreview(mSurfaceHolder);
    }

    @Override
    public void onPause() {
        super.onPause();
        VolumeUtils.unRegisterVolumeReceiver(this, mVolumeReceiver);
        mVolumeReceiver = null;
        // Clearing the latch lets a later resume accept a new OK completion.
        mIsCompletion = false;
        stopPreview();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the endlessly reposting arc runnable so it cannot run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        IntentUtils.removeDestroyActivity("FaceDistanceLivenessActivity");
    }

    @Override
    public void onCollectCompletion(FaceStatusNewEnum status, String code, HashMap<String, ImageInfo> mBase64ImageCropMap, HashMap<String, ImageInfo> mBase64ImageSrcMap, int requestID) {
        // After an OK status every later status is dropped until onPause resets the latch.
        if (mIsCompletion) {
            return;
        }

        // The sound flag is sent to LH.setSoundEnable before each status is handled; EN always
        // sends false.
        if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")) {
            LH.setSoundEnable(false);
        } else {
            LH.setSoundEnable(mIsEnableSound);
        }
        // The event is dispatched first, then tips and the arc type are refreshed from the same
        // status and code.
        dispatchLivenessEvent(status);
        onRefreshView(status, code);
        // Only OK latches completion and keeps the image maps that onEnd will read.
        if (status == FaceStatusNewEnum.OK) {
            this.mIsCompletion = true;
            this.mBase64ImageCropMap = mBase64ImageCropMap;
            this.mBase64ImageSrcMap = mBase64ImageSrcMap;
        }

    }

    @Override
    public void onEnd(int liveResultStatus, RequestInfo requestInfo, String message) {
        super.onEnd(liveResultStatus, requestInfo, message);
        // Status 1 builds a result from the stored image maps and opens the success activity with
        // the last score.
        if (liveResultStatus == 1) {
            LivenessResult liveResults = setLivenessResult(liveResultStatus, requestInfo, mBase64ImageCropMap,
                    mBase64ImageSrcMap, message, actionMap);
            if (liveResults != null) {
                startSuccessActivity(mContext, mLiveScore, liveResults);
            }
        } else if (liveResultStatus == -401) {
            // With the timeout dialog disabled in config, the result is delivered directly and
            // nothing is reported.
            if (!LivenessConfigManager.getInstance().getConfig().isShowTimeoutDialog()) {
                setDialogLivenessResult(liveResultStatus, requestInfo, message);
                return;
            }
            // Shows the background view placed behind the timeout dialog.
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showMessageDialog();
            if (StatisticsManager.getInstance().reporter != null) {
                FaceEventLog eventLog = new FaceEventLog();
                eventLog.setName("face.result.timeout");
                eventLog.setTime(System.currentTimeMillis());
                StatisticsManager.getInstance().reporter.report(eventLog);
            }
        } else if (liveResultStatus == -404) {
            // Status -404 builds a result without images and opens the failure activity; other
            // statuses get only the base handling.
            LivenessResult liveResults = setLivenessResult(liveResultStatus, requestInfo, null, null, message,
                    actionMap);
            if (liveResults != null) {
                startFailureActivity(mContext, mLiveScore, false, liveResults);
            }
        }
    }

    @Override
    public void setFaceInfo(final FaceExtInfo faceInfo) {

    }

    @Override
    public void setLiveScore(float score) {
        mLiveScore = score;
        Log.e(TAG, "score = " + mLiveScore);
    }

    @Override
    public void setActionInfo(ActionLiveInfo actionLiveInfo) {
    }

    @Override
    public void setCurrentDistanceType(int type) {
        // Forwards the distance type to the round view; ignored if the view is not yet bound.
        if (mFaceDetectRoundView != null) {
            mFaceDetectRoundView.setCurrentDistanceType(type);
        }
    }

    @Override
    public void animStop() {
    }

    private void startAnimDrawLine() {
        progress = 0;
        // The first tick waits 10 ms; after that each tick reposts itself with no delay, so the
        // arc advances on every pass through the message queue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress += 2;
                mFaceDetectRoundView.setProgress(progress, drawLineType);
                handler.post(this);
                // The wrap check runs after setProgress, so 360 is drawn once before progress
                // returns to 0; with a step of 2 the value always lands on 360 exactly.
                if (progress == 360) {
                    progress = 0;
                }
            }
        }, 10);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The page-back event is reported after the base back handling, and only when a reporter
        // is set.
        if (StatisticsManager.getInstance().reporter != null) {
            FaceEventLog eventLog = new FaceEventLog();
            eventLog.setName("face.detect.pageBack");
            eventLog.setTime(System.currentTimeMillis());
            StatisticsManager.getInstance().reporter.report(eventLog);
        }
    }

    /**
     * Maps a status and its message to the two tip lines and the arc draw type; the string checks
     * compare the code against localized resources, so they follow the current locale.
     */
    private void onRefreshView(FaceStatusNewEnum status, String code) {
        switch (status) {
            case OK:
            case FaceLivenessActionComplete:
            case DetectRemindDistanceCodeTooClose:
            case DetectRemindDistanceCodeTooFar:
            case DetectRemindCodeBeyondPreviewFrame:
            case DistanceLivenessFar:
            case DistanceLivenessNear:
            case DistanceLivenessStay:
                mFaceDetectRoundView.setTipTopText(code);
                mFaceDetectRoundView.setTipSecondText("");
                drawLineType = 1;
                // The stay message raises the type from 1 to 2 even for statuses grouped with the
                // distance prompts.
                if (code.equals(getResources().getString(R.string.faceLivenessStay))) {
                    drawLineType = 2;
                }
                // The far message starts the small animation and the near message starts the big
                // one.
                if (code.equals(getResources().getString(R.string.faceLivenessFar))) {
                    mFaceDetectRoundView.startSmallAnimation();
                }
                if (code.equals(getResources().getString(R.string.faceLivenessNear))) {
                    mFaceDetectRoundView.startBigAnimation();
                }
                break;
            case DetectRemindCodeNoFaceDetected:
                mFaceDetectRoundView.setTipTopText(code);
                mFaceDetectRoundView.setTipSecondText("");
                drawLineType = 0;
                break;
            // Head pose warnings show a fixed top tip with the code below it and keep the previous
            // draw type.
            case DetectRemindCodePitchOutofUpRange:
            case DetectRemindCodePitchOutofDownRange:
            case DetectRemindCodeYawOutofLeftRange:
            case DetectRemindCodeYawOutofRightRange:
                mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessKeepFacePositiveText));
                mFaceDetectRoundView.setTipSecondText(code);
                break;
            case DetectRemindCodeFaceMoreThanOne:
                mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessMoreThanOneText));
                mFaceDetectRoundView.setTipSecondText("");
                break;
            case FaceLivenessActionTypeLiveEye:
                mFaceDetectRoundView.setTipTopText(code);
                mFaceDetectRoundView.setTipSecondText("");
                drawLineType = 1;
                break;
            // Unlisted statuses share the pose layout and also leave drawLineType unchanged.
            default:
                mFaceDetectRoundView.setTipTopText(getResources().getString(R.string.faceLivenessKeepFacePositiveText));
                mFaceDetectRoundView.setTipSecondText(code);
                break;
        }
    }

    @Override
    public void viewReset() {

    }

    @Override
    public void setBackgroundColor(int faceWidth, int faceHeight) {

    }

    @Override
    public void setQualityInfo(String message, float quality, float illumination) {
        // The event is always built, but it is sent only when a reporter exists.
        FaceEventLog eventLog = new FaceEventLog();
        eventLog.setName("face.detect.qualityError");
        eventLog.setTime(System.currentTimeMillis());
        eventLog.setInfo(message);
        // The quality value goes into the score field and illumination into the quality field.
        eventLog.setScore(quality);
        eventLog.setQuality(illumination);
        if (StatisticsManager.getInstance().reporter != null) {
            StatisticsManager.getInstance().reporter.report(eventLog);
        }
    }

    @Override
    public void setCurrentLiveType(LivenessTypeEnum type) {

    }

    /**
     * 按分值排序显示全部图片
     */
    private void saveAllImage(HashMap<String, ImageInfo> mBase64ImageCropMap,
                              HashMap<String, ImageInfo> mBase64ImageSrcMap) {
        // Each map is sorted and shown only when it is non-null and non-empty.
        if (mBase64ImageCropMap != null && mBase64ImageCropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> imgList1 = new ArrayList<>(mBase64ImageCropMap.entrySet());
            Collections.sort(imgList1, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String[] str1 = o1.getKey().split("_");
                    String[] str2 = o2.getKey().split("_");
                    // Sorts by the third underscore-separated key segment as a float, largest
                    // first; e.g. keys ending "_0.9" come before "_0.5", and a key with fewer than
                    // three segments throws.
                    return Float.valueOf(str2[2]).compareTo(Float.valueOf(str1[2]));
                }
            });
            setImageView1(imgList1);
        }
        if (mBase64ImageSrcMap != null && mBase64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> imgList2 = new ArrayList<>(mBase64ImageSrcMap.entrySet());
            Collections.sort(imgList2, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String[] str1 = o1.getKey().split("_");
                    String[] str2 = o2.getKey().split("_");
                    return Float.valueOf(str2[2]).compareTo(Float.valueOf(str1[2]));
                }
            });
            setImageView2(imgList2);
        }
    }

    private void setImageView1(List<Map.Entry<String, ImageInfo>> list1) {
        // The layout is cleared first, so a repeat call replaces the images rather than adding to
        // them.
        mImageLayout.removeAllViews();
        for (Map.Entry<String, ImageInfo> mapping : list1) {
            Bitmap bitmapImage = base64ToBitmap(mapping.getValue().getBase64());
            ImageView imageView = new ImageView(FaceDistanceLivenessActivity.this);
            imageView.setImageBitmap(bitmapImage);
            // Each decoded image gets a fixed 300 x 300 pixel slot in list order.
            mImageLayout.addView(imageView, new LinearLayout.LayoutParams(300, 300));
        }
    }

    private void setImageView2(List<Map.Entry<String, ImageInfo>> list2) {
        mImageLayout2.removeAllViews();
        for (Map.Entry<String, ImageInfo> mapping2 : list2) {
            Bitmap bitmapImage = base64ToBitmap(mapping2.getValue().getBase64());
            ImageView imageView = new ImageView(FaceDistanceLivenessActivity.this);
            imageView.setImageBitmap(bitmapImage);
            mImageLayout2.addView(imageView, new LinearLayout.LayoutParams(300, 300));
        }
    }

    private static Bitmap base64ToBitmap(String base64Data) {
        // 2: 不换行
        byte[] bytes = Base64Utils.decode(base64Data, 2);
        // BitmapFactory returns null when the bytes do not form a decodable image, and the
        // ImageView is then left without a bitmap.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    @Override
    public void volumeChanged() {
        // Any exception while reading the volume or updating the icon is printed and swallowed.
        try {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (LivenessConfigManager.getInstance().getConfig().isLivenessLanguage().equals("EN")) {
                    LH.setSoundEnable(false);
                } else {
                    // For non-EN the flag follows the live volume, so any volume above 0 turns
                    // sound back on even if the user muted it with the button.
                    mIsEnableSound = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
                    mSoundView.setImageResource(mIsEnableSound ? R.mipmap.icon_titlebar_voice2
                            : R.mipmap.icon_titlebar_voice_close);
                    LH.setSoundEnable(mIsEnableSound);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示剩余倒计时秒数
     */
    @Override
    public void setTimeDistance(long distance) {
        // Whole seconds left, both terms truncated separately; e.g. a 15000 ms module with
        // distance 4300 gives 15 - 4 = 11, shown as "11s".
        long dd = (mFaceConfig.getTimeDetectModule() / 1000) - distance / 1000;
        // At zero or below the text is not updated, so the last positive value stays on screen.
        if (dd > 0) {
            mTextTime.setText(dd + "s");
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent the flag keeps its default false.
            mInitSuccess = intent.getBooleanExtra("initSuccess", false);
        }
        FaceLiveConfig faceLiveConfig = LivenessConfigManager.getInstance().getConfig();
        // The liveness score threshold is taken from the global config when the activity is
        // created.
        mLiveScoreThreshold = faceLiveConfig.getLivenessValueModel().livenessScore;
    }
}
